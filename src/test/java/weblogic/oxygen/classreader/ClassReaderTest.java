/*
 * Checks the classreader tools by running their main methods on class files compiled with the
 * tests, or on jars built in a fresh temporary folder, and comparing the captured output.
 * ClassFile prints the internal class name, then each declared member as descriptor and name, then
 * the members it references. JarFile does the same for .class entries only. Member writes the
 * public members it collects to members.ser and can render one member as API doc text or as a Java
 * snippet that uses it.
 */
package weblogic.oxygen.classreader;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

import weblogic.oxygen.Fixtures;

public class ClassReaderTest extends TestCase {

  /**
   * Expected to contribute exactly f, <init> and m to members.ser; p and q fail the public check
   * and a$b fails the '$' check.
   */
  public static class Pub {
    public int f;
    private int p;
    private void q() {}
    public void a$b() {}
    public void m() {}
  }

  /**
   * Package-private, so none of its members are collected, even the public x.
   */
  static class Hidden {
    public void x() {}
  }

  /** Its lambda puts InvokeDynamic, MethodHandle and MethodType entries in the constant pool. */
  static class Lambda {
    Runnable r = () -> {};
  }

  private File dir;

  protected void setUp() throws Exception {
    dir = Fixtures.newFolder();
  }

  protected void tearDown() {
    Fixtures.delete(dir);
  }

  /**
   * Ends every line, the last one included, with the platform separator, so the result can be
   * compared with captured output as a whole.
   */
  private static String lines(String[] lines) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < lines.length; i++) {
      buf.append(lines[i]).append(System.lineSeparator());
    }
    return buf.toString();
  }

  /**
   * Base's declarations in order: the class, its fields, the implicit constructor, then its
   * methods, each shown as descriptor and name.
   */
  private static final String[] BASE_DECLS = {"api/pub/Base", "J big", "D ratio", "()V <init>",
    "()V hello", "()V old", "()V secret", "()V both", "()V private_hidden", "()V gone"};

  /** Base's Long and Double constants take two pool slots each; the names after them still resolve. */
  public void testClassFileDumpsDeclarationsThenReferences() throws Exception {
    String out = Fixtures.runMain(ClassFile.class,
      new String[] {Fixtures.classFile("api/pub/Base.class").getPath()});
    // Then come the references: the Object constructor (printed with the class name in place of
    // <init>) and the two field writes from Base's initializers, each shown as descriptor and
    // owner.name.
    assertEquals(lines(BASE_DECLS) + lines(new String[] {"()V java/lang/Object.java/lang/Object",
      "J api/pub/Base.big", "D api/pub/Base.ratio"}), out);

    String lambda = "weblogic/oxygen/classreader/ClassReaderTest$Lambda";
    out = Fixtures.runMain(ClassFile.class, new String[] {Fixtures.classFile(lambda + ".class").getPath()});
    // Only the start, the field write and the end are pinned, so the synthetic lambda entries in
    // between may vary; the last reference must be the metafactory bootstrap.
    assertTrue(out, out.startsWith(lines(new String[] {lambda, "Ljava/lang/Runnable; r", "()V <init>"})));
    assertTrue(out, out.indexOf(lines(new String[] {"Ljava/lang/Runnable; " + lambda + ".r"})) > 0);
    assertTrue(out, out.endsWith("java/lang/invoke/LambdaMetafactory.metafactory" + System.lineSeparator()));
  }

  public void testJarFileDumpsDeclarationsOfClassEntriesOnly() throws Exception {
    File jar = Fixtures.write(new File(dir, "a.jar"), Fixtures.zip(new Object[] {
      "api/pub/Base.class", Fixtures.bytes(Fixtures.classFile("api/pub/Base.class")),
      "readme.txt", "not a class".getBytes(),
      "api/pub/Mid.class", Fixtures.bytes(Fixtures.classFile("api/pub/Mid.class"))}));
    String out = Fixtures.runMain(JarFile.class, new String[] {jar.getPath()});
    // readme.txt is skipped, and Mid, which declares nothing itself, shows only its class name and
    // constructor, after Base in archive order.
    assertEquals(lines(BASE_DECLS) + lines(new String[] {"api/pub/Mid", "()V <init>"}), out);
  }

  /** SaneFilter keeps public classes, and in them public members whose names hold no '$'. */
  public void testMemberCollectsPublicMembersOfExistingJars() throws Exception {
    String prefix = "weblogic/oxygen/classreader/ClassReaderTest$";
    File jar = Fixtures.write(new File(dir, "m.jar"), Fixtures.zip(new Object[] {
      prefix + "Pub.class", Fixtures.bytes(Fixtures.classFile(prefix + "Pub.class")),
      prefix + "Hidden.class", Fixtures.bytes(Fixtures.classFile(prefix + "Hidden.class"))}));
    // Member.main writes this file in the working directory, so the finally block deletes it even
    // when an assertion fails.
    File ser = new File("members.ser");
    try {
      // The missing jar comes first and must not stop the run; the printed count covers only the
      // existing jar.
      String out = Fixtures.runMain(Member.class,
        new String[] {new File(dir, "missing.jar").getPath(), jar.getPath()});
      assertTrue(out, out.endsWith("Writing out 3 members" + System.lineSeparator()));
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(ser));
      Set members = (Set) ois.readObject();
      ois.close();
      Set expected = new HashSet();
      expected.add(new Member(prefix + "Pub", "f", "I"));
      expected.add(new Member(prefix + "Pub", "<init>", "()V"));
      expected.add(new Member(prefix + "Pub", "m", "()V"));
      assertEquals(expected, members);
    } finally {
      ser.delete();
    }
  }

  public void testMemberWritesApiDocAndUse() {
    // asApiDoc turns internal names into dotted ones, turns descriptor types into Java types and
    // drops the return type; '$' becomes '.', and a member named like its class prints as a
    // constructor with the simple name.
    assertEquals("a.B.f(int, long[])", new Member("a/B", "f", "(I[J)Z").asApiDoc());
    assertEquals("a.B.C.C(int)", new Member("a/B$C", "a/B$C", "(I)V").asApiDoc());
    assertEquals("a.B.f", new Member("a/B", "f", "I").asApiDoc());
    // asUse writes a method m that calls the member on parameter o, passing a cast 0 for
    // primitives and a cast null for references, and returns the result unless the return type is
    // V; a field is printed instead.
    assertEquals("boolean m(a.B o) throws Throwable { return o.f((int) 0, (long[]) null);}",
      new Member("a/B", "f", "(I[J)Z").asUse());
    assertEquals("void m(a.B o) throws Throwable { o.g((java.lang.String) null);}",
      new Member("a/B", "g", "(Ljava/lang/String;)V").asUse());
    assertEquals("void m(a.B o) throws Throwable { System.out.print(o.f);}",
      new Member("a/B", "f", "I").asUse());
  }
}
