/*
 * Renders the cells of a file table, choosing by column index: file paths with system icons,
 * sizes, a count, a status with a level icon, and the keys used for encryption and signing. The
 * key columns read a shared KeyDisplayState. Its mode picks both the icon and the tooltip title,
 * and the tooltips are HTML tables built by buildEncryptTooltip and buildSignTooltip. Key user ids
 * pass through escapeHtml before they enter that HTML. One instance renders every cell it is asked
 * for, so the branches set text, icon, tooltip and alignment afresh rather than relying on the
 * previous cell.
 */
package com.lf.commons.window.table;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.core.Localizer;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.ArrayUtil;

import java.awt.Component;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;

public class ColumnCellRenderer extends DefaultTableCellRenderer {
  // ********************************************************************************************************************************************************
  // Constants
  // ********************************************************************************************************************************************************
  public static final URL EMPTY_ICON_URL = ColumnCellRenderer.class.getResource("/com/lf/commons/resource/empty_16.png");
  /**
   * Class.getResource returns null when a resource is not on the classpath, and the renderer calls
   * toString on these URLs, so each image must be packaged at these paths.
   */
  public static final URL INFORMATION_ICON_URL = ColumnCellRenderer.class.getResource("/com/lf/commons/resource/information_16.png");
  public static final URL WARNING_ICON_URL = ColumnCellRenderer.class.getResource("/com/lf/commons/resource/warning_16.png");
  public static final URL FLASH_ICON_URL = ColumnCellRenderer.class.getResource("/com/lf/commons/resource/flash_16.png");
  public static final URL FOLDER_FORBIDDEN_ICON_URL = ColumnCellRenderer.class.getResource("/com/lf/commons/resource/folder_forbidden_16.png");

  /**
   * Year-month-day, then two spaces, then 24-hour time, used for the key creation column of the
   * tooltips.
   */
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

  // ********************************************************************************************************************************************************
  // Variables
  // ********************************************************************************************************************************************************
  protected KeyDisplayState state = null;

