/*
 * Checks the HTML and text reports built from a map of locations to CCIResults. Each writer does
 * all its output in its constructor. Both reports list the locations sorted before the sections
 * for each location, and print only categories that have entries; the HTML form also escapes the
 * markup in descriptor paths.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class CCIResultWritersTest extends TestCase {

  private static final String LSEP = System.lineSeparator();

  /** b.xml is put first, a.class second; a.class has no deprecated APIs. */
  private static Map results() {
    // A HashMap gives no order, so any sorted output must come from the writers.
    Map m = new HashMap();
    CCIResults b = new CCIResults();
    b.addDeprecatedDDElement("<web-app><run-as>");
    b.addError("broken");
    m.put("file:/b.xml", b);
    CCIResults a = new CCIResults();
    a.addInternalApi("p.C.m()");
    m.put("file:/a.class", a);
    return m;
  }

  private static void assertInOrder(String out, String[] parts) {
    int at = -1;
    for (int i = 0; i < parts.length; i++) {
      int next = out.indexOf(parts[i]);
      assertTrue(parts[i] + " in " + out, next > at);
      at = next;
    }
  }

  public void testHtmlReportHasHeaderSortedSectionsAndEscapes() throws Exception {
    StringWriter out = new StringWriter();
    // Constructing the writer writes the whole report to out.
    new CCIResultHTMLWriter(results(), out);
    String html = out.toString();
    assertTrue(html, html.startsWith("<html>" + LSEP + "<head>" + LSEP
      + "<title>Class Compatibility Inspection Results</title>"));
    assertInOrder(html, new String[] {"<h1>Class Inspector Report</h1>", "<OPTION value=#file:/a.class>",
      "<OPTION value=#file:/b.xml>", "<b>file:/a.class</b>", "<i>Internal </i></td>" + LSEP + "<td>p.C.m()<br>",
      "<b>file:/b.xml</b>", "<i>Deprecated/Removed Elements </i></td>" + LSEP
      + "<td>&lt;web-app&gt;&lt;run-as&gt;<br>", "<i>Errors </i></td>" + LSEP + "<td>broken<br>", "</html>"});
    // a.class has no deprecated APIs and b.xml has only elements and errors, so this heading never
    // appears.
    assertEquals(-1, html.indexOf("<i>Deprecated </i>"));
  }

  public void testTextReportHasSortedSectionsWithFixedLabels() throws Exception {
    StringWriter out = new StringWriter();
    new CCIResultTextWriter(results(), out);
    // A blank line, a dashed box around the sorted locations, then for each location a blank line,
    // its name, and each non-empty category under a label indented two spaces, with entries
    // indented four.
    String[] lines = {"", "------------------------------", "file:/a.class", "file:/b.xml", "------------------------------",
      "", "file:/a.class", "  Internal Apis:", "    p.C.m()",
      "", "file:/b.xml", "  Deprecated Elements Apis:", "    <web-app><run-as>", "  Errors Apis:", "    broken"};
    assertEquals(String.join(LSEP, lines) + LSEP, out.toString());
  }
}
