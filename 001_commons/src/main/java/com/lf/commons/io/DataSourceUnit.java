package com.lf.commons.io;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ItemMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.activation.DataSource;
import javax.swing.Icon;

/**
 * A generic data source that closely resembles the "Javabean Activation Framework" data source interface.
 * The main difference is that the {@code name} property (akin to the filename) is encapsulated and a new {@code action} property
 * added which contains the open command, e.g. "FILE_OPEN", "FILE_HEXEDIT" etc.
 * 
 * @see com.lf.commons.unit.UnitRegistry
 */
public abstract class DataSourceUnit implements DataSource {

  // Available open actions:
  public static final int ACTION_UNKNOWN        = -1;
  /**
   * Values 1 to 3 are local file actions and 10 to 12 their network counterparts; getDisplayAction
   * maps each to a localized label.
   */
  public static final int ACTION_FILE_OPEN      = 1;
  public static final int ACTION_FILE_EDIT      = 2;
  public static final int ACTION_FILE_HEXEDIT   = 3;
  public static final int ACTION_URL_OPEN       = 10;
  public static final int ACTION_URL_EDIT       = 11;
  public static final int ACTION_URL_HEXEDIT    = 12;

  protected String name       = null;
  protected String path       = null;
  /**
   * -1 means the size is not known.
   */
  protected long size         = -1L;
  protected java.util.Date date = null;
  /**
   * Content type defaults to generic binary until a subclass or configureUnit sets it.
   */
  protected String type       = "application/octet-stream";
  protected String encoding   = null;
  protected int action        = ACTION_UNKNOWN;
  protected ItemMap formatProps = null;

  /**
   * Default constructor.
   */
  @I18nBundle({
        // These keys must match those looked up in getDisplayAction.
        @I18nEntry(key = "FILE_OPEN", text = "File Open"),
        @I18nEntry(key = "FILE_EDIT", text = "File Edit"),
        @I18nEntry(key = "FILE_HEXEDIT", text = "File Hexedit"),
        @I18nEntry(key = "URL_OPEN", text = "Network Open"),
        @I18nEntry(key = "URL_EDIT", text = "Network Edit"),
        @I18nEntry(key = "URL_HEXEDIT", text = "Network Hexedit")
  })
  public DataSourceUnit() {
    super();
  }

  /**
   * Finalizes the data source unit (should not be called explicitly).
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Clearing the property map releases its entries even if the map object is still shared
    // through getFormatProperties.
    if (formatProps != null) formatProps.clear();
  }

  /**
   * Returns the data source's name property.
   *
   * @return Returns the name (normally the filename).
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Returns the absolute path of the data source (includes protocol).
   *
   * @return Returns the absolute path.
   */
  public String getPath() {
    return path;
  }

  /**
   * The filesize of this data source, in bytes.
   */
  public long getSize() {
    return size;
  }

  /**
   * The last modification date of this data source.
   */
  public java.util.Date getDate() {
    return date;
  }

  /**
   * Returns the content type (mime type) of the unit.
   */
  @Override
  public String getContentType() {
    return type;
  }

  /**
   * Returns the preferred encoding of the unit.
   */
  public String getEncoding() {
    return encoding;
  }

  /**
   * Returns the command associated with this data source unit.
   */
  public int getAction() {
    return action;
  }

  /**
   * Returns the displayable name of the command associated with this data source unit.
   *
   * @param unknown The value to be returned if no action is defined (usually an empty string).
   */
  public String getDisplayAction(String unknown) {
    // Any value outside the six defined actions, including ACTION_UNKNOWN, returns the caller's
    // fallback.
    if (action == ACTION_FILE_OPEN) {
      return Localizer.getString(DataSourceUnit.class, "FILE_OPEN");
    }
    else if (action == ACTION_FILE_EDIT) {
      return Localizer.getString(DataSourceUnit.class, "FILE_EDIT");
    }
    else if (action == ACTION_FILE_HEXEDIT) {
      return Localizer.getString(DataSourceUnit.class, "FILE_HEXEDIT");
    }
    else if (action == ACTION_URL_OPEN) {
      return Localizer.getString(DataSourceUnit.class, "URL_OPEN");
    }
    else if (action == ACTION_URL_EDIT) {
      return Localizer.getString(DataSourceUnit.class, "URL_EDIT");
    }
    else if (action == ACTION_URL_HEXEDIT) {
      return Localizer.getString(DataSourceUnit.class, "URL_HEXEDIT");
    }
    else return unknown;
  }

