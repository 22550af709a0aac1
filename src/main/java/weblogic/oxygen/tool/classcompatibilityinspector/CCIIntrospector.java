package weblogic.oxygen.tool.classcompatibilityinspector;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weblogic.oxygen.classreader.ClassFile;
import weblogic.oxygen.classreader.Member;
import weblogic.oxygen.classreader.ParseListener;

/**
 * Reads one class file and lists its member references whose owning class passes the include and
 * exclude patterns.
 */
public class CCIIntrospector {

  /**
   * @param is The InputStream containing the bytecode for the class
   * you want to introspect
   * @param matchOneOf Each of the arguments in this array is taken
   * as a regex; a referenced class whose name (with '/' and '$'
   * replaced by '.') matches one of these is included in the result.
   * @param matchNoneOf Each of the arguments in this array is taken
   * as a regex; a referenced class whose name matches one of these
   * is left out of the result.
   * @return The API descriptions of the matching references.
   */
  public static String[] introspectClassAndGetReferencedAPIs(InputStream is,
    String[] matchOneOf, String[] matchNoneOf) throws Exception {
    Collector collector=new Collector(matchOneOf, matchNoneOf);
    new ClassFile().parse(new DataInputStream(is), collector);
    // Duplicate references are not removed.
    Collection m = collector.matches;
    return (String[]) m.toArray(new String[m.size()]);
  }


  public static void main(String[] args) throws Exception {
    // Demo: introspects this class, using the arguments as include patterns.
    System.out.println(CCIIntrospector.class.getClassLoader());
    InputStream in =
      CCIIntrospector.class.getResourceAsStream("CCIIntrospector.class");
    String[] result = introspectClassAndGetReferencedAPIs(in, args, new String[]{});
    System.out.println(Arrays.asList(result));
  }

  static class Collector implements ParseListener {
    Pattern []pMatchOneOf=null;
    Pattern []pMatchNoneOf=null;
    ArrayList matches = new ArrayList();

    Collector(String[] matchOneOf, String[] matchNoneOf) {
      pMatchOneOf=new Pattern[matchOneOf.length];
      pMatchNoneOf=new Pattern[matchNoneOf.length];
      for (int i=0; i < pMatchOneOf.length; i++)
        pMatchOneOf[i] = Pattern.compile(matchOneOf[i]);
      for (int i=0; i < pMatchNoneOf.length; i++)
        pMatchNoneOf[i] = Pattern.compile(matchNoneOf[i]);
    }

    /**
     * Declarations in the parsed class itself are ignored; only references are collected.
     */
    public void className(String n, int access) { }
    public void fieldName(String n, int access, String type) { }
    public void methodName(String n, int access, String type) { }
    public void ref(String classN, String member, String type) {
      if (match(classN))
        matches.add(new Member(classN, member, type).asApiDoc());
    }
    private boolean match(String c) {
      // e.g. "a/b/C$D" becomes "a.b.C.D" before matching.
      c = c.replace('/', '.').replace('$', '.');
      // Exclusions are checked first, so a name matching both sets is left out. Patterns must
      // match the whole name, and with no include patterns nothing is collected.
      for (int i=0; i<pMatchNoneOf.length; i++) {
        Matcher m = pMatchNoneOf[i].matcher(c);
        if (m.matches()) return false;
      }
      for (int i=0; i<pMatchOneOf.length; i++) {
        Matcher m = pMatchOneOf[i].matcher(c);
        if (m.matches()) return true;
      }
      return false;
    }
  }
}
