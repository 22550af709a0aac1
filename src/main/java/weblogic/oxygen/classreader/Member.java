/*
 * Represents a field or method by its internal class name, name and descriptor, and renders it
 * either as a Java source snippet that uses the member or as a dotted signature in the style of
 * API docs. The nested Collector gathers such members from parse events, and main runs jars
 * through SaneFilter into Collector and serializes the resulting set.
 */
package weblogic.oxygen.classreader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

/**
 * This represents a java member (field or method) in source format 
 * instead of the class file format
 */
public class Member implements Serializable {

    /*pp*/ String clazz;
    /*pp*/ String type;
    /*pp*/ String name;
    
    /**
     * Records each declared field and method of the current class as a Member; fields and methods
     * share one set, and refs are ignored. Strings are interned so equal names share one instance.
     */
    static class Collector implements ParseListener {
        Set members = new HashSet();
        private String currentClass;

        public void className(String n, int access) {
            currentClass = n.intern();
        }

        public void fieldName(String n, int access, String type) {
            members.add(new Member(currentClass, n.intern(), type.intern()));
        }

        public void methodName(String n, int access, String type) {
            fieldName(n, access, type);
        }

        public void ref(String classN, String member, String type) {
        }
    }
    

    /**
     * @param t null if clazz is being referenced.
     */
    public Member(String c, String n, String t) {
        clazz = c;
        name = n;
        type = t;
    }

    public boolean equals(Object other) {
        Member o = (Member) other;
        return clazz.equals(o.clazz) 
        && name.equals(o.name)
        && (type == null ? o.type == null : type.equals(o.type));
    }
    
    public int hashCode() {
        // XOR of the three hashes, with a null type counting as 0, matching the fields that equals
        // compares.
        return clazz.hashCode() ^ (type == null ? 0 : type.hashCode()) ^ name.hashCode();
    }
    

    public String asUse() {
        try {
            return writeUse("m", new StringWriter()).toString();
        } catch (IOException ioe) {
            throw new AssertionError(ioe);
        }
    }
    
    public Writer writeUse(String mName, Writer out) throws IOException {
        int e = type.lastIndexOf(')');
        // A field descriptor has no ')', which is how fields are told apart from methods.
        boolean isField = e == -1;
        if (isField) {
            out.write("void");
        } else {
            write1Type(out, e + 1);
        }
        out.write(' ');
        out.write(mName);
        out.write('(');
        out.write(in2ex(clazz));
        out.write(" o) throws Throwable { ");
        if (isField) {
            out.write("System.out.print(");            
        } else if (type.charAt(e+1) != 'V') {
            out.write("return ");
        }
        out.write("o.");
        out.write(name);
        if (isField) {
            out.write(");}");
            return out;
        }
        
        out.write('(');
        String sep = "";
        // write1Use returns the index after the argument it wrote, so the loop walks the parameter
        // descriptors; sep is written before each argument.
        for (int i = 1; i < e; i = write1Use(out, i)){
            out.write(sep);
            sep = ", ";
        }
        out.write(");}");
        return out;
    }

    public String asApiDoc() {
        try {
            return writeApiDoc(new StringWriter()).toString();
        } catch (IOException ioe) {
            throw new AssertionError(ioe);
        }
    }

    public Writer writeApiDoc(Writer out) throws IOException {
        out.write(in2ex(clazz));
        out.write('.');
        int si = name.lastIndexOf('/');
        if (si == -1) {
            out.write(name);
        } else {
            int di = name.lastIndexOf('$');
            // Keeps only the part after the last '/' or '$', whichever comes later.
            out.write(name.substring(1 + (si < di ? di : si)));
        }
        
        // Field descriptors do not start with '(', so fields get no parameter list.
        if (type.charAt(0) != '(') return out;
        out.write('(');
        String sep = "";
        int e = type.lastIndexOf(')');
        for (int i = 1; i < e; i = write1Type(out, i)){
            out.write(sep);
            sep = ", ";
        }
        out.write(')');
        return out;
    }

    private static String in2ex(String s) {
        return s.replace('/', '.').replace('$', '.');
    }

    /**
     * Writes the source form of the descriptor starting at i and returns the index just after it;
     * [[Ljava/lang/String; becomes java.lang.String[][].
     */
    private int write1Type(Writer out, int i) throws IOException {
        int d = 0;
        char c = type.charAt(i);
        while (c == '[') {
            ++d;
            c = type.charAt(++i);
        }
        if (c == 'L') {
            int e = type.indexOf(';', i);
            out.write(in2ex(type.substring(i+1, e)));
            while (d-- > 0) out.write("[]");
            return e + 1;
        }
        out.write(sourceType(c));
        while (d-- > 0) out.write("[]");
        return i + 1;
    }

    private int write1Use(Writer out, int i) throws IOException {
        out.write('(');
        int j = write1Type(out, i);
        out.write(") ");
        // The default value is chosen from the first character, so any array gets null.
        out.write(typeValue(type.charAt(i)));
        return j;
    }

    private static String sourceType(char c) {
        switch (c) {
        case 'V': 
            return "void";
        case 'Z': 
            return "boolean";
        case 'B': 
            return "byte";
        case 'C': 
            return "char";
        case 'S': 
            return "short";
        case 'I': 
            return "int";
        case 'F': 
            return "float";
        case 'J': 
            return "long";
        case 'D': 
            return "double";
        default:
            throw new AssertionError("c=" + c);
        }
    }
    
    private static String typeValue(char c) {
        switch(c) {
        case 'Z':
            return "false";
        case '[':
        case 'L':
            return "null";
        default:
            return "0";
        }
    }

    /**
     * Paths that do not exist are skipped; the set is written to members.ser in the working
     * directory.
     */
    public static void main(String[] args) throws Exception {
        Collector c = new Collector();
        SaneFilter sf = new SaneFilter(c);
        for (int i = 0; i < args.length; ++i) {
            System.out.println("Collecting members from " + args[i]);
            File f = new File(args[i]);
            if (f.exists()) {
                new JarFile(f).parseAll(sf);
            }
        }
        System.out.println("Writing out " + c.members.size() + " members");
        ObjectOutputStream oos = new ObjectOutputStream(
            new FileOutputStream("members.ser"));
        oos.writeObject(c.members);
        oos.close();
    }
}
