/*
 * Middle of the interface chain Top, Middle, Root.
 */
package api.pub;

public interface Middle extends Root {}
