package com.lf.commons.io;

import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.util.ItemMap;
import com.lf.commons.util.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;

/**
 * This class allows looking up vendor and device names based on their USB vendor and device IDs.
 */
public class UsbIdsDatabase {

  //#region -- Members and Constants --

  protected ItemMap vendors;
  protected ItemMap devices;
  protected String resourceName = "usb.ids";

  //#endregion

  //#region -- CTOR --

  /**
   * Default constructor. The database will be loaded during construction.
   */
  public UsbIdsDatabase() {
    load();
  }

  //#endregion

  //#region -- Initialization --

  protected void load() {
    String vid = null;
    vendors = new ItemMap(0); devices = new ItemMap(0);
    // The resource is resolved relative to the ResourceLocator class's package, not this one.
    try (InputStream is = ResourceLocator.class.getResourceAsStream(resourceName); LineNumberReader lnr =
        new LineNumberReader(new InputStreamReader(is, String.valueOf(StandardCharsets.ISO_8859_1)))) {
      String line;
      while ((line = lnr.readLine()) != null) {
        // Comment lines and lines starting with "C " are skipped, so only vendor and device lines
        // are read.
        if (line.trim().isEmpty() || line.startsWith("#") || line.startsWith("C ")) continue; // Skip empty lines.
        // Lines with two leading tabs are skipped, so only first-level device entries are kept.
        if (line.startsWith("\t\t")) continue; // Skip sub entries for now.
        if (line.startsWith("\t")) {
          // It's a device entry.
          String dev = StringUtils.extractMatch(line, "^([\t][0-9a-f]{4})");
          // Text after the tab and four-digit ID is the device name, e.g. "\t0001  Mouse" gives
          // "Mouse".
          String nam = (line.length() > 5) ? line.substring(5).trim() : null;
          if (dev != null && nam != null && !nam.trim().isEmpty() && vid != null) {
            // Devices are keyed by the last vendor ID read plus the device ID, e.g. "046d_c077"; a
            // device line before any vendor is dropped.
            devices.put(vid + "_" + dev.trim(), nam.trim());
          } // end if
        } else {
          // It's a vendor entry.
          String ven = StringUtils.extractMatch(line, "^([0-9a-f]{4})");
          String nam = (line.length() > 4) ? line.substring(4).trim() : null;
          if (ven != null && nam != null && !nam.trim().isEmpty()) {
            vid = ven;
            vendors.put(vid, nam.trim());
          } // end if
        }
      } // end while
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any read or parse failure makes construction fail, so an instance always holds a loaded
      // table.
      throw new RuntimeException("Resource file could not be imported!");
    }
  }

  //#endregion

  //#region -- Public Accessors --

  /** {@inheritDoc} */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if (vendors != null) vendors.clear();
    if (devices != null) devices.clear();
  }

  /**
   * Returns the USB vendor name for a given USB vendor ID.
   *
   * @param vid The vendor ID as a String object.
   *
   * @return The vendor name, or null if the vendor is not found.
   */
  public String getVendorName(String vid) {
    // IDs must be four lowercase hex digits to match, as read from the file.
    return (String)vendors.get(vid);
  }

  /**
   * Returns the USB device name for a given USB device id.
   *
   * @param vid The vendor ID as a String object.
   * @param did The device ID as a String object.
   *
   * @return The device name, or null if the device is not found.
   */
  public String getDeviceName(String vid, String did) {
    return (String)devices.get(vid + "_" + did);
  }

  //#endregion

}
