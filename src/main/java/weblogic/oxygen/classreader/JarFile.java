/*
 * Walks a jar or zip file entry by entry and parses each entry whose name ends in .class with one
 * shared ClassFile, sending every event to the given listener.
 */
package weblogic.oxygen.classreader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class JarFile {

    private File f;
    
    JarFile(File f) {
        this.f = f;
    }

    public void parseAll(ParseListener l) throws IOException {
        ClassFile cf = new ClassFile();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(f));
        // Reads through the ZipInputStream, which yields only the bytes of the current entry;
        // getNextEntry moves on even if parse left bytes unread.
        DataInputStream din = new DataInputStream(zis);
        ZipEntry entry;
        try {
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.getName().endsWith(".class")) continue;
                cf.parse(din, l);
            }
        } finally {
            zis.close();
        }
    }
    
    
    public static void main(String[] argv) throws Exception {
        new JarFile(new File(argv[0])).parseAll(ParseListener.DUMP_DECLS);
    }
}
