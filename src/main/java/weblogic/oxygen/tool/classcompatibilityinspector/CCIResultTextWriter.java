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
		// the list of files and the sections.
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
								.append("------------------------------");
		pw.println(buf.toString());
		Iterator itr = s.iterator();
		while(itr.hasNext())
		{
			String classurl = (String)itr.next();
			pw.println(classurl);
		}
		pw.println("------------------------------");
		Iterator itr1 = s.iterator();
		while(itr1.hasNext())
		{
			String classurl = (String)itr1.next();
			CCIResults cir = (CCIResults)this.results.get(classurl);
			// A blank line and the file's URL, then its categories, as plain text.
			buf = new StringBuffer()
									.append(this.lsep)
									.append(classurl);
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

			// The label gets " Apis:" appended, e.g. "Errors" becomes "Errors Apis:", and each api
			// follows on its own indented line.
			buf.append("  ").append(description)
							.append(" Apis:").append(this.lsep);
			for(int i=0; i<apis.length; i++)
			{
				buf.append("    ").append(apis[i]).append(this.lsep);
			}
			pw.print(buf.toString());
		}
	}
}
