package weblogic.oxygen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Inputs for the tests: a fresh folder, the class files compiled with the tests, archives built
 * with java.util.zip, and what a main method prints.
 */
public class Fixtures {

  public static File newFolder() throws Exception {
    return Files.createTempDirectory("oxygen").toFile();
  }

  public static void delete(File f) {
    File[] children = f.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      delete(children[i]);
    }
    f.delete();
  }

  /** A class compiled with the tests, by its path on the classpath, such as "api/pub/Base.class". */
  public static File classFile(String path) throws Exception {
    return new File(Fixtures.class.getResource("/" + path).toURI());
  }

  public static byte[] bytes(File f) throws Exception {
    return Files.readAllBytes(f.toPath());
  }

  /** An archive of the given entries: names and their contents (byte[]) alternate. */
  public static byte[] zip(Object[] entries) throws Exception {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    ZipOutputStream zos = new ZipOutputStream(buf);
    for (int i = 0; i < entries.length; i += 2) {
      zos.putNextEntry(new ZipEntry((String) entries[i]));
      zos.write((byte[]) entries[i + 1]);
    }
    zos.close();
    return buf.toByteArray();
  }

  public static File write(File f, byte[] contents) throws Exception {
    Files.write(f.toPath(), contents);
    return f;
  }

  /** Runs the main method of c and returns what it printed. */
  public static String runMain(Class c, String[] args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      c.getMethod("main", new Class[] {String[].class}).invoke(null, new Object[] {args});
    } finally {
      System.setOut(out);
    }
    return buf.toString();
  }
}
