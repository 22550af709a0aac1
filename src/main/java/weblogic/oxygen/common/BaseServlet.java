/*
 * Base for servlets that send both GET and POST to one abstract handleRequest and that run a
 * subclass hook during init. A ServletException from either path passes through unchanged. An
 * IOException from a request is printed and rethrown as is. Any other Throwable is printed and
 * wrapped in a ServletException.
 */
package weblogic.oxygen.common;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseServlet extends HttpServlet {


  public void init() throws ServletException {
    super.init();


    try {
      // super.init() runs first, so the config-backed state is ready before the hook. A failing
      // hook surfaces as a ServletException, which tells the container the servlet could not be
      // put in service.
      doInit();
    } catch (ServletException sexc) {
      throw sexc;

    } catch(Throwable exc) {
      exc.printStackTrace();
      throw new ServletException(exc);
    }

  }

  /**
   * Empty by default, so subclasses override it only when they need setup; it may throw any
   * Throwable because init wraps it.
   */
  protected void doInit() throws Throwable {
  }

  //----------------------------------------------------------------------------

  protected void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

    // GET and POST share one handling path; a subclass that must tell them apart has to check
    // req.getMethod() itself.
    doGetOrPostService(req, res);
  }

  //----------------------------------------------------------------------------

  protected void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException  {

    doGetOrPostService(req, res);
  }


  //----------------------------------------------------------------------------

  protected void doGetOrPostService(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

    try {
      handleRequest(req, res);
      
    } catch (ServletException se) {
      throw se;

    } catch(IOException ioe) {
      ioe.printStackTrace();
      throw ioe;

    } catch (Throwable exc) {
      exc.printStackTrace();
      throw new ServletException(exc);
    }

  }

  //----------------------------------------------------------------------------

  protected abstract void handleRequest(HttpServletRequest req, HttpServletResponse res) throws Throwable;
}
