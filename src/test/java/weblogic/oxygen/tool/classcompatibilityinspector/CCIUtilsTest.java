/*
 * Checks that extractAllURLsInClasspath expands folders recursively, and jars into their .class
 * entries, as URLs.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.File;
import java.util.Arrays;

import junit.framework.TestCase;

import weblogic.oxygen.Fixtures;

public class CCIUtilsTest extends TestCase {

  public void testExtractAllURLsInClasspathFromFoldersAndJars() throws Exception {
    File dir = Fixtures.newFolder();
    try {
      File sub = new File(dir, "sub");
      sub.mkdir();
      File classFile = Fixtures.write(new File(sub, "A.class"), new byte[0]);
      Fixtures.write(new File(sub, "a.txt"), new byte[0]);
      File jar = Fixtures.write(new File(dir, "lib.jar"), Fixtures.zip(new Object[] {
        "x/Y.class", new byte[0], "x/y.txt", new byte[0]}));
      // A blank entry between the folder and the jar yields nothing.
      String path = dir.getPath() + File.pathSeparator + " " + File.pathSeparator + jar.getPath();
      // a.txt and x/y.txt are left out; the jar entry becomes a jar:file: URL, with !/ before the
      // entry path.
      assertEquals("[" + classFile.toURI() + ", jar:file:" + jar.getAbsolutePath() + "!/x/Y.class]",
        Arrays.asList(CCIUtils.extractAllURLsInClasspath(path)).toString());
    } finally {
      Fixtures.delete(dir);
    }
  }
}
