package com.lf.commons.io;

import com.lf.commons.cache.CacheEntry;
import com.lf.commons.util.ObjectCache;
import com.lf.commons.util.cache.CachePolicy;
import com.lf.vfslib.net.VFSURI;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.vfs2.FileObject;

/**
 * The default FileInfoProvider implementation for the active Windows, Linux or OSX system, featuring a caching mechanism that
 * will load file information only once for each unique host and path.
 */
public class SystemFileInfoProvider extends ObjectCache implements FileInfoProvider {

  //#region -- Members and Constants --

  /** The singleton instance. */
  protected static SystemFileInfoProvider instance = null;

  /** An optional directory where temporary files are created if the requested source is an unknown {@link VFSURI} object. */
  protected File tempDirectory = null;

  /** Whether the caching should be enabled (enabled by default). */
  protected boolean cacheEnabled = true;

  //#endregion

  //#region -- Public Class Methods --

  /**
   * Returns the system-wide instance of the {@link SystemFileInfoProvider} class.
   * This is the default instance to perform look-ups of the operating system.
   */
  public static SystemFileInfoProvider getInstance() {
    // Lazy creation is not synchronized, so concurrent first calls may create separate instances.
    if (instance == null) {
      instance = new SystemFileInfoProvider();
    }
    return instance;
  }

  //#endregion

  //#region -- Public Properties --

  /**
   * Sets a temporary directory where temporary files are created if the requested source is an unknown reference.
   *
   * @param directory The path to the temporary directory (must exist; default: null).
   */
  public void setTempDirectory(File directory) {
    // Passing null throws a NullPointerException before the check.
    if (!directory.exists() || !directory.isDirectory() || !directory.canWrite()) throw new IllegalArgumentException("Given directory is invalid");
    tempDirectory = directory;
  }

  /**
   * Returns the current temporary directory.
   *
   * @see {@link File}
   */
  public File getTempDirectory() {
    return tempDirectory;
  }

  /** Enables or disables the cache layer. If the cache is disabled, then any previously cached look-ups will be destroyed. */
  public void setCacheEnabled(boolean enabled) {
    // Cached entries are dropped only on a change from enabled to disabled.
    if (cacheEnabled && !enabled) super.clearCache();
    cacheEnabled = enabled;
  }

  //#endregion

  //#region -- FileInfoProvider (Cached) --

  /** {@inheritDoc} */
  @Override
  public Object fetchFileInfo(Object key) {
    Object result = null;
    CacheEntry e = null;
    // Find cached info block.
    if (cacheEnabled) e = (CacheEntry)super.cache.get(key);
    // A hit refreshes the access statistics that the cache policy uses.
    if ((e != null) && (e.value != null)) {
      e.lastAccess = new java.util.Date();
      e.accessCount++;
      return e.value;
    }
    // The source object needs to be a valid file. If not, then create
    // a temporary file that can be removed after information has been collected.
    File file = null, temp = null;
    try {
      File f = new File(String.valueOf(key));
      if (f.exists()) {
        file = f; // Proceed with valid file.
      } else {
        temp = createTempFile(new VFSURI(String.valueOf(key)));
        // If no temp directory is set, file becomes null and the look-ups below fail into the
        // catch block, returning null.
        file = temp;
      }
      // Generate properties.
      Hashtable prop = new Hashtable(0);
      String s = FileSystemView.getFileSystemView().getSystemDisplayName(file);
      if (s != null) {
        prop.put(DISPLAY_NAME_KEY, s);
      }
      s = FileSystemView.getFileSystemView().getSystemTypeDescription(file);
      if (s != null) {
        prop.put(TYPE_DESCRIPTION_KEY, s);
      }
      Icon i = null;
      try {
        // The icon is fetched only for existing files, and a failure leaves the icon out instead
        // of dropping the whole result.
        if (file.exists()) {
          i = FileSystemView.getFileSystemView().getSystemIcon(file);
        }
      }
      catch (Exception ex) { /* Proceed, but keep icon null. */ }
      if (i != null) {
        prop.put(ICON_KEY, i);
      }
      // Remove temporary file.
      if (temp != null && (temp.delete() == false)) temp.deleteOnExit();
      // Skip caching?
      if (!cacheEnabled) return prop;
      // Store properties in map. Access date is set after the information is retrieved.
      String s2 = prop.getClass().getName();
      // Each entry gets a CachePolicy of 10 and is keyed by the original key, so later calls with
      // the same key never touch the file system.
      e = new CacheEntry(null, key, s2, new CachePolicy(10), null, 0, 0);
      e.value = prop;
      super.cache.put(key, e);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      if (e != null) e.value = null;
    }
    // Access stats are set only after a successful fill; a failed look-up returns null and stores
    // nothing.
    if (e != null && e.value != null) {
      e.lastAccess = new java.util.Date();
      e.accessCount = 1;
      result = e.value;
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isCacheable(Object o) {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public void release(Object o) { }

  //#endregion

  //#region -- Other Methods --

  /**
   * Creates an empty temporary file named after the given source. The new file is placed in the
   * temporary directory, which must be defined prior to calling this method.
   *
   * @param object The {@link File}, {@link FileObject} or {@link VFSURI} object.
   */
  protected File createTempFile(Object object) {
    if (tempDirectory == null) return null;
    try {
      String name;
      if (object instanceof File) {
        name = ((File)object).getName();
      } else if (object instanceof FileObject) {
        name = ((FileObject)object).getName().getBaseName();
      } else {
        VFSURI u = (VFSURI)object;
        name = new File(u.getPath()).getName();
      }
      // The name keeps only the last path segment.
      File file = new File(tempDirectory.toString() + File.separator + name);
      // An existing file with that name is never used, so no file is returned in that case.
      boolean ok = file.createNewFile();
      if (ok) return file;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  //#endregion

  //#region -- FileInfoProvider --

  /** {@inheritDoc} */
  @Override
  public String getDisplayName(Object key) {
    String s = null;
    try {
      // A failed look-up yields a null map; the resulting exception is swallowed and null is
      // returned.
      s = (String)getFileInfo(key).get(DISPLAY_NAME_KEY);
    }
    catch (Exception ex) { }
    return s;
  }

  /** {@inheritDoc} */
  @Override
  public String getTypeDescription(Object key) {
    String s = null;
    try {
      s = (String)getFileInfo(key).get(TYPE_DESCRIPTION_KEY);
    }
    catch (Exception ex) { }
    return s;
  }

  /** {@inheritDoc} */
  @Override
  public Icon getIcon(Object key) {
    Icon i = null;
    try {
      i = (Icon)getFileInfo(key).get(ICON_KEY);
    }
    catch (Exception ex) { }
    return i;
  }

  /** {@inheritDoc} */
  @Override
  public Hashtable getFileInfo(Object key) {
    // Keys are turned into strings so a VFSURI and its string form share one cache entry.
    return (Hashtable)fetchFileInfo(String.valueOf(key));
  }

  //#endregion

}
