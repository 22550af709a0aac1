/*
 * Top of the interface chain, inheriting run from Root.
 */
package api.pub;

public interface Top extends Middle {}
