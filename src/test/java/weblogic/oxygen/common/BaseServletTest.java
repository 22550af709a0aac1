/*
 * Checks how BaseServlet passes requests and init on to its hooks, through a subclass that counts
 * requests and rethrows a chosen Throwable. doGet, doPost and init are called directly with a null
 * request and response.
 */
package weblogic.oxygen.common;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

public class BaseServletTest extends TestCase {

  /** Throws what it is given, from handleRequest and from doInit; counts the requests. */
  static class Servlet extends BaseServlet {
    Throwable failure;
    int requests;

    protected void doInit() throws Throwable {
      if (failure != null) throw failure;
    }

    protected void handleRequest(HttpServletRequest req, HttpServletResponse res) throws Throwable {
      requests++;
      if (failure != null) throw failure;
    }
  }

  public void testGetAndPostReachHandleRequest() throws Exception {
    Servlet s = new Servlet();
    // init succeeds here because failure is still null.
    s.init();
    s.doGet(null, null);
    s.doPost(null, null);
    assertEquals(2, s.requests);
  }

  public void testFailuresPassOrBecomeServletExceptions() throws Exception {
    Servlet s = new Servlet();
    Throwable[] failures = {new IOException(), new ServletException(), new IllegalStateException()};
    for (int i = 0; i < failures.length; i++) {
      s.failure = failures[i];
      try {
        s.doPost(null, null);
        fail();
      } catch (Exception e) {
        // IOException (i=0) and ServletException (i=1) reach the caller unchanged;
        // IllegalStateException (i=2) comes back as the root cause of a ServletException.
        assertSame(failures[i], i < 2 ? e : ((ServletException) e).getRootCause());
      }
      // init has no IOException to pass on, so only a ServletException passes as it is.
      try {
        s.init();
        fail();
      } catch (ServletException e) {
        assertSame(failures[i], i == 1 ? e : e.getRootCause());
      }
    }
  }
}
