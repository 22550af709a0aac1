/*
 * Checks CCITool.inspect end to end on the compiled Client class, against the test API file. The
 * ignore patterns are set on the shared inspector and reset after every inspection.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.InputStream;
import java.util.Arrays;

import junit.framework.TestCase;

import api.impl.Impl;
import api.pub.Base;

/**
 * Inspects a class against classcompatibilityinspector-file-0.xml on the test classpath, where
 * Base.hello is public, Base.secret and Impl internal, Base.old deprecated and Base.gone unlisted.
 */
public class CCIToolTest extends TestCase {

  /**
   * Each call below becomes one reference in Client's class file; hello is public, so it is
   * reported in no list.
   */
  static class Client {
    void use(Base b) {
      b.hello();
      b.secret();
      b.old();
      b.gone();
      new Impl();
    }
  }

  private CCIResults inspectClient(String[] ignores) throws Exception {
    CCITool tool = CCITool.getInspector();
    tool.setIgnoreMatches(ignores);
    InputStream is = getClass().getResourceAsStream("CCIToolTest$Client.class");
    try {
      return tool.inspect(is);
    } finally {
      // The inspector is shared across the test run, so the patterns are reset before any other
      // test uses it.
      tool.setIgnoreMatches(new String[0]);
      is.close();
    }
  }

  public void testInspectClassifiesReferencesAndHonoursIgnores() throws Exception {
    CCIResults cir = inspectClient(new String[0]);
    assertEquals("[api.impl.Impl.Impl(), api.pub.Base.secret()]", Arrays.asList(cir.getInternalApis()).toString());
    assertEquals("[api.pub.Base.old()]", Arrays.asList(cir.getDeprecatedApis()).toString());
    assertEquals("[api.pub.Base.gone()]", Arrays.asList(cir.getUnavailableApis()).toString());

    // Ignoring api.impl drops Impl's constructor before classification and leaves the Base results
    // as they were.
    cir = inspectClient(new String[] {"api\\.impl\\..*"});
    assertEquals("[api.pub.Base.secret()]", Arrays.asList(cir.getInternalApis()).toString());
    assertEquals("[api.pub.Base.gone()]", Arrays.asList(cir.getUnavailableApis()).toString());
  }
}
