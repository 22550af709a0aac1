/*
 * Runs InspectionProcessor on inputs written to a temporary folder: a plain folder, an ear holding
 * a war that holds a jar, and corrupt files. Results come back as a map keyed by URL strings:
 * file:/ for plain files, and jar:file:/ with one !/ per archive level for nested entries. Each
 * check looks up its result by the URL it builds. main is run once to check the text report and
 * the -ignore option, which lands on the shared CCITool and must be reset afterwards.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import junit.framework.TestCase;

import weblogic.oxygen.Fixtures;

/**
 * Inspects copies of CCIToolTest$Client, which references Base.secret (internal) and others, and
 * a web.xml with one removed element, against classcompatibilityinspector-file-0.xml.
 */
public class InspectionProcessorTest extends TestCase {

  /**
   * run-as under ejb-ref in web-app is reported as a removed element.
   */
  private static final byte[] WEB_XML = "<web-app><ejb-ref><run-as/></ejb-ref></web-app>".getBytes();

  private File dir;
  private byte[] client;

  protected void setUp() throws Exception {
    dir = Fixtures.newFolder();
    // The compiled Client class is copied into each test's inputs, so the references it contains
    // are known in advance.
    client = Fixtures.bytes(Fixtures.classFile(
      "weblogic/oxygen/tool/classcompatibilityinspector/CCIToolTest$Client.class"));
  }

  protected void tearDown() {
    Fixtures.delete(dir);
  }

  public void testMainWritesTheReportOfAFolder() throws Exception {
    File sub = new File(dir, "sub");
    sub.mkdir();
    Fixtures.write(new File(sub, "Client.class"), client);
    Fixtures.write(new File(sub, "web.xml"), WEB_XML);
    File report = new File(dir, "report.txt");
    try {
      // Arguments in order: report format, an ignore regex, the report file, then the folder to
      // inspect.
      InspectionProcessor.main(new String[] {"-text", "-ignore", "api\\.impl\\..*", report.getPath(), sub.getPath()});
    } finally {
      // -ignore changes the shared inspector, so it is reset even when main throws.
      CCITool.getInspector().setIgnoreMatches(new String[0]);
    }
    String text = new String(Fixtures.bytes(report));
    String lsep = System.lineSeparator();
    assertTrue(text, text.indexOf("  Internal Apis:" + lsep + "    api.pub.Base.secret()" + lsep) > 0);
    assertTrue(text, text.indexOf("  Deprecated Elements Apis:" + lsep + "    <web-app><ejb-ref><run-as>" + lsep) > 0);
    // The ignore pattern kept Impl's constructor out of the whole report.
    assertEquals(text, -1, text.indexOf("api.impl"));
  }

  public void testInspectFilesWalksFoldersAndNestedArchives() throws Exception {
    File sub = new File(dir, "sub");
    sub.mkdir();
    File classFile = Fixtures.write(new File(sub, "Client.class"), client);
    // Descriptor bytes under a name that is not a descriptor's, so the file gets no entry.
    Fixtures.write(new File(sub, "notes.txt"), WEB_XML);
    byte[] jar = Fixtures.zip(new Object[] {"Client.class", client});
    byte[] war = Fixtures.zip(new Object[] {"WEB-INF/web.xml", WEB_XML, "WEB-INF/lib/x.jar", jar});
    File ear = Fixtures.write(new File(dir, "app.ear"), Fixtures.zip(new Object[] {"m.war", war}));

    Map m = new InspectionProcessor(new File[] {sub, ear}).inspectFiles();
    // Nested entries are keyed by the ear's URL and then the war entry, with each archive level
    // joined by !/.
    String earUrl = "jar:file:/" + ear.getAbsolutePath() + "!/m.war!/";
    // The folder's Client.class, the war's web.xml and the jar's Client.class; notes.txt and the
    // archives themselves get no entry.
    assertEquals(3, m.size());
    String[] internal = ((CCIResults) m.get("file:/" + classFile.getAbsolutePath())).getInternalApis();
    assertEquals("[api.impl.Impl.Impl(), api.pub.Base.secret()]", Arrays.asList(internal).toString());
    internal = ((CCIResults) m.get(earUrl + "WEB-INF/lib/x.jar!/Client.class")).getInternalApis();
    // The nested copy yields the same two internal APIs as the plain file.
    assertEquals(2, internal.length);
    String[] elements = ((CCIResults) m.get(earUrl + "WEB-INF/web.xml")).getDeprecatedDDElements();
    assertEquals("[<web-app><ejb-ref><run-as>]", Arrays.asList(elements).toString());
    // This only counts something where /proc/self/fd exists; elsewhere it always passes.
    assertEquals("the archive is closed", 0, openHandles(ear));
  }

  /** How many of this process's open files are f; none can be seen where /proc/self/fd is missing. */
  private static int openHandles(File f) throws Exception {
    // listFiles returns null when the folder is absent, which the loop condition allows for.
    File[] fds = new File("/proc/self/fd").listFiles();
    int n = 0;
    for (int i = 0; fds != null && i < fds.length; i++) {
      try {
        // toRealPath resolves links in the temporary folder's path, so it can equal the link
        // target of the descriptor.
        if (Files.readSymbolicLink(fds[i].toPath()).equals(f.toPath().toRealPath())) {
          n++;
        }
      } catch (IOException e) {
        // closed since it was listed
      }
    }
    return n;
  }

  public void testBrokenArchiveAndClassGiveErrorEntries() throws Exception {
    File jar = Fixtures.write(new File(dir, "broken.jar"), "not a zip".getBytes());
    // A two-byte file, too short to be read as a class.
    File classFile = Fixtures.write(new File(dir, "Broken.class"), new byte[] {(byte) 0xCA, (byte) 0xFE});
    Map m = new InspectionProcessor(new File[] {jar, classFile}).inspectFiles();
    // A broken input does not stop the walk; each one still gets its own entry, with an error that
    // names the cause.
    String[] errors = ((CCIResults) m.get("jar:file:/" + jar.getAbsolutePath())).getErrors();
    assertTrue(errors[0], errors[0].endsWith(", the archive file may be invalid"));
    errors = ((CCIResults) m.get("file:/" + classFile.getAbsolutePath())).getErrors();
    assertTrue(errors[0], errors[0].endsWith(", the class file may be invalid"));
  }
}
