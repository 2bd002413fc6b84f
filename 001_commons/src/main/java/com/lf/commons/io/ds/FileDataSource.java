package com.lf.commons.io.ds;

import com.lf.commons.io.DataSourceUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * A data source on a local file.
 */
public class FileDataSource extends DataSourceUnit {
  private final File file;

  /**
   * @param mimeType the content type, or null to guess it from the file name
   * @param file the file
   * @param action the open command (one of the ACTION_ constants)
   */
  public FileDataSource(String mimeType, File file, int action) {
    this.file = file;
    name = file.getName();
    path = file.getAbsolutePath();
    // A missing file gives length 0 and a date of 0 ms, the epoch.
    size = file.length();
    date = new Date(file.lastModified());
    String guessed = mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(name);
    // With no given type and no guess, the type keeps the superclass's value.
    if (guessed != null) type = guessed;
    this.action = action;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return new FileInputStream(file);
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    // Opening truncates the file, so its old content is gone even if nothing is written.
    return new FileOutputStream(file);
  }

  @Override
  public void finish(OutputStream out) throws IOException {
    // Closed before the length is read, so every buffered byte is counted.
    out.close();
    size = file.length();
    date = new Date(file.lastModified());
  }

  @Override
  public Icon getIcon() {
    return FileSystemView.getFileSystemView().getSystemIcon(file);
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
