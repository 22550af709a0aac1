/*
 * Loads the XML written by CCIDoclet and classifies referenced API names against it. The
 * constructor parses the stream with the inner SAX handler, which fills sorted name arrays and the
 * class and interface hierarchy maps that getRefs needs. For each reference under a known class
 * prefix, getAPIClassification looks up the name without its parameter list. Failing that, it
 * walks superclasses and superinterfaces. Public references are dropped and the rest go into a
 * CCIResults.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CCIHandler {

  private String[] classPrefixes;
  private String[] internalApis;
  private String[] publicApis;
  private String[] deprecatedApis;

  /**
   * Codes returned by getAPIClassification; UNKNOWN marks a member with no direct match whose
   * class hierarchy gave no answer.
   */
  private static int INTERNAL_API = 1;
  private static int PUBLIC_API = 2;
  private static int DEPRECATED_API = 3;
  private static int UNAVAILABLE_API = 4;
  private static int UNKNOWN_CLASSIFICATION_API = 5;

  // key: class, values: superclass
  private Map classesMap = new HashMap();

  //key: interface, values: superinterfaces
  private Map interfacesMap = new HashMap();

  /**
   * Compiled in endDocument, one per prefix, in the sorted order of classPrefixes.
   */
  private Pattern[] classPrefixesPatterns;

  //----------------------------------------------------------------------------
  public CCIHandler(InputStream is) throws Exception{

    CCIXMLParser parsehdlr = new CCIXMLParser();
    SAXParserFactory fact = SAXParserFactory.newInstance();
    // External general and parameter entities are switched off, so the parser does not load entity
    // content from outside the stream.
    fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
    fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser sp = fact.newSAXParser();

    // The fields are set during this call through the handler's callbacks; endDocument runs last
    // and builds the arrays.
    sp.parse(is, parsehdlr);

  }

  //----------------------------------------------------------------------------
  public String[] getClassPrefixes(){
    return classPrefixes;
  }

  //----------------------------------------------------------------------------
  public CCIResults getRefs(String[] refApis){

   CCIResults results = new CCIResults();

   for (int i = 0; i < refApis.length; i++) {

    // References outside every class prefix are skipped and never appear in the results.
    if (matchesAPrefix(refApis[i])){

      int rtnval = getAPIClassification(refApis[i]);
      if (rtnval == PUBLIC_API){
        continue;

      }else if (rtnval == INTERNAL_API){
        results.addInternalApi(refApis[i]);

      }else if (rtnval == DEPRECATED_API){
        results.addDeprecatedApi(refApis[i]);

      }else if (rtnval == UNAVAILABLE_API){
        results.addUnavailableApi(refApis[i]);
      }else{
        // Unknown classifications are logged and then reported as unavailable, like names that
        // match nothing.
        CCIUtils.say("CIHandler getRefs adding unknown_classification_api for: "+
          refApis[i]);

        results.addUnavailableApi(refApis[i]);

      }
    }

   }

   return results;
  }

  //----------------------------------------------------------------------------
  private int getAPIClassification(String refapi){

    int loc = 0;

    // Lookups ignore arguments: "a.B.m(int)" is searched as "a.B.m", matching how CCIDoclet stores
    // members. binarySearch works because endDocument sorted each array.
    String refapiNoArgs = getSubstringTo(refapi, "(");
    loc = Arrays.binarySearch( publicApis, refapiNoArgs);
    if (loc >= 0){
      return PUBLIC_API;
    }

    loc = Arrays.binarySearch(internalApis, refapiNoArgs);
    if (loc >= 0){
      return INTERNAL_API;
    }

    loc = Arrays.binarySearch(deprecatedApis, refapiNoArgs);

    if (loc >= 0){
      return DEPRECATED_API;
    }


    int indexOfBracket = refapi.indexOf('(');

    // A name with no '(' has no member part to resolve through the hierarchy, so an unmatched one
    // is unavailable.
    if (indexOfBracket == -1)
      return UNAVAILABLE_API;

    // For "a.B.m(int)", the last dot before '(' splits off classname "a.B" and membername "m".
    int indexOfDotAfterClassname = refapi.lastIndexOf('.', indexOfBracket);

    String classname = refapi.substring(0, indexOfDotAfterClassname);
    String membername = refapi.substring(indexOfDotAfterClassname+1, indexOfBracket);

    // A constructor names the class's simple name as its member, e.g. "a.B.B()", so it takes the
    // class's own classification.
    if (classname.substring(classname.lastIndexOf('.')+1).equals(membername)){
      //this is a constructor, not a method
      //we should use the classname to look up whether publicapi or not

      return getAPIClassification(classname);

    }


    // For an inherited member, it retries the same member and arguments on the superclass. It
    // recurses up the chain and returns whatever the superclass lookup yields.
    String superClassname = (String)classesMap.get(classname);

    if (superClassname != null){

      return getAPIClassification(superClassname+"."+membername+refapi.substring(indexOfBracket));
    }

    // Each superinterface is tried in order, and the first answer other than unavailable or
    // unknown wins; otherwise the result is unknown.
    String[] superinterfaces = (String[])interfacesMap.get(classname);
    if (superinterfaces != null){

      for(int i = 0; i < superinterfaces.length; i++){

        int rtnval = getAPIClassification(superinterfaces[i]+"."+membername+refapi.substring(indexOfBracket));

        if (rtnval != UNAVAILABLE_API && rtnval != UNKNOWN_CLASSIFICATION_API){
          return rtnval;
        }
      }

    }

    return UNKNOWN_CLASSIFICATION_API;
  }

  //----------------------------------------------------------------------------
  private boolean matchesAPrefix(String s){
    boolean matched = false;


    // A plain startsWith test against the raw prefix strings, e.g. prefix "weblogic." accepts
    // "weblogic.x.Y.m()".
    for (int i = 0; i < classPrefixes.length; i++) {

      if (s.startsWith(classPrefixes[i])){
        matched = true;
        break;
      }
    }

    return matched;
  }

  //----------------------------------------------------------------------------
  private String getSubstringTo(String s, String upto){
    // Returns the trimmed text before the first occurrence of upto, or the whole string trimmed
    // when upto is absent.
    int i = s.indexOf(upto);

    if (i >= 0){
      s=s.substring(0, i);
    }

    return s.trim();
  }

  public String toString(){
    return "classPrefixes: "+classPrefixes.length
      +" internalApis: "+internalApis.length
      +" deprecatedApis: "+deprecatedApis.length
      +" publicApis: "+publicApis.length;
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------

  private class CCIXMLParser extends DefaultHandler{
    private int IN_API_STRUCTURE = 0;
    private int IN_INTERNAL_APIS = 1;
    private int IN_DEPRECATED_APIS = 2;
    private int IN_PUBLIC_APIS = 3;
    private int IN_CLASS_PREFIXES = 4;

    private List classPrefixesList = new ArrayList();
    private List internalApisList = new ArrayList();
    private List publicApisList = new ArrayList();
    private List deprecatedApisList = new ArrayList();

    private StringBuffer buf = new StringBuffer(8196);

    //var will let us know what we are currently populating
    private int state = -1;

    //----------------------------------------------------------------------------
    public void startDocument() throws SAXException{

    }

    //----------------------------------------------------------------------------
    public void endDocument() throws SAXException{
      // Parsing is over, so the buffer is released; the lists become arrays, and they must be
      // sorted for the binary searches in getAPIClassification.
      buf = null;

      //populate the classPrefixes, etc
      classPrefixes = (String[])classPrefixesList.toArray(new String[0]);
      internalApis = (String[])internalApisList.toArray(new String[0]);
      publicApis = (String[])publicApisList.toArray(new String[0]);
      deprecatedApis = (String[])deprecatedApisList.toArray(new String[0]);

      Arrays.sort(classPrefixes);
      Arrays.sort(internalApis);
      Arrays.sort(publicApis);
      Arrays.sort(deprecatedApis);

      classPrefixesPatterns = new Pattern[classPrefixes.length];

      for (int i = 0; i < classPrefixes.length; i++) {
        // DOTALL lets '.' in a prefix match any character, line terminators included.
        classPrefixesPatterns[i] = Pattern.compile(classPrefixes[i], Pattern.DOTALL);
      }


    }

    //----------------------------------------------------------------------------
    public void startElement(String uri, String localName,
      String qName, Attributes attributes) throws SAXException{
      if ( "class-prefixes".equals(qName)){
        state = IN_CLASS_PREFIXES;

      }else if ("public-apis".equals(qName)){
        state = IN_PUBLIC_APIS;

      }else if ("deprecated-apis".equals(qName)){
        state = IN_DEPRECATED_APIS;

      }else if ("internal-apis".equals(qName)){
        state = IN_INTERNAL_APIS;

      }else if ("api-structures".equals(qName)){
        state = IN_API_STRUCTURE;

      }else if ("class".equals(qName)){
        // Each class maps to its superclass name, which is empty when the doclet found none; a
        // repeated name keeps the last entry.
        classesMap.put(attributes.getValue("name"), attributes.getValue("superclass"));

      }else if ("interface".equals(qName)){
        //stick it in a string list.
        ArrayList list = new ArrayList();

        // Splitting on spaces and commas means the doclet's trailing comma yields no empty token,
        // e.g. "B,C," gives {B, C}.
        StringTokenizer stz = new StringTokenizer(attributes.getValue("superinterfaces"), " ,");

        while(stz.hasMoreTokens()){
          list.add(stz.nextToken());
        }


        interfacesMap.put(attributes.getValue("name"), list.toArray(new String[0]));
      }

      // A fresh buffer at every start tag means that, at a list section's end tag, buf holds only
      // that section's text.
      buf = new StringBuffer(8196);
    }

    //----------------------------------------------------------------------------
    public void endElement(String uri, String localName,
      String qName) throws SAXException{

      // Only the four list sections use the collected text; the end tags of other elements ignore
      // it.
      String value = buf.toString();

      if ( "class-prefixes".equals(qName)){
        CCIUtils.tokenizeIntoList(value, classPrefixesList);

      }else if ("public-apis".equals(qName)){
        CCIUtils.tokenizeIntoList(value, publicApisList);

      }else if ("deprecated-apis".equals(qName)){
        CCIUtils.tokenizeIntoList(value, deprecatedApisList);

      }else if ("internal-apis".equals(qName)){
        CCIUtils.tokenizeIntoList(value, internalApisList);

      }
    }

    //----------------------------------------------------------------------------
    public void characters(char[] ch, int start,
      int length)
      throws SAXException{

      // SAX may deliver one text node in several chunks, so chunks are appended rather than
      // assigned.
      buf.append(ch, start, length);
    }
  }
}
