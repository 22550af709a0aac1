/*
 * Javadoc doclet that sorts each public or protected class into a public, deprecated or internal
 * API list, along with its public or protected methods, constructors and fields, all by qualified
 * name. It also records each class's superclass or each interface's superinterfaces. start first
 * loads the options into static state, then walks the classes, then writeToFile emits one XML
 * document with the prefixes, the three lists and the structures. start does not reset these
 * static fields, so a second run in the same JVM appends to the first run's lists.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CCIDoclet {


  private static final String TAG_EXCLUDE = "exclude";
  private static final String TAG_DEPRECATED = "deprecated";

  /**
   * Simple names starting with this prefix count as excluded, e.g. a class named private_Foo lands
   * in internalApis.
   */
  private static final String PRIVATE_PREFIX = "private_";

  private static final boolean debug = true;

  /**
   * Each list holds qualified names in the order visited, with each class name followed by its
   * members.
   */
  private static List publicApis = new ArrayList();
  private static List internalApis = new ArrayList();
  private static List deprecatedApis = new ArrayList();
  /**
   * Set by -fileindex and put into the output file name, so runs with distinct indexes write
   * distinct files.
   */
  private static int fileIndex = 0;

  private static List prefixes = new ArrayList();

  /**
   * Package names read from the -publicpackagelist file; while it is empty, no package is internal
   * by package alone.
   */
  private static Set publicPackages = new HashSet();

  /**
   * Entries are String[3]: "class" or "interface", the qualified name, then the superclass name or
   * a comma-terminated superinterface list.
   */
  private static List structures = new ArrayList();

  private static String outputDir = ".";

