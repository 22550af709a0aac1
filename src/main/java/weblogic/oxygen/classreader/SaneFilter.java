/*
 * Wraps another listener and forwards only declarations of public fields and methods whose names
 * contain no '$', in public classes; className is forwarded only for public classes.
 */
package weblogic.oxygen.classreader;

import java.lang.reflect.Modifier;

public class SaneFilter implements ParseListener {

    private final ParseListener l;
    private String currentClass;

    public SaneFilter(ParseListener l) {
        this.l = l;
    }

    static boolean isPublic(int m) {
        return (m & Modifier.PUBLIC) != 0;
    }
    
    static boolean isPrivate(int m) {
        return (m & Modifier.PRIVATE) != 0;
    }
    
    public void className(String n, int access) {
        if (isPublic(access)) {
            currentClass = n;
            l.className(n, access);
        } else {
            // A null class makes the field and method checks reject every member until the next
            // public class.
            currentClass = null;
        }
    }
    
    public void fieldName(String n, int access, String type) {
        if (currentClass != null && isPublic(access) && n.indexOf('$') == -1) {
            l.fieldName(n, access, type);
        }
    }
    
    public void methodName(String n, int access, String type) {
        if (currentClass != null && isPublic(access) && n.indexOf('$') == -1) {
            l.methodName(n, access, type);
        }
    }
            
    public void ref(String classN, String member, String type) {
        // Refs are forwarded even for non-public classes, except when classN is the same String
        // object as currentClass.
        if (classN != currentClass) {
            if (member.equals("<init>")) {
                member = classN;
            }
            l.ref(classN, member, type);
	}
    } 
}
