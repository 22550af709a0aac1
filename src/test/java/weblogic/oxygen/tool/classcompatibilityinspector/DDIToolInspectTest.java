/*
 * Checks descriptor inspection by DDITool: deprecated elements are reported as their tag path from
 * the root, and parse or open failures become error strings instead of exceptions.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import junit.framework.TestCase;

public class DDIToolInspectTest extends TestCase {

  private static CCIResults inspect(String xml) {
    return DDITool.getInspector().inspect(new ByteArrayInputStream(xml.getBytes()));
  }

  /** Only the full path from the root counts, ignoring case. */
  public void testInspectReportsElementsByFullPath() {
    // The init-as under x has another path and is not reported; Destroy-As keeps its own case in
    // the output.
    CCIResults cir = inspect("<weblogic-web-app><init-as/><x><init-as/></x><Destroy-As/></weblogic-web-app>");
    assertEquals("[<weblogic-web-app><init-as>, <weblogic-web-app><Destroy-As>]",
      Arrays.asList(cir.getDeprecatedDDElements()).toString());
  }

  public void testMalformedOrMissingDescriptorGivesError() {
    String[] errors = inspect("<web-app>\n<ejb-ref>\n</web-app>").getErrors();
    assertEquals(1, errors.length);
    // ejb-ref is never closed, so parsing fails on the third line, and the error ends with that
    // position.
    assertTrue(errors[0], errors[0].endsWith(", Line: 3, Column: 3"));
    errors = DDITool.getInspector().inspect(new File("no/such/web.xml")).getErrors();
    // A missing file gives an error starting with the exception's class name.
    assertTrue(errors[0], errors[0].startsWith("java.io.FileNotFoundException"));
  }
}
