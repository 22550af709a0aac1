/*
 * Checks that CCIIntrospector keeps only references whose owning class fully matches an include
 * pattern and matches no exclude pattern.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.InputStream;
import java.util.Arrays;

import junit.framework.TestCase;

import weblogic.oxygen.Fixtures;

public class CCIIntrospectorTest extends TestCase {

  /** A pattern must match the whole class name: "java\.util\.Coll" does not take Collection. */
  public void testMainListsMatchingReferencesOfItsOwnClass() throws Exception {
    // main inspects its own class, taking its arguments as include patterns; only the
    // Arrays.asList call matches.
    String out = Fixtures.runMain(CCIIntrospector.class, new String[] {"java\\.util\\.Arrays", "java\\.util\\.Coll"});
    assertTrue(out, out.endsWith("[java.util.Arrays.asList(java.lang.Object[])]" + System.lineSeparator()));
  }

  public void testExcludesWinOverIncludes() throws Exception {
    // Client calls Base methods and Impl's constructor; excluding api.pub leaves only the
    // constructor.
    InputStream is = getClass().getResourceAsStream("CCIToolTest$Client.class");
    String[] refs = CCIIntrospector.introspectClassAndGetReferencedAPIs(is,
      new String[] {"api\\..*"}, new String[] {"api\\.pub\\..*"});
    is.close();
    assertEquals("[api.impl.Impl.Impl()]", Arrays.asList(refs).toString());
  }
}
