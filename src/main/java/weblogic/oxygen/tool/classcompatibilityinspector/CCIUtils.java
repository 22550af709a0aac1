/*
 * Gathers a URL for every .class file reachable from a classpath string, walking directories
 * recursively and listing the entries of each archive as jar: URLs. It also merges string arrays
 * into one sorted array without duplicates, splits whitespace-separated text into a list, dumps a
 * map as plain text, and prints messages only while DEBUG is true.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This is a helper utility class. It contains utility methods
 * used by various classes in the package.

 */
public class CCIUtils
{
	static boolean DEBUG = false;

	public static URL[] extractAllURLsInClasspath(String localclasspath)
			throws Exception
	{
		List urls = new ArrayList();
		// Tokens are split on the platform path separator, and blank tokens are skipped.
		StringTokenizer stz
			= new StringTokenizer(localclasspath, System.getProperty("path.separator"));
		while(stz.hasMoreTokens())
		{
			String token = stz.nextToken().trim();
			if(token.length() == 0)
			{
				continue;
			}

			File f = new File(token).getAbsoluteFile();
			if(f.isDirectory())
			{
				addURLsEndingWith(f, urls, ".class");
			}
			else
			{
				// Anything that is not a directory is opened as an archive, so a missing file or
				// non-archive makes JarFile throw and ends the whole scan.
				addURLsFromArchiveEndingWith(f, urls, ".class");
			}
		}

		return (URL[])urls.toArray(new URL[0]);
	}

	private static void addURLsEndingWith(File f, Collection urls, String postfix)
			throws Exception
	{
		// A matching file is added and a directory is descended; a null listing from an unreadable
		// directory adds nothing.
		if(f.isFile() && f.getName().endsWith(postfix))
		{
			urls.add(f.toURL());
		}

		if(f.isDirectory())
		{
			File[] files = f.listFiles();
			if((files != null) && (files.length > 0))
			{
				for(int i=0; i<files.length; i++)
				{
					addURLsEndingWith(files[i], urls, postfix);
				}
			}
		}
	}

	private static void addURLsFromArchiveEndingWith(File f, Collection urls, String postfix)
			throws Exception
	{
		f = f.getAbsoluteFile();
		JarFile jf = new JarFile(f);
		// Backslashes become slashes so the jar URL is well formed, e.g. C:\lib\a.jar with entry
		// x/Y.class gives jar:file:C:/lib/a.jar!/x/Y.class.
		String filepath = f.getPath().replace('\\', '/');

		Enumeration e = jf.entries();
		while(e.hasMoreElements())
		{
			JarEntry je = (JarEntry)e.nextElement();
			String jename = je.getName();
			if(jename.endsWith(postfix))
			{
				URL url = new URL(new StringBuffer()
													.append("jar:file:")
													.append(filepath)
													.append("!/")
													.append(jename)
													.toString());
				urls.add(url);
			}
		}
		jf.close();
	}

	/**
	 * Strip duplicates and sort from given array of things.
	 *
	 * @return array of unique sorted strings
	 */
	public static String[] mergeStringArrs(List listOfStringArrays)
	{
		// The set drops duplicates before sorting, e.g. ["b","a"] and ["a"] merge to ["a","b"].
		Set set = new HashSet();
		Iterator itr = listOfStringArrays.iterator();
		while(itr.hasNext())
		{
			String[] arr = ((String[])itr.next());
			for(int i=0; i<arr.length; i++)
			{
				set.add(arr[i]);
			}
		}

		String[] allstrings = (String[])set.toArray(new String[0]);
		Arrays.sort(allstrings);
		return allstrings;
	}

	public static void tokenizeIntoList(String value, List list)
	{
		// The default delimiters are whitespace, and tokens are appended to the caller's list.
		StringTokenizer stz = new StringTokenizer(value);
		while(stz.hasMoreTokens())
		{
			list.add(stz.nextToken());
		}
	}

	static void writeUgly(Map m, PrintWriter pw)
	{
		Iterator itr = m.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry me = (Map.Entry)itr.next();
			// Each entry is printed as "key =", then the value's text, then a separator line and a
			// blank line.
			pw.println(new StringBuffer().append(me.getKey()).append(" = ").toString());
			pw.println(me.getValue());
			pw.println("=============================================");
			pw.println();
		}
		pw.flush();
	}

	public static void say(String s)
	{
		if(DEBUG)
		{
			System.out.println(s);
		}
	}
}
