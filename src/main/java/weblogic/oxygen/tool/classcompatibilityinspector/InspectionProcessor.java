/*
 * Walks the files and folders it is given, descending into directories, into .ear, .jar, .war and
 * .rar archives and into archives nested inside them, and inspects .class files with the shared
 * CCITool inspector and known deployment descriptors with the shared DDITool. Each result goes
 * into the results map under a URL-style key: "file:/" plus the absolute path for loose files, or
 * "jar:file:/" plus the archive path, "!/" and the entry name for archive contents, with one more
 * "!/" per nesting level. Failures are recorded as error-only CCIResults under the key of the file
 * or archive that failed, so a bad input is reported instead of ending the run. main parses
 * options, calls inspectFiles once and hands the map to a text or HTML report writer.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Initiates inspection of class files, archive files, and descriptors.
 * Archive files may contain nested archive files, if so will read each of those
 * and any nested levels within.
 */
public class InspectionProcessor {

    /**
     * Static, so every InspectionProcessor shares the same inspectors; the constructor fetches
     * them on first use.
     */
    private static CCITool ccitool = null;
    private static DDITool dditool = null;

    private File[] files = null;
    /**
     * Maps the URL of each inspected file or entry to its CCIResults; it is never cleared, so
     * repeated inspectFiles calls add to and overwrite the same map.
     */
    private Map results = new HashMap();

    /**
     * Suffixes appended to error text; set by loadStrings, with English defaults.
     */
    private String invalidclass = "";
    private String invalidarchive = "";

    public InspectionProcessor(File[] files) throws Exception {
        if (ccitool == null) {
            ccitool = CCITool.getInspector();
        }
        if (dditool == null) {
            dditool = DDITool.getInspector();
        }
        this.files = files;
        loadStrings();
    }

