/*
 * Predicate taken by VirtualFile.list; accept decides for each VirtualFile whether it is kept.
 */
package weblogic.oxygen.io;

public interface VirtualFileFilter {

  boolean accept(VirtualFile vf);
}
