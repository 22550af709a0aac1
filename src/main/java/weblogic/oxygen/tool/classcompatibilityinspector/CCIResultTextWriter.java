package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Write the results in the Text Format.
 */
public class CCIResultTextWriter
{
	private PrintWriter pw = null;
	private Map results = null;
	private static String lsep = System.getProperty("line.separator");

	public CCIResultTextWriter(Map results, Writer writer) throws Exception
	{
		// A PrintWriter passed in is used directly; any other Writer is wrapped.
		if(writer instanceof PrintWriter)
		{
			this.pw = (PrintWriter)writer;
		}
		else
		{
			this.pw = new PrintWriter(writer);
		}
		this.results = results;
		// All output is written during construction.
		this.writeBody();
	}

	private void writeBody() throws Exception
	{
		StringBuffer buf = new StringBuffer();
		// Keys must be Strings, listed in natural String order; the same sorted set orders both
		// the drop-down and the sections.
		Comparator comp = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				String c1 = (String)o1;
				String c2 = (String)o2;
				return c1.compareTo(c2);
			}
		};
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
			CCIResults cir = (CCIResults)this.results.get(classurl);
			// Uses the same row markup as CCIResultHTMLWriter's body, with a fixed English "top"
			// label and no page header or ender.
			buf = new StringBuffer()
									.append("<tr bgcolor=#CCCCCC>")
									.append(this.lsep)
									.append("<td colspan=2> <a href=#top>top</a>")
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
			this.addApis(internalApis, "Internal");
			this.addApis(deprecatedApis, "Deprecated");
			this.addApis(unavailableApis, "Unavailable");
			this.addApis(deprecatedDDElements, "Deprecated Elements");
			this.addApis(errorResults, "Errors");
		}
	}

	private void addApis(String[] apis, String description)
	{
		// An empty category writes no row; a null array throws NullPointerException.
		if(apis.length > 0)
		{
			StringBuffer buf = new StringBuffer();

			// The label gets " Apis" appended, e.g. "Errors" becomes "Errors Apis".
			buf.append("<tr bgcolor=#FFFFCC>").append(this.lsep)
					.append("<td valign=top><i>").append(description)
							.append(" Apis").append("</i></td>").append(this.lsep)
					.append("<td>");
			for(int i=0; i<apis.length; i++)
			{
				buf.append(apis[i]).append("<br>").append(this.lsep);
			}
			buf.append("</td>").append(this.lsep)
					.append("</tr>").append(this.lsep);
			pw.println(buf.toString());
		}
	}
}
