/*
 * Checks how CCIHandler sorts referenced signatures from the test API file into internal,
 * deprecated and unavailable lists, keeping the input order.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.util.Arrays;

import junit.framework.TestCase;

public class CCIHandlerTest extends TestCase {

  /**
   * In classcompatibilityinspector-file-0.xml Leaf extends Mid extends Base, and the interface Top
   * extends Middle, which extends Root.
   */
  public void testGetRefsClassifiesByPrefixConstructorAndHierarchy() throws Exception {
    CCIHandler handler = new CCIHandler(getClass().getResourceAsStream("/classcompatibilityinspector-file-0.xml"));
    // Object lies outside the api prefix and is dropped; Mid.Mid(), Leaf.hello() and Top.run()
    // resolve as public through the hierarchy; Leaf.old() takes Base's deprecation; Top.stop() is
    // found nowhere in Top, Middle or Root.
    CCIResults cir = handler.getRefs(new String[] {
      "java.lang.Object.Object()", "api.pub.Base.hello()", "api.pub.Base.secret()",
      "api.pub.Base.old()", "api.pub.Base.gone()", "api.impl.Impl.Impl()", "api.pub.Mid.Mid()",
      "api.pub.Leaf.hello()", "api.pub.Leaf.old()", "api.pub.Top.run()", "api.pub.Top.stop()"});
    assertEquals("[api.pub.Base.secret(), api.impl.Impl.Impl()]", Arrays.asList(cir.getInternalApis()).toString());
    assertEquals("[api.pub.Base.old(), api.pub.Leaf.old()]", Arrays.asList(cir.getDeprecatedApis()).toString());
    assertEquals("[api.pub.Base.gone(), api.pub.Top.stop()]", Arrays.asList(cir.getUnavailableApis()).toString());
  }
}
