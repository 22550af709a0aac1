/*
 * Root of the interface chain; declares run.
 */
package api.pub;

public interface Root {
  void run();
}
