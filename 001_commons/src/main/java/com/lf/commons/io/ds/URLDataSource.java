package com.lf.commons.io.ds;

import com.lf.commons.io.DataSourceUnit;
import com.lf.vfslib.net.VFSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Date;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;

/**
 * A data source on a file of a network file system.
 */
public class URLDataSource extends DataSourceUnit {
  private final FileObject url;

  /**
   * @param mimeType the content type, or null to guess it from the file name
   * @param url the file
   * @param encoding the text encoding, or null for the default
   * @param action the open command (one of the ACTION_ constants)
   */
  public URLDataSource(String mimeType, FileObject url, String encoding, int action) {
    this.url = url;
    name = url.getName().getBaseName();
    // The shown path leaves out any credentials of the URI.
    path = VFSUtils.getDisplayURIWithoutCredentials(url, null);
    // -1 where the length can't be read.
    size = VFSUtils.getLength(url, -1L);
    String guessed = mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(name);
    if (guessed != null) type = guessed;
    this.encoding = encoding;
    this.action = action;
  }

  public FileObject getURL() {
    return url;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return url.getContent().getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return url.getContent().getOutputStream();
  }

  @Override
  public void finish(OutputStream out) throws IOException {
    // Closed before refresh, so the new length is read rather than the cached one.
    out.close();
    url.refresh();
    size = VFSUtils.getLength(url, -1L);
    // The date is the local time of the write, not the server's modification time.
    date = new Date();
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public String getDisplayName() {
    return path;
  }

  @Override
  public boolean canReload() {
    return true;
  }
}