  // ********************************************************************************************************************************************************
  // Constructor
  // ********************************************************************************************************************************************************
  @I18nBundle(
      entries = {
          @I18nEntry(key = "TOOLTIP_ENCRYPT_TITLE", text = "The following keys have been used for encryption:"),
          @I18nEntry(key = "TOOLTIP_SIGN_TITLE", text = "The following keys have been used for signing:"),
          @I18nEntry(key = "TOOLTIP_DECRYPT_TITLE", text = "The following keys have been used for decryption:"),
          @I18nEntry(key = "TOOLTIP_VERIFY_TITLE", text = "The following keys have been used for verification:"),
          @I18nEntry(key = "COLUMN_KEYID", text = "Key Id"),
          @I18nEntry(key = "COLUMN_NAME", text = "Name"),
          @I18nEntry(key = "COLUMN_EMAIL", text = "eMail"),
          @I18nEntry(key = "COLUMN_CREATED", text = "Created"),
          @I18nEntry(key = "BYTES", text = "Bytes")
      }
  )
  public ColumnCellRenderer() throws InstantiationException {
    super();
    // this constructor is only for JavaBeans designer
    if (!Beans.isDesignTime()) {
      // Outside design time there is no KeyDisplayState, and the key columns dereference state on
      // every render.
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  // ********************************************************************************************************************************************************
  // Constructor
  // ********************************************************************************************************************************************************
  public ColumnCellRenderer(KeyDisplayState state) {
    super();
    // Only the reference is stored, so later changes to mode or the icons take effect at the next
    // repaint.
    this.state = state;
  }

  // ********************************************************************************************************************************************************
  // Public methods
  // ********************************************************************************************************************************************************
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The super call applies selection and focus colors and sets the default text from the value;
    // the branches below then overwrite text, icon and tooltip.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (column == 0) {
      // full path
      File file = (File) value;
      // A file that exists shows its absolute path and system icon, while a missing one shows only
      // its name with the flash icon. For example, a missing /tmp/a.txt is shown as a.txt.
      if (file.exists()) {
        FileSystemView view = FileSystemView.getFileSystemView();
        setText(file.getAbsolutePath());
        // FileSystemView can throw for some files; in that case the text is still set and only the
        // icon step is skipped.
        try {
          if (file.exists()) {
            setIcon(view.getSystemIcon(file));
          }
        } catch (Exception e) {
          // ignore
        }
      } else {
        setText(file.getName());
        // The cast requires IconLoader to return an ImageIcon for this URL; any other Icon type
        // would throw ClassCastException.
        setIcon((ImageIcon) IconLoader.getInstance().loadIcon(FLASH_ICON_URL.toString()));
      }
      setToolTipText(getText());
      setHorizontalAlignment(LEFT);
    } else if (column == 1) {
      // size
      if (value != null) {
        // The two trailing spaces keep right-aligned text off the cell border. The tooltip gives
        // the exact byte count followed by the localized word for bytes.
        setText(ArrayUtil.formatSize(((Long) value).longValue()) + "  ");
        String tooltip = ArrayUtil.formatBytes(((Long) value).longValue());
        // The lookup uses this.getClass(), so for a subclass the BYTES key is resolved against
        // that subclass rather than ColumnCellRenderer.
        String bytes = Localizer.getString(this.getClass(), "BYTES") + " ";
        setToolTipText(tooltip + " " + bytes);
      } else {
        setText(null);
        setToolTipText(null);
      }
      setIcon(null);
      setHorizontalAlignment(RIGHT);
    } else if (column == 2) {
      // full path
      File file = (File) value;
      if (file.exists()) {
        FileSystemView view = FileSystemView.getFileSystemView();
        setText(file.getAbsolutePath());
        try {
          if (file.exists()) {
            setIcon(view.getSystemIcon(file));
          }
        } catch (Exception e) {
          // ignore
        }
      } else {
        setText(file.getName());
        setIcon((ImageIcon) IconLoader.getInstance().loadIcon(FLASH_ICON_URL.toString()));
      }
      setToolTipText(getText());
      setHorizontalAlignment(LEFT);
    } else if (column == 3) {
      // size
      if (value != null) {
        // Unlike column 1, the tooltip simply repeats the formatted size, and it is null when the
        // value is null.
        setText(ArrayUtil.formatSize(((Long) value).longValue()) + "  ");
      } else {
        setText(null);
      }
      setToolTipText(getText());
      setIcon(null);
      setHorizontalAlignment(RIGHT);
    } else if (column == 4) {
      // integer value, -1 means none
      if (value != null && (Integer) value != -1) {
        // For example, 7 is shown as "7  ", while -1 or null leaves the cell empty. A non-Integer
        // value would fail the cast above.
        setText(value + "  ");
      } else {
        setText(null);
      }
      setToolTipText(getText());
      setIcon(null);
      setHorizontalAlignment(RIGHT);
    } else if (column == 5) {
      // status
      StatusEntry status = (StatusEntry) value;
      String full = status.getMessage();
      setText(full);
      // The level picks the icon following the StatusEntry scale: 0 gets a blank icon that keeps
      // text aligned with rows that have one, and 4 gets the forbidden-folder image.
      int level = status.getLevel();
      if (level == 0) {
        setIcon((ImageIcon) IconLoader.getInstance().loadIcon(EMPTY_ICON_URL.toString()));
      } else if (level == 1) {
        setIcon((ImageIcon) IconLoader.getInstance().loadIcon(INFORMATION_ICON_URL.toString()));
      } else if (level == 2) {
        setIcon((ImageIcon) IconLoader.getInstance().loadIcon(WARNING_ICON_URL.toString()));
      } else if (level == 3) {
        setIcon((ImageIcon) IconLoader.getInstance().loadIcon(FLASH_ICON_URL.toString()));
      } else if (level == 4) {
        setIcon((ImageIcon) IconLoader.getInstance().loadIcon(FOLDER_FORBIDDEN_ICON_URL.toString()));
      }
      setToolTipText(full);
      setHorizontalAlignment(LEFT);
    } else if (column == 6) {
      // encryption / decryption keys
      setText(null);
      // Modes 3 and 4 decrypt and modes 1 and 2 encrypt. For example, mode 3 gets the decrypt icon
      // and a tooltip titled with TOOLTIP_DECRYPT_TITLE.
      if (state.mode == 3 || state.mode == 4) {
        setIcon(state.decryptIcon);
      } else if (state.mode == 1 || state.mode == 2) {
        setIcon(state.encryptIcon);
      }
      KeyPairInformation[] keys = (KeyPairInformation[]) value;
      // When there are no keys, the icon chosen above is cleared so the cell is blank and has no
      // tooltip.
      if (keys == null || keys.length < 1) {
        setIcon(null);
        setToolTipText(null);
      } else {
        setToolTipText(buildEncryptTooltip(keys));
      }
      setHorizontalAlignment(LEFT);
    } else if (column == 7) {
      // signing / verification keys
      setText(null);
      // Only modes 2 and 4 involve signatures, so in the other modes the cell never receives the
      // sign or verify icon here.
      if (state.mode == 4) {
        setIcon(state.verifyIcon);
      } else if (state.mode == 2) {
        setIcon(state.signIcon);
      }
      KeyPairInformation[] keys = (KeyPairInformation[]) value;
      if (keys == null || keys.length < 1) {
        setIcon(null);
        setToolTipText(null);
      } else {
        setToolTipText(buildSignTooltip(keys));
      }
      setHorizontalAlignment(LEFT);
    } else {
      // unknown column
      System.out.println("Unknown column with value " + value.toString());
    }
    // The same component is returned for every cell; JTable paints it and then moves on to the
    // next cell.
    return this;
  }