    /**
     * Inspects the given files and folders against the API files on the classpath and writes the
     * report, in HTML or, with -text, in text.
     */
    public static void main(String[] args) throws Exception {
        boolean text = false;
        List ignores = new ArrayList();
        int idx = 0;
        // Options must come before the positional arguments; the first argument that is not a
        // recognised option is the report file and everything after it is inspected. Example:
        // "-text -ignore Foo.* out.txt lib" leaves idx at 3, so out.txt is the report and lib the
        // only input.
        for (; idx < args.length; idx++) {
            if (args[idx].equals("-text")) {
                text = true;
            } else if (args[idx].equals("-ignore") && idx + 1 < args.length) {
                ignores.add(args[++idx]);
            } else {
                break;
            }
        }
        // At least a report file and one input are required.
        if (args.length - idx < 2) {
            System.err.println("Usage: InspectionProcessor [-text] [-ignore <regex>]... <report file> <file or folder>...");
            System.exit(1);
        }
        File[] files = new File[args.length - idx - 1];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(args[idx + 1 + i]);
        }
        InspectionProcessor ip = new InspectionProcessor(files);
        ip.setIgnoreMatches((String[]) ignores.toArray(new String[0]));
        Map results = ip.inspectFiles();
        // The report is written only after every input has been inspected; the writer object is
        // created with the map and out and not kept, and out is closed afterwards.
        Writer out = new FileWriter(args[idx]);
        if (text) {
            new CCIResultTextWriter(results, out);
        } else {
            new CCIResultHTMLWriter(results, out);
        }
        out.close();
    }

    /**
     * Only the class inspector receives the patterns.
     */
    public void setIgnoreMatches(String[] ignores) {
        ccitool.setIgnoreMatches(ignores);
    }

    /**
     * Each input is tested in this order: archive, directory, .class file, descriptor; anything
     * else is skipped with no result. isArchive rejects directories, so a folder named like an
     * archive is walked as a directory.
     */
    public Map inspectFiles() {
        for (int idx=0; idx < files.length; idx++) {
            if (isArchive(files[idx])) {
                inspectArchive(files[idx]);
            } else if (files[idx].isDirectory()) {
                inspectDirectory(files[idx]);
            } else if (files[idx].getName().endsWith(".class")) {
                inspectClassFile(files[idx]);
            } else if (isDescriptor(files[idx])) {
                inspectDescriptorFile(files[idx]);
            }
        }
        return results;
    }

    /**
     * Only the top level of the nested archive is searched for descriptors; archives inside it are
     * not opened here.
     */
    private void inspectDescriptorsInEmbeddedArchive(ZipFile zf, ZipEntry ze, String urlPrefix) throws Exception {
        Hashtable inspectedFiles = new Hashtable();
        ZipInputStream zis = new ZipInputStream(zf.getInputStream(ze));
        // After each inspection the stream is reopened and scanned again from the first entry; the
        // table of names already inspected makes later passes skip them, so the loop ends once a
        // pass finds nothing new. Example: a war holding WEB-INF/web.xml and WEB-INF/weblogic.xml
        // takes three passes: the first inspects web.xml, the second weblogic.xml, the third
        // nothing. Two entries with the same name yield one inspection.
        for (ZipEntry innerEntry = zis.getNextEntry(); innerEntry != null; innerEntry = zis.getNextEntry()) {
	        if (isDescriptor(innerEntry)) {
				Object alreadyInspected = inspectedFiles.get(innerEntry.getName());
				if (alreadyInspected == null) {
		            // The key is the nested archive URL plus the entry name, such as
		            // "...!/app.war!/WEB-INF/web.xml".
		            inspectDescriptorInputStream(zis, urlPrefix + innerEntry.getName());
					inspectedFiles.put(innerEntry.getName(), innerEntry.getName());
					// reopen the archive, the inspected stream is no longer usable
					zis.close();
					zis = new ZipInputStream(zf.getInputStream(ze));
				}     
	        }
        }
        zis.close();
    }

    private void inspectDirectory(File dir) {

    	// Filter out files that aren't .class, archive, or descriptor files
    	FileFilter ff = new FileFilter () {
    		public boolean accept(File pathname) {
				return	  pathname.isDirectory()
						  || isArchive(pathname)
				  		  || isDescriptor(pathname)
				  		  || pathname.getName().endsWith(".class");
    		}
    	};

    	// listFiles returns null when dir is not a readable directory; that case adds no results.
    	File[] files = dir.listFiles(ff);
        if (files == null) {
            return;
        }
        for (int idx = 0; idx < files.length; idx++) {
            // Directories are tested first here, unlike inspectFiles, which tests archives first.
            if (files[idx].isDirectory()) {
                inspectDirectory(files[idx]);
            } else if (isArchive(files[idx])) {
                inspectArchive(files[idx]);
            } else if (isDescriptor(files[idx])) {
                inspectDescriptorFile(files[idx]);
            } else { // okay to assume a .class file
                inspectClassFile(files[idx]);
            }
        }
    }

    /**
     * Inspects all .class files, nested archive files, and descriptor files
     * within the archive. The results are stored in the result map under the
     * fully qualified url of each inspected file.
     * 
     * @param file the archive file
     */
    private void inspectArchive(File file) {
		// The absolute path with backslashes turned to slashes forms the URL base; for
		// C:\apps\x.ear a class entry a/B.class gets the key "jar:file:/C:/apps/x.ear!/a/B.class".
		file = file.getAbsoluteFile();
		String filepath = file.getPath().replace('\\','/');
        
        ZipFile zf = null;
        try {
			zf = new ZipFile(file);
			Enumeration e = zf.entries();
			while (e.hasMoreElements()) {
		    	ZipEntry ze = (ZipEntry) e.nextElement();
		    	String zename = ze.getName();

		    	// directories are skipped, their contents are separate entries
		    	if (ze.isDirectory()) {
		            continue;
		        } else if (zename.endsWith(".class")) {
                    String url = "jar:file:/"+filepath+"!/"+zename;
                    InputStream is = zf.getInputStream(ze);
                    inspectClassInputStream(is, url);
                    is.close();
		        } else if (isArchive(ze)) {
                    // A nested archive is read twice: once for classes through zis, then for
                    // descriptors through streams that the descriptor pass opens again from zf.
                    String url = "jar:file:/"+filepath+"!/"+zename+"!/";
		            ZipInputStream zis = new ZipInputStream(zf.getInputStream(ze));
		            inspectClassesInEmbeddedArchive(zis, url);
		            inspectDescriptorsInEmbeddedArchive(zf, ze, url); //throws Exception
						zis.close();
		        } else if (isDescriptor(ze)) {
                    String url = "jar:file:/"+filepath+"!/"+zename;
		            InputStream is = zf.getInputStream(ze);
                    inspectDescriptorInputStream(is, url);
                    is.close();
		        }
		    }

        } catch (Exception e) {
            // Any failure, including one from a nested descriptor pass, ends this archive; entries
            // already inspected keep their results and the error is stored under the archive's own
            // URL without a trailing "!/".
            String url = "jar:file:/"+filepath;
            CCIResults cir = new CCIResults();
            cir.addError(e.toString()+invalidarchive);
            results.put(url, cir);
        } finally {
            // Closing the archive also closes every stream it handed out, nested ones included.
            try { if (zf != null) zf.close(); } catch (Exception e) {}
        }
    }

    /**
     * Reads entries in stream order; a nested archive is read by wrapping zis itself, which is
     * positioned at that entry's data, so the recursion consumes the entry before getNextEntry
     * moves on.
     */
    private void inspectClassesInEmbeddedArchive(ZipInputStream zis, String prefixUrl) {
        ZipEntry innerZE = null;

        try {
            innerZE = zis.getNextEntry();
        } catch (Exception e) {
            CCIResults cir = new CCIResults();
            cir.addError(e.toString()+invalidarchive);
            results.put(prefixUrl, cir);
            return;
        }

        while (innerZE != null) {
            try {
                if (!innerZE.isDirectory()) {
                    // Descriptors are not handled in this pass;
                    // inspectDescriptorsInEmbeddedArchive covers them.
                    if (innerZE.getName().endsWith(".class")) {
		                String url = prefixUrl + innerZE.getName();
		                inspectClassInputStream(zis, url);
                    } else if (isArchive(innerZE)) {
                        String nestedPrefixUrl = prefixUrl + innerZE.getName() + "!/";
                        // nestedZIS is not closed, since closing it would also close zis, which
                        // this loop still reads.
                        ZipInputStream nestedZIS = new ZipInputStream(zis);
                        inspectClassesInEmbeddedArchive(nestedZIS, nestedPrefixUrl);
                    }
                }
                innerZE = zis.getNextEntry();
            } catch (Exception e) {
                // An error ends this nesting level only; it is stored under prefixUrl, and a
                // caller one level up continues with its own next entry.
                CCIResults cir = new CCIResults();
                cir.addError(e.toString()+invalidarchive);
                results.put(prefixUrl, cir);
                return;
            }
        }
    }

    private void inspectClassFile(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            CCIResults cir = ccitool.inspect(is);
		    file = file.getAbsoluteFile();
		    String filepath = file.getPath().replace('\\','/');
            results.put("file:/"+filepath,cir);
        } catch (FileNotFoundException e) {
            // Both catch branches record the same error entry under the same "file:/" key a
            // successful inspection would use.
            CCIResults cir = new CCIResults();
            cir.addError(e.toString()+invalidclass);
            file = file.getAbsoluteFile();
		    String filepath = file.getPath().replace('\\','/');
            results.put("file:/"+filepath,cir);
        } catch (Exception e) {
            CCIResults cir = new CCIResults();
            cir.addError(e.toString()+invalidclass);
            file = file.getAbsoluteFile();
		    String filepath = file.getPath().replace('\\','/');
            results.put("file:/"+filepath,cir);
        } finally {
            // The stream is closed here whether inspection succeeded or failed.
            try { if (is != null) is.close(); } catch (Exception e) {}
        }
    }

    /**
     * Leaves the stream open: for entries of a nested archive it is the shared archive stream,
     * which the caller keeps reading.
     */
    private void inspectClassInputStream(InputStream is, String url) {
        try {
            CCIResults cir = ccitool.inspect(is);
            results.put(url, cir);
        } catch (Exception e) {
            CCIResults cir = new CCIResults();
            cir.addError(e.toString()+invalidclass);
            results.put(url, cir);
        }
    }

    /**
     * Inspects a descriptor file on the local file system.
     */
    private void inspectDescriptorFile(File f) {
        // DDITool opens and closes the file and records open and read failures itself, so no catch
        // is needed here.
        CCIResults cir = dditool.inspect(f);
	    f = f.getAbsoluteFile();
	    String filepath = f.getPath().replace('\\','/');
	    results.put("file:/"+filepath, cir);
    }

    private void inspectDescriptorInputStream(InputStream is, String url) {
    	CCIResults cir = dditool.inspect(is);
        results.put(url, cir);
    }

	/**
	 * Extension match is case-sensitive, so "APP.JAR" is not treated as an archive.
	 */
	public boolean isArchive(File file) {
		return  !file.isDirectory() 
				&& (  file.getName().endsWith(".ear") || file.getName().endsWith(".jar")
				   || file.getName().endsWith(".war") || file.getName().endsWith(".rar")
				  );
	}

	public boolean isArchive(ZipEntry ze) {
		return !ze.isDirectory() &&
				(   ze.getName().endsWith(".ear") || ze.getName().endsWith(".jar")
				 || ze.getName().endsWith(".war") || ze.getName().endsWith(".rar")
				);
	}

    /**
     * Loose files match on the lowercased exact file name wherever they sit, while archive entries
     * must also lie under META-INF/ or WEB-INF/.
     */
    private static boolean isDescriptor(File f) {
        if (f == null || f.getName() == null || f.isDirectory()) {
            return false;
        }
        String name = f.getName().toLowerCase();
        return  name.equals("application.xml")
        || name.equals("weblogic-application.xml")
        || name.equals("ejb-jar.xml")
        || name.equals("weblogic-ejb-jar.xml")
        || name.equals("web.xml")
        || name.equals("weblogic.xml")
        || name.equals("ra.xml")
        || name.equals("weblogic-ra.xml");
    }

    /**
     * Suffix match on the lowercased entry path, so both "WEB-INF/web.xml" and
     * "module/WEB-INF/web.xml" qualify.
     */
    private static boolean isDescriptor(ZipEntry ze) {
        if (ze == null || ze.getName() == null || ze.isDirectory()) {
            return false;
        }
        String name = ze.getName().toLowerCase();
        return  name.endsWith("meta-inf/application.xml")
        || name.endsWith("meta-inf/weblogic-application.xml")
        || name.endsWith("meta-inf/ejb-jar.xml")
        || name.endsWith("meta-inf/weblogic-ejb-jar.xml")
        || name.endsWith("web-inf/web.xml")
        || name.endsWith("web-inf/weblogic.xml")
        || name.endsWith("meta-inf/ra.xml")
        || name.endsWith("meta-inf/weblogic-ra.xml");
    }

    /**
     * Any bundle failure is ignored; loadMissingStrings then gives defaults to empty suffixes.
     */
    private void loadStrings() {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(
                "weblogic.upgrade.classcompatibilityinspector.i18n_InspectionProcessor");
            invalidclass = bundle.getString("InspectionProcessor.invalidclass");
            invalidarchive = bundle.getString("InspectionProcessor.invalidarchive");
        } catch (Throwable ex) {
        }
        loadMissingStrings();
    }

    private void loadMissingStrings() {
        if (invalidclass == null || invalidclass.length() == 0) {
            invalidclass = ", the class file may be invalid";
        }
        if (invalidarchive == null || invalidarchive.length() == 0) {
            invalidarchive = ", the archive file may be invalid";
        }
    }

}
