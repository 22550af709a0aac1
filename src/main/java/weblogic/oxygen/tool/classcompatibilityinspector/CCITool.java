package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared inspector that classifies the API references of one class file against every API file
 * that CCIDoclet wrote: classcompatibilityinspector-file-0.xml, -1.xml and so on, read from the
 * root of the classpath up to the first missing index.
 */
public class CCITool {

    // singleton
    private static CCITool singleton = null;

    private List handlers = new ArrayList();
    private String[] matchOneOf = null;
    private String[] matchNoneOf = new String[0];

    /**
     * Singleton constructor. Loads the API files, and takes each of their class prefixes as an
     * include pattern.
     */
    private CCITool() throws Exception {
        List prefixes = new ArrayList();
        InputStream is;
        for (int idx = 0; (is = CCITool.class.getResourceAsStream(
            "/classcompatibilityinspector-file-" + idx + ".xml")) != null; idx++) {
            CCIHandler handler = new CCIHandler(is);
            is.close();
            handlers.add(handler);
            String[] classPrefixes = handler.getClassPrefixes();
            for (int i = 0; i < classPrefixes.length; i++) {
                prefixes.add(classPrefixes[i] + ".*");
            }
        }
        matchOneOf = (String[]) prefixes.toArray(new String[0]);
    }

    /**
     * Static factory method for getting a CCITool. The instance is created on the first call.
     *
     * @return the shared inspector
     */
    public static CCITool getInspector() throws Exception {
        if (singleton == null) {
            singleton = new CCITool();
        }
        return singleton;
    }

    /**
     * Stores the regular expressions of referenced classes to leave out of later inspections.
     *
     * @param regexes the regular expressions
     */
    public void setIgnoreMatches(String[] regexes) {
        matchNoneOf = regexes;
    }

    /**
     * Inspects one class file read from the given stream, which is left open. A class file that
     * cannot be parsed throws.
     *
     * @param is the class file contents
     * @return the internal, deprecated and unavailable APIs it references
     */
    public CCIResults inspect(InputStream is) throws Exception {
        String[] refs = CCIIntrospector.introspectClassAndGetReferencedAPIs(is, matchOneOf, matchNoneOf);
        List internalApis = new ArrayList();
        List deprecatedApis = new ArrayList();
        List unavailableApis = new ArrayList();
        for (int idx = 0; idx < handlers.size(); idx++) {
            CCIResults handlerResults = ((CCIHandler) handlers.get(idx)).getRefs(refs);
            internalApis.add(handlerResults.getInternalApis());
            deprecatedApis.add(handlerResults.getDeprecatedApis());
            unavailableApis.add(handlerResults.getUnavailableApis());
        }

        CCIResults cir = new CCIResults();
        String[] merged = CCIUtils.mergeStringArrs(internalApis);
        for (int i = 0; i < merged.length; i++) {
            cir.addInternalApi(merged[i]);
        }
        merged = CCIUtils.mergeStringArrs(deprecatedApis);
        for (int i = 0; i < merged.length; i++) {
            cir.addDeprecatedApi(merged[i]);
        }
        merged = CCIUtils.mergeStringArrs(unavailableApis);
        for (int i = 0; i < merged.length; i++) {
            cir.addUnavailableApi(merged[i]);
        }
        return cir;
    }
}