//----------------------------------------------------------------------------
  //Entry point method.
  public static boolean start(RootDoc root) throws Exception{
    //read the doclet options (index, prefixes, public package list, output dir)
    readOptions(root.options());

    System.out.println("starting Tamsin: " + fileIndex);
    ClassDoc[] classes = root.classes();

    for (int i = 0; (i < classes.length); i++) {
      ClassDoc cd=classes[i];

      // Classes that are neither public nor protected are skipped entirely, so they get neither a
      // structure entry nor any API entry.
      if ((!cd.isPublic()) && (!cd.isProtected()))
        continue;

      // The structure is recorded before classification, so internal and deprecated classes still
      // appear in api-structures for hierarchy lookups.
      addStructure(cd);

	      String pkgname=cd.containingPackage().name().trim();
	      
	      Tag[] etags=cd.tags(TAG_EXCLUDE);
	      Tag[] dtags=cd.tags(TAG_DEPRECATED);
	      
	      // Internal wins over deprecated: a class with both @exclude and @deprecated goes to
	      // internalApis. Passing true puts every member into the class's own list.
	      if ((etags.length > 0) || cd.name().startsWith(PRIVATE_PREFIX) || isInternalPackage(pkgname)){
	        addClassApis(cd, internalApis, true);
	        continue;
	      }
	      
	      else if (dtags.length > 0) {
	        // Reached only without @exclude, a private_ prefix or an internal package.
	        addClassApis(cd, deprecatedApis, true);
	        
	      }
	      
	      else {
	        // Only in public classes are members classified one by one by their own tags.
	        addClassApis(cd, publicApis, false);
	      }
	      
    }


    writeToFile();
    System.out.println("Done writing");
    return true;
  }


  private static void addStructure(ClassDoc cd){

    if (cd.isInterface()){
      // For an interface, interfaces() gives its superinterfaces; each name gets a trailing comma,
      // e.g. extending B and C yields "B,C,", and none yields "".
      ClassDoc[] intfs = cd.interfaces();

      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < intfs.length; i++) {
        buf.append(intfs[i].qualifiedName()).append(",");
      }

      structures.add(new String[]{"interface", cd.qualifiedName(), buf.toString()});

    }else {
      ClassDoc superclass = cd.superclass();

      // A null superclass, as for java.lang.Object, is written as an empty superclass attribute.
      String superclassname = "";
      if (superclass != null){
        superclassname = superclass.qualifiedName();
      }

      structures.add(new String[]{"class", cd.qualifiedName(), superclassname});

    }

  }



  //----------------------------------------------------------------------------

  private static boolean isInternalPackage(String pkgname){

    // With a list present, any package not listed exactly is internal, e.g. listing a.b makes
    // a.b.c internal.
    if (publicPackages.size() == 0)
      return false;

    if (publicPackages.contains(pkgname))
      return false;


    return true;

  }

  private static void addClassApis(ClassDoc cd, List list, boolean useListPassedForMembers)
    throws Exception {
      // The class name goes first, then methods, constructors and fields in that order.
      list.add(cd.qualifiedName());

      // do The whole thing for methods
      ProgramElementDoc[] methods= cd.methods();
      performForMemberDocs(methods, list, useListPassedForMembers);
      
      ProgramElementDoc[] constructors= cd.constructors();
      performForMemberDocs(constructors, list, useListPassedForMembers);
      
      ProgramElementDoc[] fields= cd.fields();
      performForMemberDocs(fields, list, useListPassedForMembers);

      
  }

  private static void performForMemberDocs(ProgramElementDoc[] members, List list, boolean useListPassedForMembers)
    throws Exception{
      for (int l = 0; (l < members.length); l++) {
        
        // Members that are neither public nor protected are dropped, even inside internal or
        // deprecated classes.
        if ((!members[l].isPublic()) && (!members[l].isProtected()))
          continue;
        
        Tag[] metags=members[l].tags(TAG_EXCLUDE);
        Tag[] mdtags=members[l].tags(TAG_DEPRECATED);

        // When true, the class's category overrides member tags, e.g. an @deprecated method in an
        // @exclude class is still internal.
        if (useListPassedForMembers){
          addMemberApis(members[l], list);        	 
        }
        else {
	        // Same precedence as for classes: @exclude or the private_ prefix first, then
	        // @deprecated, else public.
	        if ((metags.length > 0) || members[l].name().startsWith(PRIVATE_PREFIX)){
	          addMemberApis(members[l], internalApis);
	          continue;
	        }

	        if (mdtags.length > 0){
	          addMemberApis(members[l], deprecatedApis);
	          continue;
	        }

	        //if we reach here, then we just add it to the publicApis
	        addMemberApis(members[l], publicApis);
        }

      }
  }

  private static void addMemberApis(ProgramElementDoc member, List list)
    throws Exception{
    // Overloads with one name add the same string more than once, since only the qualified name is
    // stored.
    list.add(member.qualifiedName());
  }



   private static void writeToFile() throws Exception {
 	  
    // For example, fileIndex 3 writes classcompatibilityinspector-file-3.xml under outputDir, and
    // FileWriter replaces any existing file.
    String fileName = "classcompatibilityinspector-file-"+fileIndex+".xml";

 	File outfile=new File(outputDir, fileName);
 	
 	System.out.println("Writing to file: "+outfile);

  	FileWriter fw = new FileWriter(outfile);
  	PrintWriter pw = new PrintWriter(fw);

  	// Each list section holds one name per text line rather than child elements; CCIHandler reads
  	// these sections back from the text.
  	pw.println("<class-representation>");
  	//print class prefixes
  	pw.println("<class-prefixes>");
  	Iterator prefixIterator=prefixes.iterator();
  	while(prefixIterator.hasNext()){
  	  String s = (String)prefixIterator.next();
  	  pw.println(s);
  	}
  	pw.println("</class-prefixes>");

  	//print public apis
  	pw.println("<public-apis>");
  	Iterator publicApiIterator = publicApis.iterator();
  	while(publicApiIterator.hasNext()){
  	  String s = (String)publicApiIterator.next();
  	  pw.println(s);
  	}
  	pw.println("</public-apis>");


  	//print deprecated apis
  	pw.println("<deprecated-apis>");
  	Iterator deprecatedApiIterator = deprecatedApis.iterator();
  	while(deprecatedApiIterator.hasNext()){
  	  String s = (String)deprecatedApiIterator.next();
  	  pw.println(s);
  	}
  	pw.println("</deprecated-apis>");

  	//print internal apis
  	pw.println("<internal-apis>");
  	Iterator internalApiIterator = internalApis.iterator();
  	while(internalApiIterator.hasNext()){
  	  String s = (String)internalApiIterator.next();
  	  pw.println(s);
  	}
  	pw.println("</internal-apis>");

  	//write out class and interface structures
  	pw.println("<api-structures>");
  	Iterator structureIterator = structures.iterator();
  	while(structureIterator.hasNext()){
  	  String[] arr = (String[])structureIterator.next();

  	  // Class entries carry a superclass attribute, and interface entries a superinterfaces
  	  // attribute holding the comma-terminated list.
  	  if (arr[0].equals("class")){
  	    StringBuffer buf = new StringBuffer()
		.append("<class name=\"").append(arr[1]).append("\" ")
		.append("superclass=\"").append(arr[2]).append("\" ")
		.append("/>");
  	    pw.println(buf.toString());
  	  }else if (arr[0].equals("interface")){
  	    StringBuffer buf = new StringBuffer()
  	      .append("<interface name=\"").append(arr[1]).append("\" ")
  	      .append("superinterfaces=\"").append(arr[2]).append("\" ")
  	      .append("/>");

  	    pw.println(buf.toString());
  	  }

  	}
  	pw.println("</api-structures>");



  	pw.println("</class-representation>");

  	pw.flush();
  	fw.close();
  }

  /**
   * Reads one package name per line, trimming and skipping blank lines; names join the static set,
   * so repeated options accumulate.
   */
  private static void setPublicPackages(String ppfilename) throws Exception {
    FileReader fr = new FileReader(ppfilename);
    BufferedReader br = new BufferedReader(fr);

    String lineread = null;

    while ((lineread = br.readLine()) != null) {
      lineread = lineread.trim();

      if (lineread.length() > 0) {
        publicPackages.add(lineread);
      }
    }

    br.close();
  }

  /**
   * Each option arrives as {name, value}, as optionLength declares two tokens for these four.
   * Other names, such as javadoc's own, are ignored. A non-integer -fileindex throws
   * NumberFormatException.
   */
  public static String readOptions(String[][] options) throws Exception {
    System.out.println("in readOptions");

    for (int i = 0; i < options.length; ++i) {
      String[] opt = options[i];

      if (opt[0].equals("-fileindex")) {
        fileIndex = Integer.parseInt(opt[1].trim());

      }else if (opt[0].equals("-prefix")) {
        prefixes.add(opt[1]);


      }else if (opt[0].equals("-publicpackagelist")) {
        setPublicPackages(opt[1]);

      }else if (opt[0].equals("-outputdir")) {
        outputDir = opt[1];

      }
    }

	  return "done";
  }


  /**
   * The count includes the option name, so 2 means one argument; 0 marks an option this doclet
   * does not know.
   */
  public static int optionLength(String option) {

    if (option.equals("-fileindex")) {
      return 2;

    }
    if (option.equals("-prefix")) {
      return 2;
    }
    if (option.equals("-publicpackagelist")) {
      return 2;
    }
    if (option.equals("-outputdir")) {
      return 2;
    }

      return 0;
  }

  /**
   * Accepts every option set without checks.
   */
  public static boolean validOptions(String[][] options, DocErrorReporter reporter) {
	  return true;
  }


}
