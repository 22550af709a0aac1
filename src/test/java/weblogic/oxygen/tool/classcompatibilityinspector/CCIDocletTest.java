package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.File;
import java.util.Arrays;

import junit.framework.TestCase;

import weblogic.oxygen.Fixtures;

/**
 * Runs the doclet under the javadoc of the Java that runs the tests (Java 11) on the API sources
 * in src/test/java/api, with api.pub as the only public package.
 */
public class CCIDocletTest extends TestCase {

  private static String section(String xml, String tag) {
    String[] lines = xml.substring(xml.indexOf("<" + tag + ">") + tag.length() + 2,
      xml.indexOf("</" + tag + ">")).trim().split("\\s+");
    Arrays.sort(lines);
    return Arrays.asList(lines).toString();
  }

  public void testJavadocWritesTheApiFile() throws Exception {
    File dir = Fixtures.newFolder();
    try {
      File packages = Fixtures.write(new File(dir, "packages.txt"), "api.pub\n".getBytes());
      Process javadoc = new ProcessBuilder(new String[] {
        System.getProperty("java.home") + "/bin/javadoc", "-doclet", CCIDoclet.class.getName(),
        "-docletpath", "target/classes", "-sourcepath", "src/test/java", "-prefix", "api",
        "-publicpackagelist", packages.getPath(), "-outputdir", dir.getPath(), "-fileindex", "3",
        "api.pub", "api.impl"}).inheritIO().start();
      assertEquals(0, javadoc.waitFor());
      String xml = new String(Fixtures.bytes(new File(dir, "classcompatibilityinspector-file-3.xml")));
      assertEquals("[api]", section(xml, "class-prefixes"));
      assertEquals("[api.pub.Base, api.pub.Base, api.pub.Base.big, api.pub.Base.gone, api.pub.Base.hello, "
        + "api.pub.Base.ratio, api.pub.Leaf, api.pub.Leaf, api.pub.Mid, api.pub.Mid, api.pub.Middle, "
        + "api.pub.Root, api.pub.Root.run, api.pub.Top]", section(xml, "public-apis"));
      assertEquals("[api.pub.Base.old]", section(xml, "deprecated-apis"));
      // Exclusion wins over deprecation: Base.both is tagged with both, and Impl is deprecated in
      // a package that is not public.
      assertEquals("[api.impl.Impl, api.impl.Impl, api.pub.Base.both, api.pub.Base.private_hidden, "
        + "api.pub.Base.secret]", section(xml, "internal-apis"));
      assertTrue(xml, xml.indexOf("<class name=\"api.pub.Leaf\" superclass=\"api.pub.Mid\" />") > 0);
      assertTrue(xml, xml.indexOf("<interface name=\"api.pub.Top\" superinterfaces=\"api.pub.Middle,\" />") > 0);
    } finally {
      Fixtures.delete(dir);
    }
  }
}
