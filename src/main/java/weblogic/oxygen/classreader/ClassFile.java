/*
 * Reads one class file from a stream and reports its class name, each declared field and method,
 * and then each member reference in its constant pool to a ParseListener. Parsing is strictly
 * sequential: header, constant pool, class info, fields, methods; attributes, superclass and
 * interfaces are skipped. The ConstantPool instance is reused across parse calls, so one ClassFile
 * can parse many classes in turn, but not at the same time.
 */
package weblogic.oxygen.classreader;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A Java class file. Uesfull for crawling a jar and discovering references
 * between classes, for example.
 *
 */
public class ClassFile {

    int major;
    int minor;
    int access;
    String name;

    private ConstantPool cp = new ConstantPool();
    
    public ClassFile() {};

    /** Parse the class file format and report to the listener.
     */
    public void parse(DataInputStream din, ParseListener l) throws IOException {
        din.skipBytes(4); // magic
        minor = din.readUnsignedShort(); // minor
        major = din.readUnsignedShort(); // major
        // The pool must be read before any name lookup below, since every index resolves through
        // it.
        cp.read(din);

        access = din.readUnsignedShort();
        name = cp.getIName(din.readUnsignedShort());
        l.className(name, access);
        din.skipBytes(2); // superClass
        // The count is read first, and each interface entry is a 2-byte index.
        din.skipBytes(2 * din.readUnsignedShort()); // interfaces

        for (int n = din.readUnsignedShort(); n > 0; --n) {
            int fAccess = din.readUnsignedShort();
            String fName = cp.getName(din.readUnsignedShort());
            String type = cp.getName(din.readUnsignedShort());
            l.fieldName(fName, fAccess, type);
            skipAttributeInfos(din);
        }

        for (int n = din.readUnsignedShort(); n > 0; --n) {
            int mAccess = din.readUnsignedShort();
            String mName = cp.getName(din.readUnsignedShort());
            String type = cp.getName(din.readUnsignedShort());
            l.methodName(mName, mAccess, type);
            skipAttributeInfos(din);
        }
        cp.parseRefs(l);
    }

    private void skipAttributeInfos(DataInputStream din) 
        throws IOException
    {
        for (int n = din.readUnsignedShort(); n > 0; --n) {
            din.skipBytes(2);
            din.skipBytes(din.readInt());
        }
    }
    
    public static void main(String[] argv) throws Exception {
        new ClassFile().parse(new DataInputStream(new FileInputStream(argv[0])), ParseListener.DUMP);
    }
}