  /**
   * Sets the name of this data source.
   *
   * @param name The (file) name.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the absolute path of the data source.
   *
   * @param path The absolute path (with protocol).
   */
  public void setPath(String path) {
    this.path = path;
  }

  /**
   * Sets the size of the data source.
   *
   * @param size The filesize in bytes.
   */
  public void setSize(long size) {
    this.size = size;
  }

  /**
   * Sets the modification date of the data source.
   *
   * @param date The last modification date.
   */
  public void setDate(java.util.Date date) {
    this.date = date;
  }

  /**
   * Sets the content type (mime type) of the unit.
   */
  public void setContentType(String type) {
    this.type = type;
  }

  /**
   * Specifically sets the encoding for this unit.
   */
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  /**
   * Sets the command identifier associated with this data source.
   */
  public void setAction(int cmd) {
    this.action = cmd;
  }

  /**
   * Returns a stream that can be read from to get the contents of this data object.
   */
  @Override
  public abstract InputStream getInputStream() throws IOException;

  /**
   * Returns a stream that can be written to to update the contents of this data object.
   */
  @Override
  public abstract OutputStream getOutputStream() throws IOException;

  /**
   * Performs any necessary tasks after you're finished with the output stream. This method should be called after your
   * finished with the stream that was returned by calling getOutputStream(). For some implementations, this might do nothing.
   *
   * @param in The {@link OutputStream} that was retrieved by calling getOutputStream().
   */
  public abstract void finish(OutputStream in) throws IOException;

  /**
   * Sets a format property.
   *
   * @param key The name of the format property.
   * @param value The property value to be associated with the key.
   *
   * @see {@link ItemMap}
   */
  protected synchronized void setFormatProperty(String key, String value) {
    // The map is created lazily with minimal capacity, since most units carry few or no format
    // properties.
    if (formatProps == null) formatProps = new ItemMap(1);
    // A null value is stored as the string "null", so after a store and reload it cannot be told
    // apart from a real "null" text.
    formatProps.put(key, (value != null) ? value : "null");
  }

  /**
   * Returns the format properties. These properties can be used for storing further information about the last known previous
   * state of a unit.
   *
   * @return Returns the format properties.
   *
   * @see {@link ItemMap}
   */
  public ItemMap getFormatProperties() {
    // Never returns null; a first call creates an empty map that callers may fill directly.
    if (formatProps == null) formatProps = new ItemMap(1);
    return formatProps;
  }

  /**
   * Gets this unit's icon.
   */
  public abstract Icon getIcon();

  /**
   * Restores the data source's properties from the given configuration set.
   *
   * @param prefix      the config prefix.
   * @param config      the configuration object.
   */
  public void configureUnit(String prefix, Configuration config) {
    // Load attributes.
    name     = (String)config.getObject(prefix + ".name", String.class);
    path     = (String)config.getObject(prefix + ".path", String.class);
    // Missing keys fall back to the same defaults as the field initializers for size and action.
    size     = config.getLong(prefix + ".size", -1L);
    date     = (java.util.Date)config.getObject(prefix + ".date", Date.class);
    type     = (String)config.getObject(prefix + ".type", String.class);
    encoding = (String)config.getObject(prefix + ".encoding", String.class);
    action   = config.getInt(prefix + ".action", ACTION_UNKNOWN);
    // Load formatProps.
    int c = config.getInt(prefix + ".formatprops", 0);
    if (c == 0) {
      // A count of zero resets the map to null, discarding any properties held before.
      formatProps = null;
    }
    else {
      formatProps = new ItemMap(c);
      for (int i = 0; i < c; i++) {
        try {
          String key = (String)config.getObject(prefix + ".formatprops." + (i + 1) + ".key", String.class, "");
          String val = (String)config.getObject(prefix + ".formatprops." + (i + 1) + ".value", String.class, "");
          formatProps.put(key, val);
        } // end try
        catch (Exception ex) { }
      } // end for
    }
  }

