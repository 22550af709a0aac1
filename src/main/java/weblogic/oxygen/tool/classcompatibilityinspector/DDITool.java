/*
 * Parses a deployment descriptor into a DOM tree and reports each element whose full path from the
 * root matches one of two fixed lists of deprecated or removed elements. Callers get the single
 * shared instance from getInspector and call inspect with a file or a stream. inspect(File) opens
 * the file and hands it to inspect(InputStream), which runs readXML; readXML walks the tree
 * through walkElements, getPath and the two list checks. Each inspect call starts a new CCIResults
 * in the cir field, and the findings and parse errors of that call are added to it before it is
 * returned. Error message fragments come from a resource bundle read once in the constructor, with
 * English defaults.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DDITool {

    // singleton
    private static DDITool singleton = null;

	private String[] matchNoneOf = null;
    /**
     * Results of the inspection in progress; each inspect call replaces it, so an object returned
     * by one call is not added to by the next.
     */
    private CCIResults cir = new CCIResults();

    /**
     * Fragments used to build error text; loadStrings fills them from the bundle and
     * loadMissingStrings gives English defaults to any left empty.
     */
    private String linedesc = "";
    private String coldesc = "";
    private String invaliddescriptor = "";
    private String commaspace = "";

    /**
     * Full paths, root first, with each element written as <name>, the same form getPath builds; a
     * match needs the whole path to be equal ignoring case, so children of a listed element are
     * not reported.
     */
    private static String[] removedElements = {
        "<web-app><ejb-ref><run-as>",
        "<weblogic-ejb-jar><weblogic-enterprise-bean><caching-descriptor>",
        "<weblogic-ejb-jar><weblogic-enterprise-bean><clustering-descriptor>",
        "<weblogic-ejb-jar><weblogic-enterprise-bean><persistence-descriptor>",
        "<weblogic-ejb-jar><weblogic-version>",
        "<weblogic-ejb-jar><weblogic-enterprise-bean><entity-descriptor><lifecycle>",
        "<weblogic-ejb-jar><weblogic-enterprise-bean><entity-descriptor><persistence><db-is-shared>",
        "<weblogic-ejb-jar><weblogic-enterprise-bean><entity-descriptor><persistence><persistence-type>",
        "<weblogic-ejb-jar><weblogic-enterprise-bean><stateful-session-descriptor><lifecycle>",
        "<weblogic-connection-factory-dd><security-principal-map>",
        "<application-client><resource-env-ref>",
        "<weblogic-ejb-jar><weblogic-enterprise-bean><transaction-isolation>"
    };

    /**
     * Same path form as removedElements; walkElements reports matches from both lists the same
     * way, through addDeprecatedDDElement, so results do not say which list matched.
     */
    private static String[] deprecatedElements = {
        "<weblogic-ejb-jar><weblogic-enterprise-bean><stateless-session-descriptor><stateless-clustering><stateless-bean-methods-are-idempotent>",
        "<weblogic-ejb-jar><security-role-assignment><global-role>",
        "<weblogic-ejb-jar><weblogic-enterprise-bean><run-as-identity-principal>",
        "<weblogic-connection-factory-dd><pool-params><connection-cleanup-frequency>",
        "<weblogic-connection-factory-dd><pool-params><connection-duration-time>",
        "<weblogic-connection-factory-dd><pool-params><shrink-period-minutes>",
        "<weblogic-connection-factory-dd><pool-params><connection-maxidle-time>",
        "<weblogic-web-app><security-role-assignment><global-role>",
        "<weblogic-web-app><init-as>",
        "<weblogic-web-app><destroy-as>",
        "<weblogic-web-app><container-descriptor><redirect-content-type>",
        "<weblogic-web-app><container-descriptor><redirect-content>",
        "<weblogic-application><jdbc-connection-pool><acl-name>",
        "<weblogic-application><jdbc-connection-pool><pool-params><xa-params><prepared-statement-cache-size>"
    };

	/**
	 * Singleton constructor
	 * 
	 */
	private DDITool() {
		// Runs only when getInspector first creates the instance, so the bundle is read once.
		loadStrings();
	}

	/**
	 * Stores the regular expressions of matches to ignore when inspecting
	 * descriptors.
	 * 
	 * @param regexes the regular expressions
	 */
	public void setIgnoreMatches(String[] regexes) {
		matchNoneOf = regexes;
	}

	/**
	 * Inspects a descriptor read from the given stream and reports
	 * deprecated and removed elements.
	 *  
	 * @param is the descriptor contents
	 * @return the inspection results
	 */
	public CCIResults inspect(InputStream is) {
        // A fresh results object per call keeps findings from an earlier descriptor out of this
        // one.
        cir = new CCIResults();
        readXML(is);
		return cir;
	}

	/**
	 * Inspects the given descriptor file and reports deprecated and
	 * removed elements.
	 *  
	 * @param f the descriptor file
	 * @return the inspection results
	 */
	public CCIResults inspect(File f) {
        // Created here so an open failure below has somewhere to be recorded; when the file opens,
        // inspect(is) replaces cir again and the object returned is the one that call filled.
        cir = new CCIResults();
        try {
            InputStream is = new FileInputStream(f);
            inspect(is);
            is.close();
        } catch (FileNotFoundException e) {
            cir.addError(e.toString());
        } catch (IOException e) {
            cir.addError(e.toString());
        }
        return cir;
	}

	/**
	 * Static factory method for getting a DDITool.
	 * 
	 * @return the shared inspector
	 */
	public static DDITool getInspector() {
		// Creates the shared instance on the first call; later calls return the same one, so all
		// callers share its cir field.
		if (singleton == null) {
			singleton = new DDITool();
		}
		return singleton;
	}

    private void readXML(InputStream is) {
        try {
            javax.xml.parsers.DocumentBuilderFactory dbf 
                = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            // keep entity references unexpanded
            dbf.setExpandEntityReferences(false); 
            // Comments are dropped and the document is not validated against any DTD.
            dbf.setIgnoringComments(true);
            dbf.setIgnoringElementContentWhitespace(true);
            dbf.setValidating(false);

            javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
            // resolve every external entity to an empty document so nothing is fetched
            db.setEntityResolver(new org.xml.sax.EntityResolver() {
                public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
                throws org.xml.sax.SAXException, IOException {
                    // A DOCTYPE naming an external DTD is answered with this stub, so parsing goes
                    // on without reading the DTD.
                    return new org.xml.sax.InputSource(new java.io.ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
                } 
            });
            org.w3c.dom.Document doc = db.parse(is);
            org.w3c.dom.Element docElement = doc.getDocumentElement();
            // The walk starts at the root element, so every reported path begins with the root's
            // own name.
            walkElements(docElement);
        } catch (javax.xml.parsers.ParserConfigurationException ex) {
            cir.addError(ex.toString());
        } catch (org.xml.sax.SAXParseException ex) {
            int col = ex.getColumnNumber();
            int lin = ex.getLineNumber();
            // The position is also echoed to standard output, besides being recorded in cir.
            System.out.println("PARSE EXCEPTION, "+ex.toString()+" : "+" line = "+lin+", col = "+col);
            // report the line and column number where the error occurred
            String errDesc = linedesc + lin + commaspace + coldesc + col;
            cir.addError(ex.toString() + commaspace + errDesc);
        } catch (org.xml.sax.SAXException ex) {
            // Other parser and read failures carry no position, so only the fixed suffix is
            // appended.
            cir.addError(ex.toString() + invaliddescriptor);
        } catch (java.io.IOException ex) {
            cir.addError(ex.toString() + invaliddescriptor);
        }
    }

    /**
     * Essentially walk through the elements returning the full paths 
     * of deprecated elements and elements that are going to be removed.
     * Add those elements to the returned CCIResults.
     *
     * @param elem element of DD tree to start at
     */
    private void walkElements(Node elem) {
        // Only element nodes are checked; text and other nodes are still descended into below but
        // are never reported.
        if (elem.getNodeType() == Node.ELEMENT_NODE) {
            String elementname = getPath(elem).trim();
            if (isDeprecated(elementname) || isRemoved(elementname)) {
                cir.addDeprecatedDDElement(elementname);
            }
        }

        // recursively call walkElements with the child nodes of node.
        NodeList children = elem.getChildNodes();
        // Leaves have no children, so the null check and the loop bound end the recursion.
        if (children == null) 
            return;
        int len = children.getLength();
        for (int idx=0; idx < len; idx++) {
            Node child = children.item(idx);
            walkElements(child);
        }
    }

    // the path is from outer to inner so from ejb-jar to one of the 
    // tags you are looking for
    private String getPath(Node node) {
        // Recursion upward ends at the document node's null parent, giving the empty string every
        // path is built on.
        if (node == null)
            return "";
        String name = "<"+node.getNodeName()+">";
        String path = getPath(node.getParentNode());
        // The document node and text nodes add nothing, so only element ancestors contribute.
        // Example: <weblogic-version> under root <weblogic-ejb-jar> yields "", then
        // "<weblogic-ejb-jar>", then "<weblogic-ejb-jar><weblogic-version>".
        if (node.getNodeType() != Node.TEXT_NODE 
         && node.getNodeType() != Node.DOCUMENT_NODE) {
            path += name;
        }
        return path;
    }

    /**
     * Linear scan ignoring case, so a path written with capitals still matches its lowercase
     * entry.
     */
    private boolean isDeprecated(String element) {
        for (int idx=0; idx < deprecatedElements.length; idx++) {
            if (deprecatedElements[idx].equalsIgnoreCase(element)) { 
                return true;
            }
        }
        return false;
    }

    private boolean isRemoved(String element) {
        for (int idx=0; idx < removedElements.length; idx++) {
            if (removedElements[idx].equalsIgnoreCase(element)) { 
                return true;
            }
        }
        return false;
    }

    /**
     * Any failure, such as a missing bundle or key, is swallowed; keys read before the failure
     * keep their bundle text and the rest are filled by loadMissingStrings.
     */
    private void loadStrings() {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(
                "weblogic.upgrade.classcompatibilityinspector.i18n_InspectionProcessor");
            linedesc = bundle.getString("InspectionProcessor.linedesc");
            coldesc = bundle.getString("InspectionProcessor.coldesc");
            invaliddescriptor = bundle.getString("InspectionProcessor.invaliddescriptor");
            commaspace = bundle.getString("InspectionProcessor.commaspace");
        } catch (Throwable ex) {
        }
        loadMissingStrings();
    }

    /**
     * Fills each fragment still null or empty with an English default, so error text has its
     * pieces whether or not the bundle loaded.
     */
    private void loadMissingStrings() {
        if (linedesc == null || linedesc.length() == 0) {
            linedesc = "Line: ";
        }
        if (coldesc == null || coldesc.length() == 0) {
            coldesc = "Column: ";
        }
        if (invaliddescriptor == null || invaliddescriptor.length() == 0) {
            invaliddescriptor = ", the descriptor file may be invalid";
        }
        if (commaspace == null || commaspace.length() == 0) {
            commaspace = ", ";
        }
    }

}
