/*
 * Receives events from ClassFile.parse: className once per class, then fieldName for each field,
 * methodName for each method, and finally ref for each Fieldref, Methodref or InterfaceMethodref
 * in the constant pool. Types are descriptors in class-file form. DUMP prints every event to
 * standard output, while DUMP_DECLS prints declarations and drops refs.
 */
package weblogic.oxygen.classreader;

public interface ParseListener {

    void className(String n, int access);

    void fieldName(String n, int access, String type);
    
    void methodName(String n, int access, String type);
    
    /** Reports a field, method or constructor reference. */
    void ref(String classN, String member, String type);

    ParseListener DUMP = new ParseListener() {

            public void className(String n, int access) {
                System.out.println(n);
            }
            
            public void fieldName(String n, int access, String type) {
                System.out.println(type + " " + n);
            }
            
            public void methodName(String n, int access, String type) {
                System.out.println(type + " " + n);
            }
                
            // Each ref line is the descriptor, then class and member joined by a dot.
            public void ref(String c, String m, String t) {
                System.out.println(t + " " + c + "." + m);
            }
        };

    ParseListener DUMP_DECLS = new ParseListener() {

            public void className(String n, int access) {
                System.out.println(n);
            }
            
            public void fieldName(String n, int access, String type) {
                System.out.println(type + " " + n);
            }
            
            public void methodName(String n, int access, String type) {
                System.out.println(type + " " + n);
            }
                
            public void ref(String c, String m, String t) {
            }
        };
}