  /**
   * Stores the data source's properties into the given configuration set.
   *
   * @param prefix      the config prefix.
   * @param config      the configuration object.
   */
  public void storeUnit(String prefix, Configuration config) {
    // Store attributes.
    config.putEntry(prefix + ".name", this.name);
    config.putEntry(prefix + ".path", this.path);
    config.setLong(prefix + ".size", this.size);
    config.setObject(prefix + ".date", this.date);
    config.putEntry(prefix + ".type", this.type);
    config.putEntry(prefix + ".encoding", this.encoding);
    config.setInt(prefix + ".action", this.action);
    // Store formatProps.
    int c = formatProps != null ? formatProps.size() : 0;
    config.setInt(prefix + ".formatprops", c);
    for (int i = 0; i < c; i++) {
      // Pairs are written in key-vector order, which fixes their 1-based numbering.
      Vector nmv = formatProps.getKeyVector();
      config.setObject(prefix + ".formatprops." + (i + 1) + ".key", nmv.elementAt(i));
      config.setObject(prefix + ".formatprops." + (i + 1) + ".value", formatProps.get(nmv.elementAt(i)));
    }
  }

  /**
   * Loads a temporary unit into memory. A stored temporary file is deleted afterwards.
   *
   * @param prefix      the config prefix.
   * @param config      the configuration object.
   * @param reg         the current unit registry.
   */
  public void loadTemporaryFile(String prefix, Configuration config, UnitRegistry reg) {
    // Exit if there's no unit registry.
    if (reg == null) return;
    // A unit whose path names an existing file is reloaded from that file; otherwise the content
    // comes from the temp file recorded by storeTemporaryFile.
    File file = new File((path != null) ? path : "");
    FileInputStream fis = null;
    OutputStream os = null;
    int l; byte[] b = new byte[1024];
    if (file.exists() && file.isFile()) {
      try {
        fis = new FileInputStream(file);
        os = getOutputStream();
        while ((l = fis.read(b)) != -1) os.write(b, 0, l);
        // finish must follow the copy, since some subclasses only commit written data there.
        finish(os);
        try { fis.close(); } catch(Exception ex) { }
        // Size and date are refreshed only for the real file, not for the temp copy.
        size = file.length();
        date = new java.util.Date(file.lastModified());
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    else {
      try {
        file = new File((String)config.getObject(prefix + ".tempfile", String.class, ""));
        fis = new FileInputStream(file);
        os = getOutputStream();
        while ((l = fis.read(b)) != -1) os.write(b, 0, l);
        finish(os);
        try { fis.close(); } catch(Exception ex) { }
        // Delete temporary file.
        if (file.delete() == false) file.deleteOnExit();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Stores the contents of the unit into a temporary file.
   *
   * @param prefix      the config prefix.
   * @param config      the configuration object.
   * @param reg         the current unit registry.
   */
  public void storeTemporaryFile(String prefix, Configuration config, UnitRegistry reg) {
    // Exit if there's no unit registry.
    if (reg == null) return;
    File file = new File((path != null) ? path : "");
    // Only units without a backing file are saved to a temp file, matching the choice in
    // loadTemporaryFile.
    if (!file.exists() || !file.isFile()) {
      try {
        File dir = reg.getTempDirectory();
        FileUtils.prepareDirectory(dir);
        file = FileUtils.writeTempFile(dir, getInputStream(), null);
        // The absolute path is stored so loadTemporaryFile finds it regardless of the working
        // directory.
        config.putEntry(prefix + ".tempfile", file.getAbsolutePath());
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Returns a displayable name of the data source.
   */
  public abstract String getDisplayName();

  /**
   * Returns whether the unit contents can be reloaded.
   */
  public abstract boolean canReload();

}
