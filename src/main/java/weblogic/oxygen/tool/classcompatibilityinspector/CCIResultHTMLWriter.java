package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Write the results of the analysis in HTML Format.
 */
public class CCIResultHTMLWriter
{
	/**The print writer to write the result file.*/
	private PrintWriter pw = null;
	/**
	 * The resuls of the analysis stored in the form of Map of CCIResults instances
		storable against the filename of the anlyzed class as key
	 */
	private Map results = null;

	/**
	 * The string representing the line separator.
	 */
	private static String lsep = System.getProperty("line.separator");
	/**
	 * Title string for the html page that will be added to the beginning of the 
		result file.
	 */
	private String title = null;
	/**
	 * Page heading string.
	 */
	private String h1 = null;
	/**
	 * Top string to scroll to the top of the file 
	 */
	private String top = null;
	/**
	 * string for highlight of internal apis.
	 */
	private String internal = null;
	/**
	 * string for highlight of deprecated apis.
	 */
	private String deprecated = null;
	/**
	 * string for highlight of deprecated dd elements
	 */
	private String deprecatedelements = null;
	/**
	 * string for highlight of unavialable apis.
	 */
	private String unavailable = null;
	/**
	 * string for highlight of errors.
	 */
	private String errors = null;
	/**
	 * string for highlight of apis.
	 */
	private String apis = null;


