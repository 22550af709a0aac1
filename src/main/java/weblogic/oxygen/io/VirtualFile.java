/*
 * File abstraction whose instances may also come from an archive, as isFromArchive reports. Reads,
 * writes, listing and child lookup go through calls that can throw IOException. Instances are
 * Comparable, and list narrows the children through a VirtualFileFilter.
 */
package weblogic.oxygen.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface VirtualFile extends Comparable {


  File getFile();

  String getName();


  boolean exists() throws IOException;

  long lastModified() throws IOException;

  long size() throws IOException;
  

  InputStream getInputStream() throws IOException;


  VirtualFile getParent() throws IOException;


  void mkdirs() throws IOException;


  OutputStream getOutputStream() throws IOException;


  boolean delete() throws IOException;


  boolean isDirectory() throws IOException;

  VirtualFile[] list(VirtualFileFilter filter) throws IOException;

  VirtualFile[] listAll() throws IOException;

  VirtualFile getChild(String name) throws IOException;

  String getPath();


  boolean isFromArchive() throws IOException;


  void close() throws IOException;
}
