package com.lf.commons.io;

import java.util.Hashtable;

import javax.swing.Icon;

/**
 * A loose interface that allows retrieving system file information based on the client-specific configuration.
 */
public interface FileInfoProvider {

  /** The key for looking-up the display name of a file. */
  public static final String DISPLAY_NAME_KEY     = "KEY_DISPLAY_NAME";
  /** The key for looking-up the type description of a file. */
  public static final String TYPE_DESCRIPTION_KEY = "KEY_TYPE_DESCRIPTION";
  /** The key for looking-up the icon of a file. */
  public static final String ICON_KEY             = "KEY_ICON";

  /**
   * Returns the (native) display name of a file or directory.
   *
   * @param key Either the absolute file path or a {@link com.lf.vfslib.net.VFSURI VFSURI} object.
   *
   * @return Returns the display name or null if the operation could not complete successfully.
   */
  public abstract String getDisplayName(Object key);

  /**
   * Returns the (native) type description of a file or directory.
   *
   * @param key Either the absolute file path or a {@link com.lf.vfslib.net.VFSURI VFSURI} object.
   *
   * @return Returns the type description or null if the operation could not complete successfully.
   */
  public abstract String getTypeDescription(Object key);

  /**
   * Returns the (native) icon of a file or directory.
   *
   * @param key Either the absolute file path or a {@link com.lf.vfslib.net.VFSURI VFSURI} object.
   *
   * @return Returns the icon or null if the operation could not complete successfully.
   */
  public abstract Icon getIcon(Object key);

  /**
   * Returns all available file information available (files or directories).
   *
   * @param key Either the absolute file path or a {@link com.lf.vfslib.net.VFSURI VFSURI} object.
   *
   * @return Returns the file information collated in a {@link Hashtable} or null if the operation could not complete successfully.
   */
  public abstract Hashtable getFileInfo(Object key);

}