	/**
	 * Constructor takes two parameters.
	 * @param results: Map file name as Key and CCIResults as an Instance of 
		CCIReults as the value.
	 * @param writer: Writer the writer to print the results.
	 */
	public CCIResultHTMLWriter(Map results, Writer writer) throws Exception
	{
		// Labels are loaded first because the header, body and every category row use them.
		this.loadStrings();
		// A PrintWriter passed in is used as is, so output goes straight to the caller's writer;
		// any other Writer is wrapped.
		if(writer instanceof PrintWriter)
		{
			this.pw = (PrintWriter)writer;
		}
		else
		{
			this.pw = new PrintWriter(writer);
		}
		this.results = results;
		// The whole report is written during construction, in this order: the header opens the
		// table the body rows go into, and the ender closes it.
		this.writeHTMLHeader();
		this.writeHTMLBody();
		this.writeHTMLEnder();
	}
	/**
	 * Method to load the strings needed to display the report in HTML.
	 */
	private void loadStrings()
	{
		try
		{
			// getString throws on the first missing key, so any keys after it stay null even if
			// present; a missing bundle leaves all of them null.
			ResourceBundle bundle = ResourceBundle.getBundle(
								"weblogic.upgrade.classcompatibilityinspector.i18n_CCIResultHTMLWriter");
			this.title = bundle.getString("CCIResultHTMLWriter.title");
			this.h1 = bundle.getString("CCIResultHTMLWriter.h1");
			this.internal = bundle.getString("CCIResultHTMLWriter.internal");
			this.deprecated = bundle.getString("CCIResultHTMLWriter.deprecated");
			this.deprecatedelements
				= bundle.getString("CCIResultHTMLWriter.deprecatedelements");
			this.unavailable = bundle.getString("CCIResultHTMLWriter.unavailable");
			this.errors = bundle.getString("CCIResultHTMLWriter.errors");
			this.apis = bundle.getString("CCIResultHTMLWriter.apis");
			this.top = bundle.getString("CCIResultHTMLWriter.top");
		}
		catch(Throwable exc)
		{
			//no opertaion, strings will be loaded after this catch block.
		}
		// Runs whether or not the bundle loaded, so every label is non-null and non-empty
		// afterwards.
		this.loadMissingStrings();
	}
	/**
	 * Method to load the strings that go missing due to exception on above mehtod.
	 */
	private void loadMissingStrings()
	{
		// An empty bundle value counts as missing and gets the English default.
		if(this.title == null || this.title.length() == 0)
		{
			this.title = "Class Compatibility Inspection Results";
		}
		if(this.h1 == null || this.h1.length() == 0)
		{
			this.h1 ="Class Inspector Report";
		}
		if(this.internal == null || this.internal.length() == 0)
		{
			this.internal ="Internal";
		}
		if(this.deprecated == null || this.deprecated.length() == 0)
		{
			this.deprecated ="Deprecated";
		}
		if(this.deprecatedelements == null || this.deprecatedelements.length() == 0)
		{
			this.deprecatedelements ="Deprecated/Removed Elements";
		}
		if(this.unavailable == null || this.unavailable.length() == 0)
		{
			this.unavailable ="Unavailable";
		}
		if(this.errors == null || this.errors.length() == 0)
		{
			this.errors ="Errors";
		}
		if(this.apis == null || this.apis.length() == 0)
		{
			this.apis ="APIs";
		}
		if(this.top == null || this.top.length() == 0)
		{
			this.top = "top";
		}
	}
	/**
	 * Writes the html header to the report file.
	 */
	private void writeHTMLHeader() throws Exception
	{
		// The selectFile script is what the select box in the body calls on change, and it
		// navigates only for a non-empty value; the "top" anchor here is the target of each class
		// row's top link.
		String header = new StringBuffer()
									.append("<html>").append(this.lsep)
									.append("<head>").append(this.lsep)
									.append("<title>").append(this.title).append("</title>")
										.append(this.lsep)
									.append("<script language=javascript>").append(this.lsep)
									.append("<!--").append(this.lsep)
									.append("function selectFile(sURL)").append(this.lsep)
									.append("{").append(this.lsep)
									.append("        if (sURL != \"\") {").append(this.lsep)
									.append("                location = sURL;").append(this.lsep)
									.append("        }").append(this.lsep)
									.append("}").append(this.lsep)
									.append("// -->").append(this.lsep)
									.append("").append(this.lsep)
									.append("</script>").append(this.lsep)
									.append("</head>")
									.append(this.lsep)
									.append("<body bgcolor=#FFFFFF>")
									.append(this.lsep)
									.append("<a name=top></a>").append(this.lsep)
									.append("<h1>").append(this.h1).append("</h1>")
										.append(this.lsep)
									.append("<table border=0>").append(this.lsep)
									.toString();
		pw.println(header);
	}
	/**
	 * The body of the result file comprising of the classwise results.
	 */
	private void writeHTMLBody() throws Exception
	{
		StringBuffer buf = new StringBuffer();
		// Keys must be Strings or this throws ClassCastException; a null key throws
		// NullPointerException.
		Comparator comp = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				String c1 = (String)o1;
				String c2 = (String)o2;
				return c1.compareTo(c2);
			}
		};
		// One sorted set drives both the drop-down and the class sections, so both list classes in
		// the same order.
		Set s = new TreeSet(comp);
		s.addAll(this.results.keySet());

		buf = new StringBuffer()
								.append("").append(lsep)
								.append("<FORM>").append(lsep)
								.append("<select name=select ")
								.append("onchange=selectFile(this.options")
									.append("[this.selectedIndex].value) ")
								.append("size=1 >")
								.append(this.lsep)
								.append("<OPTION>------------------------------</OPTION>")
								.append(this.lsep);
		pw.println(buf.toString());
		Iterator itr = s.iterator();
		while(itr.hasNext())
		{
			// The option value "#name" points at the anchor written for the same class below.
			String classurl = (String)itr.next();
			pw.println(
						new StringBuffer()
										.append("<OPTION value=#")
										.append(classurl).append(">")
										.append(classurl).append("</OPTION>")
										.toString()
						);
		}
		pw.println("</select>");
		pw.println("</form>");
		Iterator itr1 = s.iterator();
		while(itr1.hasNext())
		{
			String classurl = (String)itr1.next();
			// Every key must map to a CCIResults; a null value throws NullPointerException at the
			// first getter.
			CCIResults cir = (CCIResults)this.results.get(classurl);
			buf = new StringBuffer()
									.append("<tr bgcolor=#CCCCCC>")
									.append(this.lsep)
									.append(new StringBuffer()
																.append("<td colspan=2> ")
																.append("<a href=#top>")
																	.append(this.top).append("</a>")
																.toString())
									.append("<a name=").append(classurl).append("></a>")
									.append(" <b>").append(classurl).append("</b></td>")
									.append(this.lsep)
									.append("</tr>").append(this.lsep);
			pw.println(buf.toString());
			String[] internalApis = cir.getInternalApis();
			String[] deprecatedApis = cir.getDeprecatedApis();
			String[] unavailableApis = cir.getUnavailableApis();
			String[] deprecatedDDElements = cir.getDeprecatedDDElements();
			String[] errorResults = cir.getErrors();
			// Category rows appear in the order of these calls.
			this.addApis(internalApis, this.internal);
			this.addApis(deprecatedApis, this.deprecated);
			this.addApis(unavailableApis, this.unavailable);
			this.addApis(deprecatedDDElements, this.deprecatedelements);
			this.addApis(errorResults, this.errors);
		}
	}
	/**
	 * add the classwise results to the body of the report.
	 * @param apis The array of apis.
	 * @param description The string to be written before the list of apis.
	 */
	private void addApis(String[] apis, String description)
	{
		// An empty category writes no row; a null array throws NullPointerException.
		if(apis.length > 0)
		{
			StringBuffer buf = new StringBuffer();

			buf.append("<tr bgcolor=#FFFFCC>").append(this.lsep)
					.append("<td valign=top><i>").append(description)
							.append(" ").append("</i></td>").append(this.lsep)
					.append("<td>");
			for(int i=0; i<apis.length; i++)
			{
				// Angle brackets are escaped so they are not read as tags, e.g. "List<String>"
				// becomes "List&lt;String&gt;". replaceAll takes a regex, but "<" and ">" have no
				// special meaning in one.
				String api = apis[i].replaceAll("<", "&lt;");				
				api = api.replaceAll(">", "&gt;");				
				buf.append(api).append("<br>").append(this.lsep);
			}
			buf.append("</td>").append(this.lsep)
					.append("</tr>").append(this.lsep);
			pw.println(buf.toString());
		}
	}
	/**
	 * Write the ending portion of the report.
	 */
	private void writeHTMLEnder() throws Exception
	{
		// Closes the table opened in writeHTMLHeader.
		String ender
			= new StringBuffer()
						.append("</table>").append(this.lsep)
						.append("</body>").append(this.lsep)
						.append("</html>").append(this.lsep)
						.toString();
		pw.println(ender);
	}

}
