/*
 * Static helpers that fill Swing combo boxes with ComboItem entries and find or select entries
 * again by value, key or text. Sources include charsets, VFS schemes and connections, countries,
 * languages, row states, query results, print settings, currencies, log levels, database
 * connectors, regions, buckets, number ranges and booleans. Every add method wraps its work in a
 * Runnable that appends items and notes the entry matching the requested value. That Runnable runs
 * inline on the event dispatch thread, or through invokeAndWait from any other thread, so the
 * caller waits for the items. Several add methods finish by calling a select method. copyItems and
 * ComboSyncListener mirror one box's items into another. Labels come from Localizer, using the
 * keys declared on the constructor.
 */
package com.lf.commons.ui.combo;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.i18n.CountryNames;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.i18n.I18nManager;
import com.lf.commons.i18n.LanguageNames;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.search.SearchField;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.StringUtils;
import com.lf.commons.graphics.icons.StatusIcons;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.beans.Beans;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.Vector;
import java.util.logging.Level;

import javax.print.PrintService;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileSystemManager;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.model.Bucket;

/**
 * Container class for combo box related stuff.
 */
public class ComboBoxes {
  // <editor-fold defaultstate="collapsed" desc="constructor">
  /**
   * Constructor.
   *
   * @throws InstantiationException if not used at design time
   */
  @I18nBundle(value = {
      @I18nEntry(key = "UNKNOWN", text = "<Unknown>"),
      @I18nEntry(key = "ROWSTATE_A", text = "Active"),
      @I18nEntry(key = "ROWSTATE_I", text = "Inactive"),
      @I18nEntry(key = "ROWSTATE_D", text = "Deleted"),
      @I18nEntry(key = "ROWSTATE_FIXED_A", text = "Active"),
      @I18nEntry(key = "ROWSTATE_FIXED_A_I", text = "Active + Inactive"),
      @I18nEntry(key = "ROWSTATE_FIXED_I", text = "Inactive"),
      @I18nEntry(key = "ROWSTATE_FIXED_D", text = "Deleted (Trash)"),
      @I18nEntry(key = "ROWSTATE_FIXED_A_I_D", text = "All"),
      @I18nEntry(key = "SEX_F", text = "Female"),
      @I18nEntry(key = "SEX_M", text = "Male"),
      @I18nEntry(key = "BOOLEAN_Y", text = "Yes"),
      @I18nEntry(key = "BOOLEAN_N", text = "No"),
      @I18nEntry(key = "PORTRAIT", text = "Portrait"),
      @I18nEntry(key = "LANDSCAPE", text = "Landscape"),
      @I18nEntry(key = "WARRANTY", text = "<Set warranty>"),
      @I18nEntry(key = "WARRANTY_6M", text = "6 months"),
      @I18nEntry(key = "WARRANTY_1Y", text = "1 year"),
      @I18nEntry(key = "WARRANTY_2Y", text = "2 years"),
      @I18nEntry(key = "WARRANTY_3Y", text = "3 years"),
      @I18nEntry(key = "WARRANTY_4Y", text = "4 years"),
      @I18nEntry(key = "WARRANTY_5Y", text = "5 years"),
      @I18nEntry(key = "WARRANTY_LT", text = "Lifetime"),
      @I18nEntry(key = "CURRENCY", text = "<Set currency>"),
      @I18nEntry(key = "CURRENCY_AUD", text = "Australian Dollar"),
      @I18nEntry(key = "CURRENCY_BRL", text = "Brazilian Real"),
      @I18nEntry(key = "CURRENCY_CAD", text = "Canadian Dollar"),
      @I18nEntry(key = "CURRENCY_CHF", text = "Swiss Franc"),
      @I18nEntry(key = "CURRENCY_CNY", text = "Chinese Yuan"),
      @I18nEntry(key = "CURRENCY_DKK", text = "Danish Krone"),
      @I18nEntry(key = "CURRENCY_EUR", text = "Euro"),
      @I18nEntry(key = "CURRENCY_GBP", text = "Pound Sterling"),
      @I18nEntry(key = "CURRENCY_HKD", text = "Hong Kong Dollar"),
      @I18nEntry(key = "CURRENCY_ILS", text = "Israeli New Shekel"),
      @I18nEntry(key = "CURRENCY_INR", text = "Indian Rupee"),
      @I18nEntry(key = "CURRENCY_JPY", text = "Japanese Yen"),
      @I18nEntry(key = "CURRENCY_NOK", text = "Norwegian Krone"),
      @I18nEntry(key = "CURRENCY_NZD", text = "New Zealand Dollar"),
      @I18nEntry(key = "CURRENCY_RUB", text = "Russian Ruble"),
      @I18nEntry(key = "CURRENCY_SEK", text = "Swedish Krona"),
      @I18nEntry(key = "CURRENCY_USD", text = "United States Dollar"),
      @I18nEntry(key = "CURRENCY_ZAR", text = "South African Rand"),
      @I18nEntry(key = "BOOLEAN_TRUE", text = "true"),
      @I18nEntry(key = "BOOLEAN_FALSE", text = "false")
  })
  public ComboBoxes()
    throws InstantiationException {
    super();
    // Beans.isDesignTime is true only inside a visual builder, so anywhere else construction
    // throws and the class is reached through its static methods. The constructor's I18nBundle
    // entries hold the keys that Localizer.getString(ComboBoxes.class, key) resolves throughout
    // this class.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addCharsetItems">
  /**
   * addCharsetItems
   *
   * @param comboBox       The combo box
   * @param selectedValue  The selected value
   * @param addEmptyFirst  Whether to add an empty option as the first
   */
  public static void addCharsetItems(final JComboBox comboBox,
                                     final String selectedValue,
                                     final boolean addEmptyFirst) {
    // The body changes the combo box model, so it has to run on the event dispatch thread; the
    // block after the lambda arranges that. The same pattern repeats in every add method below.
    Runnable run = () -> {
        // availableCharsets returns a map sorted by canonical name, with canonical names as keys
        // and Charset objects as values. The items therefore come out in alphabetical order.
        SortedMap charsets = Charset.availableCharsets();
        Iterator it;
        String s;
        Charset c;
        String def = null;
        if (addEmptyFirst) {
            // The empty entry goes in before the loop so that it sits first. Nothing is cleared
            // beforehand, so a second call appends a second full list after the first.
            comboBox.addItem(new ComboItem("", ""));
        }
        for (it = charsets.keySet().iterator(); it.hasNext(); ) {
            s = (String) it.next();
            c = (Charset) charsets.get(s);
            comboBox.addItem(new ComboItem(c, s));
            // Only the matching name is remembered here; the selection happens after the loop. A
            // canonical name such as "UTF-8" matches, but an alias such as "utf8" matches no key
            // and leaves the selection alone.
            if ((selectedValue != null) && selectedValue.equals(s)) {
                def = s;
            }
        }
        if (def != null) {
           // selectItemByText compares each value's toString, and Charset.toString returns the
           // canonical name, so the Charset stored for def is found. If nothing matched, the box
           // keeps its current selection; for a box that started empty, DefaultComboBoxModel has
           // already selected the first added item.
           selectItemByText(comboBox, def);
        }
    }; // run

    // On the dispatch thread the work runs inline. Elsewhere invokeAndWait blocks until the thread
    // has run it. The check must come first, because invokeAndWait throws an Error when called
    // from the dispatch thread itself.
    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           // An interruption, or an InvocationTargetException wrapping a failure inside run, is
           // printed and not rethrown. The caller then returns normally, possibly with a
           // half-filled box.
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }
 // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="selectItemByText">
  /**
   * selectItemByText
   *
   * @param comboBox  The combo box
   * @param s         The text
   */
  public static void selectItemByText(final JComboBox comboBox,
                                      final String s) {
    int size;
    int i;
    ComboItem ci;
    String safety;

    // Unlike the add methods, the select methods touch the box directly, with no hand-off to the
    // dispatch thread. The add methods call them from inside their Runnable, which already runs
    // there. The scan is linear, and the first item whose value's string form equals s wins.
    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      // Every element must be a ComboItem; any other element raises ClassCastException here,
      // outside the try.
      ci = (ComboItem) comboBox.getItemAt(i);
      try {
        // A null value makes toString throw, and the catch maps it to "". A search for ""
        // therefore selects the first item whose value is null or the empty string.
        safety = ci.getValue().toString();
      } catch (Exception e) {
        safety = "";
      }
      // With no match the current selection stays as it was. A null s never matches, because
      // equals(null) is false.
      if (safety.equals(s)) {
        comboBox.setSelectedItem(ci);
        break;
      }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addSchemeItems">
  /**
   * addSchemeItems
   *
   * @param comboBox            The combo box
   * @param fsManager           The file system manager for fetching schemes
   * @param selectedValues      An optional list of potentially selected
   * schemes
   */
  public static void addSchemeItems(final JComboBox comboBox,
                                     final FileSystemManager fsManager,
                                     final String[] selectedValues) {
    Runnable run = () -> {
        // Any exception in this block, for example a failing getSchemes call, is caught by the
        // empty handler below. Whatever items were added before the failure stay in the box.
        try {
           // The schemes come from fsManager, or from the network manager in VFSLibSettings when
           // fsManager is null. The array is turned into a raw Vector, which the code below sorts
           // and searches.
           Vector v = StringUtils.toVector((fsManager != null)?
                                           fsManager.getSchemes():
                                           VFSLibSettings.getManagerNetwork().getSchemes());
           // The strings are sorted by natural order, so the items are alphabetical whatever order
           // getSchemes reported.
           Collections.sort(v);

           for (String s : (Vector<String>)v) {
               comboBox.addItem(new ComboItem(s, s));
           }

           // selectedValues is a preference list. The loop skips nulls and unknown schemes, then
           // selects the first known one and breaks. For example, {null, "xyz", "sftp", "ftp"}
           // selects sftp; the break also runs when findItemByKey returns null.
           if (selectedValues != null) {
               for (String s : selectedValues) {
                  if (s != null) {
                      if (v.contains(s)) {
                          // Both ComboItem arguments are the same scheme string, so whichever
                          // field findItemByKey compares holds the scheme.
                          ComboItem ci = ComboBoxes.findItemByKey(comboBox, s);
                          if (ci != null) {
                              comboBox.setSelectedItem(ci);
                          }
                          break;
                      }
                  }
               }
           }
           // Only the temporary vector is emptied. The combo box keeps its own references to the
           // items already added.
           v.removeAllElements();
        } catch (Exception e) {
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="findItemByValue">
  /**
   * findItemByValue
   *
   * @param comboBox          The combo box
   * @param searchedValue     The searched value
   */
  public static ComboItem findItemByValue(final JComboBox comboBox,
                                          final Object searchedValue) {
    int size;
    int i;
    ComboItem ci;

    // Elements that are not ComboItems are skipped, where the select methods would fail on them.
    // The method returns the first match, or null when nothing matches.
    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      if (comboBox.getItemAt(i) instanceof ComboItem) {
        ci = (ComboItem) comboBox.getItemAt(i);
        // Items whose value is null never match, so a search for null always returns null. Any
        // other searchedValue is compared through the stored value's equals.
        if ((ci.getValue() != null) && ci.getValue().equals(searchedValue)) {
          return ci;
        }
      }
    }
    return null;
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="findItemByTrimmedValue">
  /**
   * findItemByTrimmedValue
   *
   * @param comboBox          The combo box
   * @param searchedValue     The searched value
   */
  public static ComboItem findItemByTrimmedValue(final JComboBox comboBox,
                                                 final String searchedValue) {
    int size;
    int i;
    ComboItem ci;

    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      if (comboBox.getItemAt(i) instanceof ComboItem) {
        ci = (ComboItem) comboBox.getItemAt(i);
        // Only the item side is trimmed. A value " EUR " matches "EUR", but searching for " EUR"
        // matches nothing. String.valueOf lets values that are not strings compare through their
        // toString.
        if ((ci.getValue() != null) && String.valueOf(ci.getValue()).trim().equals(searchedValue)) {
          return ci;
        }
      }
    }
    return null;
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="findItemByKey">
  /**
   * findItemByKey
   *
   * @param comboBox          The combo box
   * @param searchedKey       The searched key
   */
  public static ComboItem findItemByKey(final JComboBox comboBox,
                                        final String searchedKey) {
    int size;
    int i;
    ComboItem ci;

    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      if (comboBox.getItemAt(i) instanceof ComboItem) {
        ci = (ComboItem) comboBox.getItemAt(i);
        // Keys are compared exactly and case-sensitively. A null searchedKey matches nothing, and
        // elements that are not ComboItems are skipped.
        if ((ci.getKey() != null) && ci.getKey().equals(searchedKey)) {
          return ci;
        }
      }
    }
    return null;
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addConnectionItems">
  /**
   * addConnectionItems
   *
   * @param comboBox        The combo box
   * @param connections     The connections to add (all of them)
   */
  public static void addConnectionItems(final JComboBox comboBox,
                                         final Vector connections) {
    Runnable run = () -> {
        try {
           // This method clears the box first, so repeated calls replace the list instead of
           // appending to it.
           comboBox.removeAllItems();

           int size;
           int i;
           VFSConnection vfsc;
           String s;
           // The localized "<Unknown>" text is fetched once and passed to getName for every
           // connection.
           String unknown = Localizer.getString(ComboBoxes.class, "UNKNOWN");

           size = connections.size();
           for (i = 0; i < size; i++) {
               // Every element must be a VFSConnection. A ClassCastException, or a null element,
               // jumps to the empty catch below, and the items added so far stay in the box.
               vfsc = (VFSConnection) connections.elementAt(i);
               s = vfsc.getName(unknown);
               // A connection is shown plainly only when isValid, checked against the whole list,
               // returns null and isAvailable is true. Otherwise its name is struck through in
               // HTML. The leading space or &nbsp; keeps both kinds indented alike.
               if ((vfsc.isValid(connections) == null) && vfsc.isAvailable()) {
                   comboBox.addItem(new ComboItem(vfsc, " " + s));
               } else { // Invalid connection
                   comboBox.addItem(new ComboItem(vfsc, "<html>&nbsp;<s>" + s + "</s></html>"));
               }
           } // for
        } catch (Exception e) {
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addLanguageItems">
  /**
   * addLanguageItems
   *
   * @param comboBox       The combo box
   * @param selectedValue  The selected value
   * @param addEmptyFirst  Whether to add empty first
   */
  public static void addLanguageItems(final JComboBox comboBox,
                                      final String selectedValue,
                                      final boolean addEmptyFirst) {
    Runnable run = () -> {
        // The entries come from the COUNTRIES bundle: names localized for the locale Localizer
        // currently holds, in the order the returned Vector gives.
        CountryNames cb = (CountryNames) I18nManager.getInstance()
                                                     .getBundle(I18nManager.COUNTRIES);
        LocaleCode c = Localizer.getInstance().getLocale();
        Vector v = cb.getCountryNames(c);
        Iterator it;
        String s;
        ComboItem ci;
        ComboItem selected = null;
        String safety;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        for (it = v.iterator(); it.hasNext(); ) {
            s = (String) it.next();
            // The ISO code is looked up from the localized name. It becomes the item's value and
            // appears after the name in the label, so a name N with code C shows as "N - C".
            safety = cb.getIsoCode(s, c);
            ci = new ComboItem(safety, s + " - " + safety);
            comboBox.addItem(ci);
            // Matching is on the ISO code, not on the displayed name. If two names share a code,
            // the later item overwrites selected and wins.
            if ((selectedValue != null) && selectedValue.equals(safety)) {
                selected = ci;
            }
        }
        if (selected != null) {
            comboBox.setSelectedItem(selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addTranslationItems">
  /**
   * addTranslationItems
   *
   * @param comboBox       The combo box
   * @param selectedValue  The selected value
   * @param addEmptyFirst  Whether to add empty first
   * @param withVariants     Whether to add languages with variants
   */
  public static void addTranslationItems(final JComboBox comboBox,
                                         final String selectedValue,
                                         final boolean addEmptyFirst,
                                         final boolean withVariants) {
    Runnable run = () -> {
        LanguageNames ln = (LanguageNames)
                                 I18nManager.getInstance()
                                            .getBundle(I18nManager.LANGUAGES);
        LocaleCode c = Localizer.getInstance().getLocale();
        // withVariants is passed straight to getLanguages. The outer loop walks the language
        // names, and the inner loop walks the entries getCountries returns for each of them,
        // adding one item per pair.
        Vector vLang = ln.getLanguages(withVariants, c);
        Iterator itLang;
        String l;
        ComboItem ci;
        ComboItem selected = null;
        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        for (itLang = vLang.iterator(); itLang.hasNext(); ) {
            l = (String) itLang.next();
            for (String cn : ln.getCountries(l, c)) {
                // The value is cn alone and the label is "l - cn". If the same cn appears under
                // two languages, two items share that value, and the later one is selected.
                ci = new ComboItem(cn, l + " - " + cn);
                comboBox.addItem(ci);
                if ((selectedValue != null) && selectedValue.equals(cn)) {
                    selected = ci;
                }
            }
        }
        if (selected != null) {
            comboBox.setSelectedItem(selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addRowStateItems">
  /**
   * addRowStateItems
   *
   * @param comboBox       The combo box
   * @param selectedValue  The selected value
   * @param states         The possible states (bitwise):
   *                       1 = active, 2 = inactive, 4 = deleted
   */
  public static void addRowStateItems(final JComboBox comboBox,
                                      final String selectedValue,
                                      final int states) {
    // With no bits set there is nothing to add, so the method returns before touching the dispatch
    // thread.
    if (states == 0) {
        return;
    }

    Runnable run = () -> {
        ComboItem ci;
        ComboItem selected = null;
        // Each bit adds one entry, always in the order A, I, D. For example, states 5 (1|4) adds
        // Active and Deleted; selectedValue "I" then finds no item and selects nothing. Bits above
        // 4 are ignored.
        if ((states & 1) == 1) { // active
            ci = new ComboItem("A", Localizer.getString(ComboBoxes.class,
                                                        "ROWSTATE_A"));
            comboBox.addItem(ci);
            if ((selectedValue != null) && selectedValue.equals("A")) {
                selected = ci;
            }
        }
        if ((states & 2) == 2) { // inactive
            ci = new ComboItem("I", Localizer.getString(ComboBoxes.class,
                                                        "ROWSTATE_I"));
            comboBox.addItem(ci);
            if ((selectedValue != null) && selectedValue.equals("I")) {
                selected = ci;
            }
        }
        if ((states & 4) == 4) { // trash
            ci = new ComboItem("D", Localizer.getString(ComboBoxes.class,
                                                        "ROWSTATE_D"));
            comboBox.addItem(ci);
            if ((selectedValue != null) && selectedValue.equals("D")) {
                selected = ci;
            }
        }

        if (selected != null) {
            comboBox.setSelectedItem(selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addFixedRowStateItems">
  /**
   * addFixedRowStateItems
   *
   * @param comboBox   The combo box
   * @param withIcons  Whether to add icons (as HTML)
   */
  public static void addFixedRowStateItems(final JComboBox comboBox,
                                           final boolean withIcons) {


    Runnable run = () -> {
        String s;
        // This neutral image fills the icon cell of entries that have no status icon, so all
        // labels line up when withIcons is true.
        URL emptyIcon = ComboBoxes.class
                        .getResource("/com/lf/commons/resource/empty_16.png");
        s = Localizer.getString(ComboBoxes.class, "ROWSTATE_FIXED_A");
        // With icons, a label becomes a one-row HTML table with an image cell and a text cell.
        // Swing renders text that starts with <html> as HTML.
        if (withIcons) {
            s = "<html>" +
                "<table border='0' cellspacing='0' cellpadding='0'>" +
                "<tr>" +
                "<td align='center'><img src='" +
                StatusIcons.ACTIVE_ICON + "'/></td>" +
                "<td align='center'>&nbsp;" + s + "</td>" +
                "</tr></table></html>";
        }
        // The argument to buildChangeTypeFilter is a mask in the 1/2/4 scheme that
        // addRowStateItems and addQueryItems test: 1, then 3 (1|2), 2, 4 and 7 (1|2|4). That gives
        // the fixed list order Active, Active + Inactive, Inactive, Deleted, All. This method
        // never preselects an entry and never clears the box.
        comboBox.addItem(new ComboItem(DBUtils.buildChangeTypeFilter(1),
                                       s));
        s = Localizer.getString(ComboBoxes.class, "ROWSTATE_FIXED_A_I");
        if (withIcons) {
            s = "<html>" +
                "<table border='0' cellspacing='0' cellpadding='0'>" +
                "<tr>" +
                "<td align='center'><img src='" +
                emptyIcon + "'/></td>" +
                "<td align='center'>&nbsp;" + s + "</td>" +
                "</tr></table></html>";
        }
        comboBox.addItem(new ComboItem(DBUtils.buildChangeTypeFilter(3),
                                       s));
        s = Localizer.getString(ComboBoxes.class, "ROWSTATE_FIXED_I");
        if (withIcons) {
            s = "<html>" +
                "<table border='0' cellspacing='0' cellpadding='0'>" +
                "<tr>" +
                "<td align='center'><img src='" +
                StatusIcons.INACTIVE_ICON + "'/></td>" +
                "<td align='center'>&nbsp;" + s + "</td>" +
                "</tr></table></html>";
        }
        comboBox.addItem(new ComboItem(DBUtils.buildChangeTypeFilter(2),
                                       s));
        s = Localizer.getString(ComboBoxes.class, "ROWSTATE_FIXED_D");
        if (withIcons) {
            s = "<html>" +
                "<table border='0' cellspacing='0' cellpadding='0'>" +
                "<tr>" +
                "<td align='center'><img src='" +
                StatusIcons.DELETED_ICON + "'/></td>" +
                "<td align='center'>&nbsp;" + s + "</td>" +
                "</tr></table></html>";
        }
        comboBox.addItem(new ComboItem(DBUtils.buildChangeTypeFilter(4),
                                       s));
        s = Localizer.getString(ComboBoxes.class, "ROWSTATE_FIXED_A_I_D");
        if (withIcons) {
            s = "<html>" +
                "<table border='0' cellspacing='0' cellpadding='0'>" +
                "<tr>" +
                "<td align='center'><img src='" +
                emptyIcon + "'/></td>" +
                "<td align='center'>&nbsp;" + s + "</td>" +
                "</tr></table></html>";
        }
        // The last entry covers all three bits (1|2|4 = 7) and uses the empty icon, like the
        // combined entry above.
        comboBox.addItem(new ComboItem(DBUtils.buildChangeTypeFilter(7), s));
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addSexItems">
  /**
   * addSexItems
   *
   * @param comboBox        The combo box
   * @param selectedValue   The selected value
   * @param addEmptyFirst   Whether to add empty first
   */
  public static void addSexItems(final JComboBox comboBox,
                                 final String selectedValue,
                                 final boolean addEmptyFirst) {
    Runnable run = () -> {
        ComboItem ci;
        ComboItem selected = null;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        ci = new ComboItem("F", Localizer.getString(ComboBoxes.class,
                                                    "SEX_F"));
        comboBox.addItem(ci);
        // Only an exact "F" or "M" selects an entry; lowercase or any other value leaves the
        // selection as it was.
        if ((selectedValue != null) && selectedValue.equals("F")) {
            selected = ci;
        }

        ci = new ComboItem("M", Localizer.getString(ComboBoxes.class,
                                                    "SEX_M"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("M")) {
            selected = ci;
        }

        if (selected != null) {
            comboBox.setSelectedItem(selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addQueryItems">
  /**
   * addQueryItems
   *
   * @param comboBox            The combo box
   * @param database            The database
   * @param connection          The connection
   * @param query               The query (containing fields OBJECT, TEXT
   * and ROWSTATE)
   * @param selectedValue       The selected value
   * @param addEmptyFirst       Whether to add empty first
   * @param release             Whether to release the connection
   * @param resetAfter          Whether to reset the connection
   */
  public static void addQueryItems(final JComboBox comboBox,
                                   final AbstractDatabase database,
                                   final Connection connection,
                                   final String query,
                                   final String selectedValue,
                                   final boolean addEmptyFirst,
                                   final boolean release,
                                   final boolean resetAfter) {
    // The arguments are checked on the calling thread, before the hand-off. A null therefore
    // reaches the caller as a NullPointerException, instead of being printed by the invokeAndWait
    // catch.
    if (comboBox == null) {
        throw new NullPointerException();
    }
    if (database == null) {
        throw new NullPointerException();
    }
    if (connection == null) {
        throw new NullPointerException();
    }
    if (query == null) {
        throw new NullPointerException();
    }

    Runnable run = () -> {
        ResultSet rs = null;
        try {
           String s;
           String text;
           ComboItem ci;
           ComboItem selected = null;
           URL emptyIcon = ComboBoxes.class
                           .getResource("/com/lf/commons/resource/empty_16.png");
           int type;

           if (addEmptyFirst) {
               comboBox.addItem(new ComboItem("", ""));
           }
           // Status styling is applied only to boxes that are not editable. Editable boxes receive
           // the raw TEXT column unchanged.
           boolean editable = comboBox.isEditable();
           // The query must return the columns OBJECT, TEXT and ROWSTATE. OBJECT may be of any
           // type and is stored as its string form, so a NULL OBJECT becomes the string "null".
           rs = DBUtils.executeQuery4(connection, query, ResultSet.CONCUR_READ_ONLY);
           while (rs.next()) {
                s = String.valueOf(rs.getObject("OBJECT"));
                text = rs.getString("TEXT");
                if (!editable) {
                    try {
                        // ROWSTATE is turned into the 1/2/4 mask. Bit 2 (inactive) is tested
                        // before bit 4 (deleted), so a value carrying both is shown struck through
                        // with the empty icon. If this step fails, for example because ROWSTATE is
                        // missing, the text stays unstyled and the row is still added.
                        type = DBUtils.changeTypeFlag(rs.getString("ROWSTATE"));
                        if ((type & 2) == 2) { // Inactive
                            text = "<html>" +
                                   "<table border='0' cellspacing='0' cellpadding='0'>" +
                                   "<tr>" +
                                   "<td align='center'><img src='" +
                                   emptyIcon + "'/></td>" +
                                   "<td align='center'>&nbsp;<s>" + text + "</s></td>" +
                                   "</tr></table></html>";
                        } else if ((type & 4) == 4) { // Deleted
                            text = "<html>" +
                                   "<table border='0' cellspacing='0' cellpadding='0'>" +
                                   "<tr>" +
                                   "<td align='center'><img src='" +
                                   StatusIcons.DELETED_ICON + "'/></td>" +
                                   "<td align='center'>&nbsp;" + text + "</td>" +
                                   "</tr></table></html>";
                        } else { // Active
                            text = "<html>" +
                                   "<table border='0' cellspacing='0' cellpadding='0'>" +
                                   "<tr>" +
                                   "<td align='center'><img src='" +
                                   emptyIcon + "'/></td>" +
                                   "<td align='center'>&nbsp;" + text + "</td>" +
                                   "</tr></table></html>";
                        }
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
                ci = new ComboItem(s, text);
                comboBox.addItem(ci);
                // selectedValue is compared with the OBJECT string. If several rows share it, the
                // last one is selected.
                if ((selectedValue != null) && selectedValue.equals(s)) {
                    selected = ci;
                }
           }
           if (selected != null) {
               comboBox.setSelectedItem(selected);
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleanup runs after the try whether or not the query failed. First the result set is
        // closed, then the connection if release is set, then it is reset with the database's
        // settings if resetAfter is set. Errors during the reset are ignored.
        DBUtils.closeResultSet(rs);
        if (release) {
            DBUtils.closeConnection(connection);
        }
        if (resetAfter) {
            try {
                database.resetConnection(connection, database.getConnectionSettings());
            } catch (Exception e) {
            }
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="fillStringsFromQuery">
  /**
   * fillStringsFromQuery
   *
   * @param searchField         The search field
   * @param database            The database
   * @param connection          The connection
   * @param query               The query (containing field TEXT)
   * @param addEmptyFirst       Whether to add empty first
   * @param release             Whether to release the connection
   * @param resetAfter          Whether to reset the connection
   */
  public static void fillStringsFromQuery(final SearchField searchField,
                                          final AbstractDatabase database,
                                          final Connection connection,
                                          final String query,
                                          final boolean addEmptyFirst,
                                          final boolean release,
                                          final boolean resetAfter) {
    if (searchField == null) {
        throw new NullPointerException();
    }
    if (database == null) {
        throw new NullPointerException();
    }
    if (connection == null) {
        throw new NullPointerException();
    }
    if (query == null) {
        throw new NullPointerException();
    }

    Runnable run = () -> {
        ResultSet rs = null;
        try {
           // The values build up in an array that ArrayUtil.append grows by one per row. They are
           // handed to the field in a single setValues call after the loop. If the query fails
           // midway, setValues is never reached and the field keeps its previous values.
           String[] values = new String[0];

           if (addEmptyFirst) {
               values = (String[]) ArrayUtil.append(values, "");
           }
           rs = DBUtils.executeQuery4(connection, query, ResultSet.CONCUR_READ_ONLY);
           while (rs.next()) {
                values = (String[]) ArrayUtil.append(values, rs.getString("TEXT"));
           }
           // When the query returns no rows, the field receives an empty array, or just the single
           // "" if addEmptyFirst is set.
           searchField.setValues(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DBUtils.closeResultSet(rs);
        if (release) {
            DBUtils.closeConnection(connection);
        }
        if (resetAfter) {
            try {
                database.resetConnection(connection, database.getConnectionSettings());
            } catch (Exception e) {
            }
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="bindComboBoxes">
  /**
   * bindComboBoxes
   *
   * @param mastercb          The master combo box (e.g. data view)
   * @param additionalcb      The additional combo box (e.g. templates)
   */
  public static void bindComboBoxes(final JComboBox mastercb,
                                    final JComboBox additionalcb) {
    // The additional box first receives a full copy, selection included, so both boxes start out
    // identical.
    copyItems(mastercb, additionalcb, true); // overwrite

    // If items in the master combo box change, also change them in the
    // additional cb
    mastercb.getModel()
            .addListDataListener(new ComboSyncListener(mastercb, additionalcb));

    // If anything in the additional combo changes, set the combo's value to
    // this box
    additionalcb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Picking an entry in the additional box pushes the same object into the master. The other
        // direction goes through ComboSyncListener. A DefaultComboBoxModel reports a new selection
        // as contentsChanged, and that recopies the items while this listener is detached, so the
        // two boxes do not keep triggering each other.
        mastercb.setSelectedItem(additionalcb.getSelectedItem());
      }
    });
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="copyItems">
  /**
   * copyItems
   * Copy the comboboxes items and possibly the selection.
   *
   * @param comboBox          The source combo box
   * @param cb                The target combo box
   * @param copySelection     Whether to copy the selection
   */
  public static void copyItems(final JComboBox comboBox,
                               JComboBox cb,
                               final boolean copySelection) {
    // The target's action listeners are detached for the copy, so removeAllItems, addItem and
    // setSelectedItem fire no actionPerformed calls. The finally block re-adds the same array in
    // its original order, even after a failure.
    ActionListener[] x;

    // disable listeners of combo
    x = cb.getActionListeners();
    // remove all
    for (ActionListener y : x) {
        cb.removeActionListener(y);
    }

    // copy
    try {
       // The lock is the source component itself. It only excludes other code that synchronizes on
       // the same box, not model changes made without that lock.
       synchronized (comboBox) {
           cb.removeAllItems();
           int size = comboBox.getItemCount();
           for (int i = 0; i < size; i++) {
               // The item objects are shared, not cloned, so both boxes hold the same ComboItem
               // instances. That lets the selection below find the source's selected object in the
               // target.
               cb.addItem(comboBox.getItemAt(i));
           }
           // Copy selection if necessary
           if (copySelection) {
               // Without copySelection, the target's selection after refilling is whatever its
               // model chose while the items were being added.
               cb.setSelectedItem(comboBox.getSelectedItem());
           }
       }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        // restore listeners
        for (ActionListener y : x) {
            // This restore also runs after an exception, so the target never ends up without its
            // listeners.
            cb.addActionListener(y);
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addPaperSizeItems">
  /**
   * addPaperSizeItems
   *
   * @param comboBox            The combo box
   * @param selectedValue       The selected value
   * @param addEmptyFirst       Whether to add empty first
   * @param withLabelerTapes    Whether to add labeler tape sizes
   */
  public static void addPaperSizeItems(final JComboBox comboBox,
                                       final Integer selectedValue,
                                       final boolean addEmptyFirst,
                                       final boolean withLabelerTapes) {
    Runnable run = () -> {
        ComboItem ci = null;

        if (addEmptyFirst) {
            // The empty entry holds Integer -1 rather than "", so every value in this box is an
            // Integer.
            comboBox.addItem(new ComboItem(Integer.valueOf(-1), ""));
        }
        // The Integer values are fixed codes stored as item values, and selection compares them
        // with equals. So selectedValue 6 picks the "DIN A4" entry, and a code that is not in the
        // list leaves the selection as it was.
        ci = new ComboItem(Integer.valueOf(17), "Letter (8.5 x 11 inches)");
        comboBox.addItem(ci);
        ci = new ComboItem(Integer.valueOf(6), "DIN A4 (210 x 297 mm)");
        comboBox.addItem(ci);
        // The three tape sizes are appended after the two paper sizes and only when
        // withLabelerTapes is set. A tape code passed as selectedValue without that flag selects
        // nothing.
        if (withLabelerTapes) {
            ci = new ComboItem(Integer.valueOf(23), "Labeler Tape (12 mm)");
            comboBox.addItem(ci);
            ci = new ComboItem(Integer.valueOf(31), "Labeler Tape (18 mm)");
            comboBox.addItem(ci);
            ci = new ComboItem(Integer.valueOf(43), "Labeler Tape (24 mm)");
            comboBox.addItem(ci);
        }
        if (selectedValue != null) {
            ComboBoxes.selectItemByInteger(comboBox, selectedValue);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="selectItemByInteger">
  /**
   * selectItemByInteger
   *
   * @param comboBox  The combo box
   * @param searched  The searched integer
   */
  public static void selectItemByInteger(final JComboBox comboBox,
                                         final Integer searched) {
    int size;
    int i;
    ComboItem ci;
    Integer safety;

    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      // The cast to ComboItem sits outside the try, so every element must be one. The cast of the
      // value sits inside, so values that are not Integers, such as the "" empty entry, are
      // skipped.
      ci = (ComboItem) comboBox.getItemAt(i);
      try {
        safety = (Integer) ci.getValue();
      } catch (Exception e) {
        safety = null;
      }
      // Integer.equals needs an Integer on both sides, and a null searched never matches. The loop
      // stops at the first hit.
      if ((safety != null) && safety.equals(searched)) {
        comboBox.setSelectedItem(ci);
        break;
      }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addResolutionItems">
  /**
   * addResolutionItems
   *
   * @param comboBox            The combo box
   * @param selectedValue       The selected value
   * @param addEmptyFirst       Whether to add empty first
   */
  public static void addResolutionItems(final JComboBox comboBox,
                                        final Integer selectedValue,
                                        final boolean addEmptyFirst) {
    Runnable run = () -> {
        ComboItem ci = null;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem(Integer.valueOf(-1), ""));
        }
        // Each value is an Integer whose label is the same number. For example, 300 selects the
        // "300" entry, while 200 selects none and keeps the current selection.
        ci = new ComboItem(Integer.valueOf(72), "72");
        comboBox.addItem(ci);
        ci = new ComboItem(Integer.valueOf(150), "150");
        comboBox.addItem(ci);
        ci = new ComboItem(Integer.valueOf(300), "300");
        comboBox.addItem(ci);
        ci = new ComboItem(Integer.valueOf(600), "600");
        comboBox.addItem(ci);
        ci = new ComboItem(Integer.valueOf(1200), "1200");
        comboBox.addItem(ci);
        if (selectedValue != null) {
            ComboBoxes.selectResolutionItem(comboBox, selectedValue);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="selectResolutionItem">
  /**
   * selectResolutionItem
   *
   * @param comboBox  The combo box
   * @param searched  The searched resolution
   */
  public static void selectResolutionItem(final JComboBox comboBox,
                                          final Integer searched) {
     // Delegates unchanged, so resolution values must be Integers.
     ComboBoxes.selectItemByInteger(comboBox, searched);
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addPrinterItems">
  /**
   * addPrinterItems
   *
   * @param comboBox        The combo box
   * @param selectedValue   The selected value
   * @param addEmptyFirst   Whether to add empty first
   */
  public static void addPrinterItems(final JComboBox comboBox,
                                     final String selectedValue,
                                     final boolean addEmptyFirst) {
    Runnable run = () -> {
        // The print services are looked up at call time. With no printers installed the array is
        // empty, and only the optional empty entry is added.
        PrintService[] services = PrinterJob.lookupPrintServices();
        String def = null;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        for (PrintService service : services) {
            // The service name is used as both the value and the label. If two services share a
            // name, selectItemByText stops at the first of them.
            comboBox.addItem(new ComboItem(service.getName(), service.getName()));
            if ((selectedValue != null) && selectedValue.equals(service.getName())) {
                def = service.getName();
            }
        }
        // def holds the same string as selectedValue; it is set only after confirming that a
        // service with that name exists.
        if (def != null) {
            ComboBoxes.selectPrinterItem(comboBox, def);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="selectPrinterItem">
  /**
   * selectPrinterItem
   *
   * @param comboBox  The combo box
   * @param s         The printer
   */
  public static void selectPrinterItem(final JComboBox comboBox,
                                       final String s) {
    // Delegates unchanged, so printers are matched on the string form of the value.
    ComboBoxes.selectItemByText(comboBox, s);
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addOrientationItems">
  /**
   * addOrientationItems
   *
   * @param comboBox            The combo box
   * @param selectedValue       The selected value
   * @param addEmptyFirst       Whether to add empty first
   */
  public static void addOrientationItems(final JComboBox comboBox,
                                         final Byte selectedValue,
                                         final boolean addEmptyFirst) {
    Runnable run = () -> {
        ComboItem ci = null;

        if (addEmptyFirst) {
            // The empty entry holds an Integer while the real entries hold Bytes.
            // selectOrientationItem's cast to Byte fails on it, so it is skipped and never
            // selected by value.
            comboBox.addItem(new ComboItem(Integer.valueOf(-1), ""));
        }
        // Byte 1 carries the PORTRAIT label and Byte 2 the LANDSCAPE label. A caller must pass a
        // Byte, because Byte.equals never matches an Integer 1.
        ci = new ComboItem(Byte.valueOf((byte) 1),
                           Localizer.getString(ComboBoxes.class, "PORTRAIT"));
        comboBox.addItem(ci);
        ci = new ComboItem(Byte.valueOf((byte) 2),
                           Localizer.getString(ComboBoxes.class, "LANDSCAPE"));
        comboBox.addItem(ci);
        if (selectedValue != null) {
            ComboBoxes.selectOrientationItem(comboBox, selectedValue);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="selectOrientationItem">
  /**
   * selectOrientationItem
   *
   * @param comboBox  The combo box
   * @param searched  The searched orientation
   */
  public static void selectOrientationItem(final JComboBox comboBox,
                                           final Byte searched) {
    int size;
    int i;
    ComboItem ci;
    Byte safety;

    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      ci = (ComboItem) comboBox.getItemAt(i);
      try {
        // Values that are not Bytes, such as the Integer -1 of the empty entry, fail this cast,
        // and the catch turns them into null, so they are skipped.
        safety = (Byte) ci.getValue();
      } catch (Exception e) {
        safety = null;
      }
      if ((safety != null) && safety.equals(searched)) {
        comboBox.setSelectedItem(ci);
        break;
      }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addYesNoItems">
  /**
   * addYesNoItems
   *
   * @param comboBox      The combo box
   * @param selectedValue The selected value
   * @param addEmptyFirst Whether to add empty first
   */
  public static void addYesNoItems(final JComboBox comboBox,
                                   final String selectedValue,
                                   final boolean addEmptyFirst) {
    Runnable run = () -> {
        ComboItem ci;
        ComboItem selected = null;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        // The values are the strings "Y" and "N", and a match must be exact and case-sensitive.
        ci = new ComboItem("Y", Localizer.getString(ComboBoxes.class, "BOOLEAN_Y"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("Y")) {
            selected = ci;
        }
        ci = new ComboItem("N", Localizer.getString(ComboBoxes.class, "BOOLEAN_N"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("N")) {
            selected = ci;
        }
        if (selected != null) {
            comboBox.setSelectedItem(selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addWarrantyItems">
  /**
   * addWarrantyItems
   *
   * @param comboBox      The combo box
   * @param selectedValue The selected value
   * @param addEmptyFirst Whether to add empty first
   */
  public static void addWarrantyItems(final JComboBox comboBox,
                                      final String selectedValue,
                                      final boolean addEmptyFirst) {
    Runnable run = () -> {
        ComboItem ci;
        ComboItem selected = null;

        if (addEmptyFirst) {
            // Here the empty entry has visible prompt text from the WARRANTY key, while its value
            // stays "". Picking the prompt therefore yields an empty value.
            comboBox.addItem(new ComboItem("", Localizer.getString(ComboBoxes.class, "WARRANTY")));
        }
        // The codes run 6M, 1Y to 5Y, then LT, in a fixed order. Only a code equal to
        // selectedValue sets selected; any other value leaves the current selection.
        ci = new ComboItem("6M", Localizer.getString(ComboBoxes.class, "WARRANTY_6M"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("6M")) {
            selected = ci;
        }
        ci = new ComboItem("1Y", Localizer.getString(ComboBoxes.class, "WARRANTY_1Y"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("1Y")) {
            selected = ci;
        }
        ci = new ComboItem("2Y", Localizer.getString(ComboBoxes.class, "WARRANTY_2Y"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("2Y")) {
            selected = ci;
        }
        ci = new ComboItem("3Y", Localizer.getString(ComboBoxes.class, "WARRANTY_3Y"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("3Y")) {
            selected = ci;
        }
        ci = new ComboItem("4Y", Localizer.getString(ComboBoxes.class, "WARRANTY_4Y"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("4Y")) {
            selected = ci;
        }
        ci = new ComboItem("5Y", Localizer.getString(ComboBoxes.class, "WARRANTY_5Y"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("5Y")) {
            selected = ci;
        }
        ci = new ComboItem("LT", Localizer.getString(ComboBoxes.class, "WARRANTY_LT"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals("LT")) {
            selected = ci;
        }
        if (selected != null) {
            comboBox.setSelectedItem(selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addCurrencyItems">
  /**
   * addCurrencyItems
   *
   * @param comboBox      The combo box
   * @param selectedValue The selected value
   * @param addEmptyFirst Whether to add empty first
   */
  public static void addCurrencyItems(final JComboBox comboBox,
                                      final String selectedValue,
                                      final boolean addEmptyFirst) {
    Runnable run = () -> {
        ComboItem ci;
        ComboItem selected = null;
        String s;

        if (addEmptyFirst) {
            // As with warranties, the empty entry shows the CURRENCY prompt and keeps "" as its
            // value.
            comboBox.addItem(new ComboItem("", Localizer.getString(ComboBoxes.class, "CURRENCY")));
        }
        s = "AUD";
        // Each label is the code followed by the text for the key "CURRENCY_" plus that code. For
        // example, s "EUR" reads CURRENCY_EUR and gives "EUR - Euro" with the default text. Adding
        // a currency needs both a block here and a matching I18nEntry on the constructor.
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "BRL";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "CAD";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "CHF";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "CNY";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "DKK";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "EUR";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "GBP";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "HKD";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "ILS";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "INR";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "JPY";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "NOK";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "NZD";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "RUB";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "SEK";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "USD";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }
        s = "ZAR";
        ci = new ComboItem(s, s + " - " + Localizer.getString(ComboBoxes.class, "CURRENCY_" + s));
        comboBox.addItem(ci);
        if ((selectedValue != null) && selectedValue.equals(s)) {
            selected = ci;
        }

        if (selected != null) {
            comboBox.setSelectedItem(selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="itemsMatch">
  /**
   * itemsMatch
   *
   * @param comboBox          The combo box
   * @param items             The items
   */
  public static boolean itemsMatch(final JComboBox comboBox,
                                   final Vector items) {
    // The box is compared with the expected list position by position, so the order matters as
    // well as the contents.
    if (comboBox == null) {
        throw new NullPointerException();
    }
    if (items == null) {
        throw new NullPointerException();
    }
    int size = comboBox.getItemCount();

    // Two empty collections match immediately, without looking at any element types.
    if ((size == 0) && items.isEmpty()) { // 0 = 0, ignore that they are not of the same class
        return true;
    }
    if (size != items.size()) {
        return false;
    }
    try {
        for (int i = 0; i < size; i++) {
            // Each expected element must be a ComboItem. A ClassCastException here lands in the
            // catch below.
            ComboItem expected = (ComboItem) items.elementAt(i);
            Object actual = comboBox.getItemAt(i);
            if (!(actual instanceof ComboItem)) {
                return false;
            }
            // An element in the box that is not a ComboItem gives false. Otherwise sameAllAs
            // decides whether the pair counts as equal.
            if (!((ComboItem)actual).sameAllAs(expected)) {
                return false;
            }
        }
        return true;
     }
     catch (Exception e) {
         // After any exception the trace is printed and the method returns true, the same answer
         // as a full match.
         e.printStackTrace();
         return true;
     }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addLogLevelItems">
  /**
   * addLogLevelItems
   *
   * @param comboBox          The combo box
   * @param selectedLevel     The selected level
   * @param addEmptyFirst     Whether to add an empty first
   */
  public static void addLogLevelItems(final JComboBox comboBox,
                                      final Level selectedLevel,
                                      final boolean addEmptyFirst) {
     Runnable run = () -> {
        Level selected = null;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        // The levels run from OFF to ALL. Each item stores the level's name string, which
        // Level.toString returns, rather than the Level object.
        Level[] l = {Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO,
                     Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST, Level.ALL};

        for (Level x : l) {
            String s = String.valueOf(x);
            comboBox.addItem(new ComboItem(s, s));
            // Matching is on the string form, so any Level whose name equals a standard one
            // selects that entry. The selection itself then goes through selectLogLevelItem.
            if ((selectedLevel != null) && String.valueOf(selectedLevel).equals(s)) {
                selected = x;
            }
        }
        if (selected != null) {
            ComboBoxes.selectLogLevelItem(comboBox, selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="selectLogLevelItem">
  /**
   * selectLogLevelItem
   *
   * @param comboBox  The combo box
   * @param searched  The searched level
   */
  public static void selectLogLevelItem(final JComboBox comboBox,
                                        final Level searched) {
    int size;
    int i;
    ComboItem ci;
    String safety;

    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      ci = (ComboItem) comboBox.getItemAt(i);
      try {
        // Values that are not Strings are skipped. String.valueOf turns a null searched into
        // "null", which none of the added entries matches.
        safety = (String) ci.getValue();
      } catch (Exception e) {
        safety = null;
      }
      // The comparison uses the same String.valueOf form that addLogLevelItems stored, which keeps
      // the two methods consistent.
      if ((safety != null) && safety.equals(String.valueOf(searched))) {
        comboBox.setSelectedItem(ci);
        break;
      }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addDatabaseItems">
  /**
   * addDatabaseItems
   *
   * @param comboBox            The combo box
   * @param selected            The selected database
   * @param addEmptyFirst       Whether to add an empty first
   * @param withDescription     Whether to add the description
   */
  public static void addDatabaseItems(final JComboBox comboBox,
                                      final DatabaseInfo selected,
                                      final boolean addEmptyFirst,
                                      final boolean withDescription) {
     Runnable run = () -> {
        DatabaseInfo selectedDatabase = null;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        // The entries follow the order in which getAllConnectors returns them. The value is always
        // the connector name; with withDescription, the label combines name and description
        // through ComponentUtils.formatLabel.
        for (DatabaseInfo x : DBUtils.getAllConnectors()) {
            String s = x.getName();
            if (withDescription) {
                s = ComponentUtils.formatLabel(s, x.getDescription());
            }
            comboBox.addItem(new ComboItem(x.getName(), s));
            // The match here compares String.valueOf(selected) with each name, while
            // selectDatabaseItem later compares selected.getName(). Both must agree for the entry
            // to be selected.
            if ((selected != null) && String.valueOf(selected).equals(x.getName())) {
                selectedDatabase = x;
            }
        }
        if (selectedDatabase != null) {
            ComboBoxes.selectDatabaseItem(comboBox, selectedDatabase);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="selectDatabaseItem">
  /**
   * selectDatabaseItem
   *
   * @param comboBox  The combo box
   * @param searched  The searched database
   */
  public static void selectDatabaseItem(final JComboBox comboBox,
                                        final DatabaseInfo searched) {
    int size;
    int i;
    ComboItem ci;
    String safety;

    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      ci = (ComboItem) comboBox.getItemAt(i);
      try {
        safety = (String) ci.getValue();
      } catch (Exception e) {
        safety = null;
      }
      // searched.getName() is evaluated for every item that holds a String value, including the ""
      // empty entry. The first name that matches wins.
      if ((safety != null) && safety.equals(searched.getName())) {
        comboBox.setSelectedItem(ci);
        break;
      }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addRegionItems">
  /**
   * addRegionItems
   *
   * @param comboBox            The combo box
   * @param selectedRegion      The selected region
   * @param addEmptyFirst       Whether to add an empty first
   */
  public static void addRegionItems(final JComboBox comboBox,
                                    final Region selectedRegion,
                                    final boolean addEmptyFirst) {
     Runnable run = () -> {
        Region selected = null;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        // The regions are copied into an ArrayList, so the sort never touches the SDK's own list.
        // Sorting by id makes the order alphabetical. The values are each region's string form.
        List<Region> l = new ArrayList<>(Region.regions());
        Collections.sort(l, Comparator.comparing(Region::id));
        for (Region x : l) {
            String s = String.valueOf(x);
            comboBox.addItem(new ComboItem(s, s));
            // The selected region is matched by string form, and selectRegionItem compares those
            // same strings.
            if ((selectedRegion != null) && String.valueOf(selectedRegion).equals(s)) {
                selected = x;
            }
        }
        if (selected != null) {
            ComboBoxes.selectRegionItem(comboBox, selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="selectRegionItem">
  /**
   * selectRegionItem
   *
   * @param comboBox  The combo box
   * @param searched  The searched region
   */
  public static void selectRegionItem(final JComboBox comboBox,
                                      final Region searched) {
    int size;
    int i;
    ComboItem ci;
    String safety;

    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      ci = (ComboItem) comboBox.getItemAt(i);
      try {
        safety = (String) ci.getValue();
      } catch (Exception e) {
        safety = null;
      }
      if ((safety != null) && safety.equals(String.valueOf(searched))) {
        comboBox.setSelectedItem(ci);
        break;
      }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addBucketItems">
  /**
   * addBucketItems
   *
   * @param comboBox            The combo box
   * @param buckets             The buckets
   * @param selectedValue       The selected value
   * @param addEmptyFirst       Whether to add an empty first
   */
  public static void addBucketItems(final JComboBox comboBox,
                                    final List buckets,
                                    final String selectedValue,
                                    final boolean addEmptyFirst) {
     Runnable run = () -> {
        Bucket selected = null;

        // The box is cleared first, so a fresh bucket listing replaces the old one instead of
        // adding to it.
        comboBox.removeAllItems();
        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        // The raw list is copied and sorted by name, and the caller's list is left in its order.
        // Every element must be a Bucket, or the cast in the loop or in the comparator throws.
        List<Bucket> l = new ArrayList<>(buckets);
        Collections.sort(l, Comparator.comparing(Bucket::name));
        for (Bucket x : l) {
            // The Bucket itself is stored as the value and its name as the label. selectedValue is
            // matched by name, while selectBucketItem then finds the entry through Bucket.equals.
            comboBox.addItem(new ComboItem(x, x.name()));
            if ((selectedValue != null) && selectedValue.equals(x.name())) {
                selected = x;
            }
        }
        if (selected != null) {
            ComboBoxes.selectBucketItem(comboBox, selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="selectBucketItem">
  /**
   * selectBucketItem
   *
   * @param comboBox  The combo box
   * @param searched  The searched bucket
   */
  public static void selectBucketItem(final JComboBox comboBox,
                                      final Bucket searched) {
    int size;
    int i;
    ComboItem ci;
    Bucket safety;

    size = comboBox.getItemCount();
    for (i = 0; i < size; i++) {
      ci = (ComboItem) comboBox.getItemAt(i);
      try {
        safety = (Bucket) ci.getValue();
      } catch (Exception e) {
        safety = null;
      }
      // The "" empty entry fails the cast to Bucket and is skipped. The first value equal to
      // searched is selected.
      if ((safety != null) && safety.equals(searched)) {
        comboBox.setSelectedItem(ci);
        break;
      }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addNumberRangeItems">
  /**
   * addNumberRangeItems
   *
   * @param comboBox            The combo box
   * @param min                 The minimal number
   * @param max                 The maximal number
   * @param selectedValue       The selected value
   * @param addEmptyFirst       Whether to add empty first
   */
  public static void addNumberRangeItems(final JComboBox comboBox,
                                         final int min,
                                         final int max,
                                         final Integer selectedValue,
                                         final boolean addEmptyFirst) {
    Runnable run = () -> {
        ComboItem ci = null;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem(Integer.valueOf(-1), ""));
        }
        // Both ends are inclusive: min 1 and max 3 add 1, 2 and 3. When min is greater than max,
        // only the optional empty entry is added.
        for (int i = min; i <= max; i++) {
            ci = new ComboItem(Integer.valueOf(i), String.valueOf(i));
            comboBox.addItem(ci);
        }
        if (selectedValue != null) {
            // A selectedValue inside the range, or -1 when the empty entry was added, selects an
            // entry. Any other value leaves the selection unchanged.
            ComboBoxes.selectItemByInteger(comboBox, selectedValue);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="addBooleanItems">
  /**
   * addBooleanItems
   *
   * @param comboBox      The combo box
   * @param selectedValue The selected value
   * @param addEmptyFirst Whether to add empty first
   */
  public static void addBooleanItems(final JComboBox comboBox,
                                     final Boolean selectedValue,
                                     final boolean addEmptyFirst) {
    Runnable run = () -> {
        ComboItem ci;
        ComboItem selected = null;

        if (addEmptyFirst) {
            comboBox.addItem(new ComboItem("", ""));
        }
        // The values are Boolean objects, while the optional empty entry holds "". A null
        // selectedValue leaves the selection as it was; TRUE or FALSE picks its entry.
        ci = new ComboItem(Boolean.TRUE, Localizer.getString(ComboBoxes.class, "BOOLEAN_TRUE"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && (selectedValue.booleanValue() == true)) {
            selected = ci;
        }
        ci = new ComboItem(Boolean.FALSE, Localizer.getString(ComboBoxes.class, "BOOLEAN_FALSE"));
        comboBox.addItem(ci);
        if ((selectedValue != null) && (selectedValue.booleanValue() == false)) {
            selected = ci;
        }
        if (selected != null) {
            comboBox.setSelectedItem(selected);
        }
    }; // run

    if (SwingUtilities.isEventDispatchThread()) {
        run.run();
    } else {
        try {
           SwingUtilities.invokeAndWait(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }// </editor-fold>
 
  /**
   * Keeps the additional combo box's items equal to the master's.
   */
  static class ComboSyncListener implements javax.swing.event.ListDataListener {
    /**
     * The box whose model this listener observes; it is read only as the source of the copy.
     */
    private final JComboBox master;
    /**
     * The box that is overwritten on every master change; copyItems detaches its action listeners
     * while doing so.
     */
    private final JComboBox additional;

    ComboSyncListener(JComboBox master, JComboBox additional) {
      this.master = master;
      this.additional = additional;
    }

    /**
     * Every master change, whether an insertion, a removal or a change of contents, triggers a
     * full recopy with the selection, not an incremental update. Three addItem calls on the master
     * therefore cause three complete copies.
     */
    public void intervalAdded(javax.swing.event.ListDataEvent e) {
      copyItems(master, additional, true);
    }

    public void intervalRemoved(javax.swing.event.ListDataEvent e) {
      copyItems(master, additional, true);
    }

    /**
     * DefaultComboBoxModel reports selection changes through contentsChanged, so this callback is
     * what carries a new master selection over to the additional box.
     */
    public void contentsChanged(javax.swing.event.ListDataEvent e) {
      copyItems(master, additional, true);
    }
  }
 }
