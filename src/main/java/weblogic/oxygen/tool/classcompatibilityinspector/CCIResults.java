/*
 * Five separate lists, each with an add method that appends and a getter that copies the list into
 * a new String array, so a caller such as CCITool.inspect can fill one instance for each inspected
 * item and later readers cannot change what is stored. Nothing checks for null or repeated
 * entries.
 */
package weblogic.oxygen.tool.classcompatibilityinspector;

import java.util.ArrayList;
import java.util.List;

/**
 * The findings of one inspected class or descriptor, each list kept in the order added. Every
 * getter returns an array, empty when nothing was added.
 */
public class CCIResults {

  /**
   * These raw lists only ever receive Strings through the add methods, which the String[] casts in
   * the getters depend on.
   */
  private List internalApis = new ArrayList();
  private List deprecatedApis = new ArrayList();
  private List unavailableApis = new ArrayList();
  private List deprecatedDDElements = new ArrayList();
  private List errors = new ArrayList();

  public void addInternalApi(String api){
    internalApis.add(api);
  }

  public String[] getInternalApis(){
    return (String[])internalApis.toArray(new String[0]);
  }

  public void addDeprecatedApi(String api){
    deprecatedApis.add(api);
  }

  public String[] getDeprecatedApis(){
    return (String[])deprecatedApis.toArray(new String[0]);
  }

  public void addUnavailableApi(String api){
    unavailableApis.add(api);
  }

  public String[] getUnavailableApis(){
    return (String[])unavailableApis.toArray(new String[0]);
  }

  public void addDeprecatedDDElement(String element){
    deprecatedDDElements.add(element);
  }

  public String[] getDeprecatedDDElements(){
    return (String[])deprecatedDDElements.toArray(new String[0]);
  }

  public void addError(String error){
    errors.add(error);
  }

  public String[] getErrors(){
    return (String[])errors.toArray(new String[0]);
  }
}