  /**
   * The tooltip starts with a mode-dependent title and a four-header row, then adds one row per
   * key: the raw key id, the formatted id, the name and email from the first user id, and the
   * creation time. Every key must have at least one user id, or index 0 throws.
   */
  public String buildEncryptTooltip(KeyPairInformation[] keys) {
    // The initial capacity of 0 only means the builder grows as rows are appended.
    StringBuilder tip = new StringBuilder(0);
    tip.append("<html><body>");
    if (state.mode == 3 || state.mode == 4) {
      tip.append(Localizer.getString(ColumnCellRenderer.class, "TOOLTIP_DECRYPT_TITLE"))
          .append("<br> <br><table border='1'>");
    } else if (state.mode == 1 || state.mode == 2) {
      tip.append(Localizer.getString(ColumnCellRenderer.class, "TOOLTIP_ENCRYPT_TITLE"))
          .append("<br> <br><table border='1'>");
    }
    tip.append("<tr>");
    tip.append("<th>").append(Localizer.getString(ColumnCellRenderer.class, "COLUMN_KEYID")).append("</th>");
    tip.append("<th>").append(Localizer.getString(ColumnCellRenderer.class, "COLUMN_NAME")).append("</th>");
    tip.append("<th>").append(Localizer.getString(ColumnCellRenderer.class, "COLUMN_EMAIL")).append("</th>");
    tip.append("<th>").append(Localizer.getString(ColumnCellRenderer.class, "COLUMN_CREATED")).append("</th>");
    tip.append("</tr>");
    for (KeyPairInformation key : keys) {
      tip.append("<tr>");
      tip.append("<td align='right'>").append(key.getKeyID()).append("</td>");
      tip.append("<td align='left'>").append(KeyIds.formatKeyId(key.getKeyID())).append("</td>");
      // The name and email are escaped, so markup in a user id appears as text instead of changing
      // the tooltip layout.
      tip.append("<td align='left'>").append(escapeHtml(KeyIds.extractName(key.getUserIDs()[0]))).append("</td>");
      tip.append("<td align='left'>").append(escapeHtml(KeyIds.extractEmail(key.getUserIDs()[0]))).append("</td>");
      tip.append("<td align='left'>").append(DATE_FORMAT.format(key.getCreationTime())).append("</td>");
      tip.append("</tr>");
    }
    tip.append("</table></body></html>");
    return tip.toString();
  }

