/*
 * JUnit 3 test that inspects src/test/resources/weblogic-ra.xml, relative to the working
 * directory, through the shared DDITool and expects exactly three reported elements.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.File;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class DDIToolTest extends TestCase {

    /**
     * Constructor for DDIToolTest.
     * 
     * @param name
     */
    public DDIToolTest(String name) {
        super(name);
    }

    /**
     * Inspects a descriptor and checks the results.
     * @param filename the descriptor file to inspect
     */
    public void testInspectDescriptor(String filename) {
        try {
			File xmlFile = new File(filename);
            DDITool dditool = DDITool.getInspector();
			CCIResults results = dditool.inspect(xmlFile);
			Assert.assertTrue(verifyResults(results));
        } catch (Exception e) {
            // Any exception becomes a failure whose message is the exception text.
            Assert.assertTrue(e.toString(), false);
        }
    }

	/**
	 * Overridden so the test built in suite runs through here; JUnit's lookup by name would find
	 * no no-argument testInspectDescriptor method.
	 */
	public void runTest() {
		testInspectDescriptor("src/test/resources/weblogic-ra.xml");
	}

	public static Test suite() {
		TestSuite suite = new TestSuite();
		suite.addTest(new DDIToolTest("testInspectDescriptor"));
		return suite;
	}

	private boolean verifyResults(CCIResults results) {
		String[] deprecatedElements = results.getDeprecatedDDElements();
		return deprecatedElements.length == 3;
	}

}