  /**
   * This method mirrors buildEncryptTooltip but titles the table by signing mode: 4 for
   * verification and 2 for signing.
   */
  public String buildSignTooltip(KeyPairInformation[] keys) {
    StringBuilder tip = new StringBuilder(0);
    tip.append("<html><body>");
    if (state.mode == 4) {
      tip.append(Localizer.getString(ColumnCellRenderer.class, "TOOLTIP_VERIFY_TITLE"))
          .append("<br> <br><table border='1'>");
    } else if (state.mode == 2) {
      tip.append(Localizer.getString(ColumnCellRenderer.class, "TOOLTIP_SIGN_TITLE"))
          .append("<br> <br><table border='1'>");
    }
    tip.append("<tr>");
    tip.append("<th>").append(Localizer.getString(ColumnCellRenderer.class, "COLUMN_KEYID")).append("</th>");
    tip.append("<th>").append(Localizer.getString(ColumnCellRenderer.class, "COLUMN_NAME")).append("</th>");
    tip.append("<th>").append(Localizer.getString(ColumnCellRenderer.class, "COLUMN_EMAIL")).append("</th>");
    tip.append("<th>").append(Localizer.getString(ColumnCellRenderer.class, "COLUMN_CREATED")).append("</th>");
    tip.append("</tr>");
    for (KeyPairInformation key : keys) {
      tip.append("<tr>");
      tip.append("<td align='right'>").append(key.getKeyID()).append("</td>");
      tip.append("<td align='left'>").append(KeyIds.formatKeyId(key.getKeyID())).append("</td>");
      // As above, only the first user id of each key is read, and its parts are escaped before
      // insertion.
      tip.append("<td align='left'>").append(escapeHtml(KeyIds.extractName(key.getUserIDs()[0]))).append("</td>");
      tip.append("<td align='left'>").append(escapeHtml(KeyIds.extractEmail(key.getUserIDs()[0]))).append("</td>");
      tip.append("<td align='left'>").append(DATE_FORMAT.format(key.getCreationTime())).append("</td>");
      tip.append("</tr>");
    }
    tip.append("</table></body></html>");
    return tip.toString();
  }

  // key user ids come from outside, so they must not be rendered as HTML
  private static String escapeHtml(Object value) {
    // Null stays null; StringBuilder.append then writes the four characters "null" into the cell.
    if (value == null) {
      return null;
    }
    // The ampersand is replaced first; doing it later would turn the entities made by the other
    // replacements into "&amp;lt;" and similar.
    return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * What the key columns show: the mode (1 encrypt, 2 encrypt and sign, 3 decrypt, 4 decrypt and
   * verify) and the icons of its operations.
   */
  public static class KeyDisplayState {
    /**
     * The key columns compare this with 1 to 4 on every render, so a change shows at the next
     * repaint.
     */
    public int mode;
    /**
     * The encrypt and decrypt icons are used by the encryption column, and the sign and verify
     * icons by the signing column.
     */
    public Icon encryptIcon;
    public Icon decryptIcon;
    public Icon signIcon;
    public Icon verifyIcon;
  }

  /** The status of a row: its message and level (0 none, 1 info, 2 warning, 3 error, 4 no access). */
  public interface StatusEntry {
    /**
     * The message is both the cell text and its tooltip.
     */
    String getMessage();

    /**
     * This is read only for the icon choice; the renderer maps values 0 to 4 to icons.
     */
    int getLevel();
  }
}
