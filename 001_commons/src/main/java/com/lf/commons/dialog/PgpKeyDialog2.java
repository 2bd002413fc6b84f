/*
 * A modal Swing dialog with a bottom bar holding OK, Cancel and a toolbar icon button beside a
 * status bar, plus a routine that turns a PGP key store into table rows. Each constructor that
 * takes an owner builds the widgets in initComponents and then, outside design time, runs
 * initDialog. initDialog localizes the dialog, sets the icon, strips the status bar's progress
 * widget, routes all three buttons to actionPerformed and installs Escape as the close key.
 * actionPerformed defers to the event thread and hides the dialog when the event's source is the
 * root pane. showDialog shows the dialog and returns the shared result field; loadKeys re-posts
 * itself to the event thread and builds one row per key pair, indexed to match the columns array.
 */
package com.lf.commons.dialog;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.pgp.KeyLookup;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class PgpKeyDialog2 extends JDialog implements ConfigurableUnit, ActionListener {

  /**
   * Table column model: ten localized, visible columns and a hidden "KEY" column. loadKeys writes
   * rows by fixed index 0 to 10, so the order here must stay in step with those indices.
   */
  protected final static ColumnDefinition columns[] = {
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_KEYID"), "KEYID", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_REALNAME"), "REALNAME", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_EMAIL"), "EMAIL", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_PUBKEY_ENCRYPT"), "PUBKEY_ENCRYPT", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_PUBKEY_VERIFY"), "PUBKEY_VERIFY", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_SECKEY_DECRYPT"), "SECKEY_DECRYPT", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_SECKEY_SIGN"), "SECKEY_SIGN", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_PASSPHRASE"), "PASSPHRASE", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_CREATED"), "CREATED", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition(Localizer.getString(PgpKeyDialog2.class,
          "COLUMN_EXPIRE"), "EXPIRE", true), //$NON-NLS-1$ //$NON-NLS-2$
      new ColumnDefinition("",  "KEY", false) }; //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * Result codes returned by showDialog and getResult.
   */
  public static final int RESULT_OK = 1;
  public static final int RESULT_CANCEL = 2;
  
  

  protected String selectedKeyId = null;
  /**
   * Defaults to cancel, so a dialog closed without anything assigning another value reports
   * RESULT_CANCEL.
   */
  protected int result = RESULT_CANCEL;
  protected HierarchyBoundsListener boundsListener = null;
  protected KeyStore keyStore = null;
  
  protected KeyLookup keyLookup;
  private JPanel buttonPanel;
  protected JButton buttonOK_I18N;
  protected JButton buttonCancel_I18N;
  protected JButton helpButton;
  protected StatusBar statusBar;

  
  /**
   * Default texts for the keys this class looks up through Localizer, such as TITLE and the
   * COLUMN_ entries read by the columns array.
   */
  @I18nBundle(value = {
      @I18nEntry(key = "TITLE", value = "PGP Key Dialog"),
      @I18nEntry(key = "MESSAGE_INITIAL", value = "You are ready to create a new PGP key now"),
      @I18nEntry(key = "MENU_NEW", value = "Create New Key..."),
      @I18nEntry(key = "MENU_IMPORT", value = "Import Keys..."),
      @I18nEntry(key = "MENU_EXPORT", value = "Export Keys..."),
      @I18nEntry(key = "MENU_JCE_POLICY", value = "Check Key Strength..."),
      @I18nEntry(key = "MENU_MANAGE", value = "PGP Keys..."),
      @I18nEntry(key = "PGP_KEYS_UNCHANGED", value = "PGP key settings have not been changed"),
      @I18nEntry(key = "JCE_POLICY", value = "Unlimited key strength is enabled, OpenPGP functionality can be used"),
      
      @I18nEntry(key = "COLUMN_KEYID", value = "Key Id"),
      @I18nEntry(key = "COLUMN_REALNAME", value = "Name"),
      @I18nEntry(key = "COLUMN_EMAIL", value = "eMail"),
      @I18nEntry(key = "COLUMN_PUBKEY_ENCRYPT", value = ""),
      @I18nEntry(key = "COLUMN_PUBKEY_VERIFY", value = ""),
      @I18nEntry(key = "COLUMN_SECKEY_DECRYPT", value = ""),
      @I18nEntry(key = "COLUMN_SECKEY_SIGN", value = ""),
      @I18nEntry(key = "COLUMN_PASSPHRASE", value = ""),
      @I18nEntry(key = "COLUMN_CREATED", value = "Created"),
      @I18nEntry(key = "COLUMN_EXPIRE", value = "Expire"),
      
      @I18nEntry(key = "TABLE_TITLE", value = "Installed PGP Keys"),
      @I18nEntry(key = "TOOLTIP_ADD", value = "Generate new single public/private key"),
      @I18nEntry(key = "TOOLTIP_EDIT", value = "Set the passphrase for the selected key (private keys only)"),
      @I18nEntry(key = "TOOLTIP_DELETE", value = "Delete the selected keys"),
      @I18nEntry(key = "TOOLTIP_IMPORT", value = "Import keys from keyring files"),
      @I18nEntry(key = "TOOLTIP_EXPORT", value = "Export keys into keyring files"),
      
      @I18nEntry(key = "POPUP_ADD", value = "New Single Key..."),
      @I18nEntry(key = "POPUP_EDIT", value = "Set Passphrase..."),
      @I18nEntry(key = "POPUP_DELETE", value = "Delete Keys"),
      @I18nEntry(key = "POPUP_IMPORT", value = "Import Keys..."),
      @I18nEntry(key = "POPUP_SAVE_FILE", value = "Export Keys..."),
      @I18nEntry(key = "POPUP_EXPORT", value = "Export Keys..."),
      
      @I18nEntry(key = "TOOLTIP_EXPORT", value = "Export the selected keys into keyring files"),
      @I18nEntry(key = "KEYRING_SUFFIX", value = "PGP Keyring File"),
      @I18nEntry(key = "IMPORT_TOTALS", value = "Successfully imported %winners% key(s)"),
      @I18nEntry(key = "IMPORT_LOSERS", value = "%losers% could not be imported (already exists?)"),
      @I18nEntry(key = "ERROR_DELETE", value = "Error: The selected keys could not be deleted"),
      @I18nEntry(key = "SUCCESS_DELETE", value = "Deleted %count% key(s)"),
      @I18nEntry(key = "EXPORT_TOTALS", value = "Successfully exported %winners% key(s) into file %file%"),
      @I18nEntry(key = "EXPORT_LOSERS", value = "%losers% could not be exported into file %file%"),
      @I18nEntry(key = "EXPORT_NO_DATA", value = "No key data found to be exported"),
      
      @I18nEntry(key = "PASSWORD_TITLE", value = "Passphrase Dialog"),
      @I18nEntry(key = "PASSWORD_SUBTITLE", value = "Please enter passphrase, leave empty to unset"),
      @I18nEntry(key = "PASSWORD_PASSPHRASE", value = "Passphrase"),
      @I18nEntry(key = "PASSWORD_HINT", value =
          "<html>A passphrase is required to unlock a private PGP key<br>" +
          "and may consist of arbitrary letters, symbols, and numbers.<br>" +
          "Private keys must be unlocked to create signature files.<br></html>"),
          
      @I18nEntry(key = "GENERATING_KEY", value = "Generating new PGP key..."),
      @I18nEntry(key = "GENERATED_KEY", value = "The new PGP key has been added"),
      @I18nEntry(key = "ERROR_GENERATE_KEY", value = "Error: The new PGP key could not be generated")
  })
  public PgpKeyDialog2() throws InstantiationException {
    
    super();
    // The no-argument constructor serves only GUI builders. Outside design time it throws, so
    // runtime code must use a constructor that takes an owner.
    if (!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!"); //$NON-NLS-1$
    
    initComponents();
    
  }

  public PgpKeyDialog2(Frame frame) {
    
    super(frame);
    // The owner is checked only after the super call, so a null owner fails here with a
    // NullPointerException instead of creating an ownerless dialog.
    if (frame == null)
      throw new NullPointerException("Frame owner must not be null"); //$NON-NLS-1$
      
    super.setModal(true);
    // APPLICATION_EXCLUDE keeps this dialog from being blocked by other application-modal dialogs.
    super.setModalExclusionType(JDialog.ModalExclusionType.APPLICATION_EXCLUDE);
    initComponents();
    
    // At design time only the widget tree is built; localization, icon lookup and listener wiring
    // are skipped.
    if (Beans.isDesignTime())
      return;
    
    initDialog();
    
  }

  public PgpKeyDialog2(Dialog dialog) {
    
    super(dialog);
    if (dialog == null)
      throw new NullPointerException("Dialog owner must not be null"); //$NON-NLS-1$
      
    super.setModal(true);
    super.setModalExclusionType(JDialog.ModalExclusionType.APPLICATION_EXCLUDE);
    initComponents();
    
    if (Beans.isDesignTime())
      return;
    
    initDialog();
    
  }

  private void initDialog() {
    
    Localizer.localize(this, PgpKeyDialog2.class);
    super.setTitle(Localizer.getString(PgpKeyDialog2.class, "TITLE")); //$NON-NLS-1$
    // Looks the icon up by the string form of NetworkConnectionDialog's client network icon; the
    // cast assumes the map holds an ImageIcon under that key.
    super.setIconImage(((ImageIcon) IconLoader.getIcons().get(NetworkConnectionDialog.clientNetworkIcon.toString())).getImage());
    
    ProgressHandle s = statusBar.getProgressHandle();
    s.setProgress(100);
    // Removes the progress component from its parent so the status bar shows no progress widget.
    // This assumes the component already has a parent; otherwise getParent() returns null and the
    // call throws.
    s.getComponent().getParent().remove(s.getComponent());
    
    // All three buttons share this one listener, so actionPerformed has to tell them apart by
    // event source or action command.
    buttonOK_I18N.addActionListener(this);
    buttonCancel_I18N.addActionListener(this);
    helpButton.addActionListener(this);

    // attach additional dialog behaviour
    new PgpKeyDialogInstaller(this);
    
  }
  
  /**
   * Register the key code as the "Close Dialog" shortcut.
   * 
   * @param keyCode
   *          The key code of the close key.
   */
  public void registerCloseKey(final int keyCode) {
    
    // A modifier value of 0 means the bare key, with no Shift or Ctrl.
    KeyStroke ks = KeyStroke.getKeyStroke(keyCode, 0);
    // WHEN_IN_FOCUSED_WINDOW fires whichever child has focus. The action's source is the root
    // pane, which actionPerformed treats as a close request.
    super.getRootPane().registerKeyboardAction(this, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
    // The window's close button takes the same path: DO_NOTHING stops Swing from hiding the dialog
    // itself, and windowClosing sends an event whose source is the root pane.
    super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    super.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        actionPerformed(new ActionEvent(getRootPane(), ActionEvent.ACTION_PERFORMED, null));
      }
    });
    
  }
  
  /*
   * ConfigurableUnit interface implementation
   */
  
  @Override
  public void configureUnit(String unitName, Configuration configuration) {
    // Restores state through UnitConfigs under the name "this", which matches the name given to
    // the dialog in initComponents.
    UnitConfigs.configure(unitName, configuration, this, "this"); //$NON-NLS-1$
  }

  @Override
  public void storeUnit(String unitName, Configuration configuration) {
    // Counterpart of configureUnit: stores state under the same "this" name.
    UnitConfigs.store(unitName, configuration, this, "this"); //$NON-NLS-1$
  }

  /**
   * Registry callbacks need no action here.
   */
  @Override
  public void unitRegistered(UnitRegistry registry, String unitName) {
  }

  @Override
  public void unitUnregistered(UnitRegistry registry, String unitName) {
  }
  
  public void setSelectedKeyId(String keyId) {
    
    this.selectedKeyId = keyId;
    // The help button is enabled only while a key id is set; passing null disables it again.
    helpButton.setEnabled(null != selectedKeyId);
    
  }
  
  /**
   * Called off the event thread, invokeAndWait blocks the caller until setVisible returns. Because
   * the dialog is modal, that happens only once the dialog is hidden, so result is read after
   * closing.
   */
  public int showDialog() {

    Runnable openDialog = () -> setVisible(true);
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(openDialog);
      } catch (Exception e) {
        // If the wait fails (interruption or an exception thrown during setVisible), the trace is
        // printed and the current result is still returned.
        e.printStackTrace();
      }
    }
    else {
      // On the event thread a modal setVisible runs a nested event loop, so this call also returns
      // only after the dialog is hidden.
      setVisible(true);
    }

    return result;
    
  }
  
  @Override
  public void setVisible(boolean b) {
    // Only forwards to JDialog.
    super.setVisible(b);
  }
  
  /**
   * Return the dialogs result after it has been closed.
   * 
   * @return the dialog's result code.
   */
  public int getResult() {
    return result;
  }
  
  protected void loadKeys(KeyStore keyStore, KeyLookup keyLookup) {
    
    // Off the event thread the load is re-posted with the same arguments and the caller returns at
    // once, before any rows exist.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> loadKeys(keyStore, keyLookup));
      return;
    }

    try {
      

      // the list of all keys in the store
      com.didisoft.pgp.KeyPairInformation[] pairs = keyStore.getKeys();
      
      // the tables row set
      Object[][] rows = new Object[pairs.length][columns.length];
      
      // collect key description values
      for (int i = 0; i < pairs.length; ++i) {
        
        // Each key has its own try. If one key fails, for example because it has no user ids and
        // index 0 is out of bounds, the trace is printed, that row stays all null and later keys
        // are still processed.
        try {
          
          // get the first user id (real name + eMail) of the key
          String keyUserId = pairs[i].getUserIDs()[0];
          
          // the formatted key id
          String keyId = KeyIds.formatKeyId(pairs[i].getKeyID());
          
          // public key available?
          boolean publicKey = pairs[i].getRawPublicKeyRing() != null;
          
          // secret key available too?
          boolean secretKey = pairs[i].getRawPrivateKeyRing() != null;
          
          // key identifier already available?
          boolean newKeyId = keyLookup.find(keyId) != null;
          
          // populate the row data depending on the key's properties
          String keyIdStr = keyId;
          
          String realNameStr = KeyIds.getRealName(keyUserId);
          
          String emailStr = KeyIds.getEmail(keyUserId);
          
          rows[i][0] = keyIdStr; // key id (all public keys)
          rows[i][1] = realNameStr; // real name = first userId 
          rows[i][2] = emailStr; // email of the first userId
          // Example: a pair with a public ring but no private ring yields Y, Y, N, N in columns 3
          // to 6; a pair with both rings yields Y in all four.
          rows[i][3] = (publicKey ? "Y" : "N");   // public key available - Can Encrypt //$NON-NLS-1$ //$NON-NLS-2$
          rows[i][4] = (publicKey ? "Y" : "N"); // public key available - Can Verify //$NON-NLS-1$ //$NON-NLS-2$
          rows[i][5] = (secretKey ? "Y" : "N");    // secret key available - Can Decrypt //$NON-NLS-1$ //$NON-NLS-2$
          rows[i][6] = (secretKey ? "Y" : "N");    // secret key available - Can Sign //$NON-NLS-1$ //$NON-NLS-2$
          rows[i][7] = (newKeyId) ? "Y" : "N"; // passphrase available
          rows[i][8] =  pairs[i].getCreationTime();
          // Expiry is derived by KeyIds from the creation time and the number of valid days.
          rows[i][9] =  KeyIds.getExpiry(pairs[i].getCreationTime(),
              pairs[i].getValidDays());
          // The hidden KEY column holds the KeyPairInformation object itself.
          rows[i][10] =  pairs[i];
          
        } catch (Exception e) { e.printStackTrace(); }
      }
      
    } catch (Exception e) { e.printStackTrace(); }

  }
  
  /**
   * Builds the widget tree in the layout builder's style. It runs before initDialog, which depends
   * on these fields being non-null.
   */
  private void initComponents() {

    JPanel dialogPane = new JPanel();
    JPanel buttonBar = new JPanel();
    buttonPanel = new JPanel();
    JPanel panel2 = new JPanel();
    buttonOK_I18N = new JButton();
    buttonCancel_I18N = new JButton();
    JToolBar toolBar = new JToolBar();
    helpButton = new JButton();
    statusBar = new StatusBar();

    //======== this ========
    setTitle("PGP Key Dialog");
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    setName("this");
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    //======== dialogPane ========
    {
      dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
      dialogPane.setName("dialogPane");
      // One filling column and two rows: the first row takes all spare height, the second holds
      // the button bar at its preferred height.
      dialogPane.setLayout(new TableLayout(new double[][] {
        {TableLayout.FILL},
        {TableLayout.FILL, TableLayout.PREFERRED}}));

      //======== buttonBar ========
      {
        buttonBar.setBorder(BorderFactory.createEmptyBorder());
        buttonBar.setName("buttonBar");
        // Three columns: the status bar fills the left, then a fixed 20-pixel gap, then the
        // buttons at their preferred width on the right.
        buttonBar.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL, 20, TableLayout.PREFERRED},
          {TableLayout.FILL}}));

        //======== buttonPanel ========
        {
          // The panel's name is "panel3", not the field name.
          buttonPanel.setName("panel3");
          buttonPanel.setLayout(new FlowLayout());

          //======== panel2 ========
          {
            panel2.setName("panel2");
            // One preferred-width cell each for OK, Cancel and the toolbar, with 5 pixels between
            // them.
            panel2.setLayout(new TableLayout(new double[][] {
              {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
              {TableLayout.PREFERRED}}));
            ((TableLayout)panel2.getLayout()).setHGap(5);

            //---- buttonOK_I18N ----
            buttonOK_I18N.setText("OK");
            buttonOK_I18N.setName("buttonOK_I18N");
            panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

            //---- buttonCancel_I18N ----
            buttonCancel_I18N.setText("Cancel");
            buttonCancel_I18N.setName("buttonCancel_I18N");
            panel2.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

            //======== toolBar ========
            {
              toolBar.setFloatable(false);
              toolBar.setName("toolBar");

              //---- helpButton ----
              helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
              // Starts disabled and is enabled only by setSelectedKeyId with a non-null id.
              helpButton.setEnabled(false);
              helpButton.setName("buttonHelp");
              toolBar.add(helpButton);
            }
            panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
          }
          buttonPanel.add(panel2);
        }
        buttonBar.add(buttonPanel, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        //======== statusBar ========
        {
          statusBar.setBorder(new EmptyBorder(0, 5, 0, 0));
          // Neither progress nor status text is shown at first.
          statusBar.setProgressVisible(false);
          statusBar.setShowStatus(false);
          statusBar.setName("statusBar");
        }
        buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));
      }
      dialogPane.add(buttonBar, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    // The size must be set before centering, because setLocationRelativeTo positions the dialog
    // using its current size.
    setSize(610, 480);
    setLocationRelativeTo(getOwner());
  }

  @Override
  public void actionPerformed(final ActionEvent e) {

    // invokeLater runs the handling after the current event finishes, even when this is already
    // called on the event thread.
    SwingUtilities.invokeLater(() -> {

      // close key pressed?
      if (e.getSource() == getRootPane()) {
        PgpKeyDialog2.this.setVisible(false);
        return;
      }

      // Button events reach this point with their action command.
      final String actionCmd = e.getActionCommand();
      if (actionCmd == null) {
        String text = "";
      }
      
    });

  }
  
  /**
   * Attaches the dialog's keys: Escape closes it.
   */
  static class PgpKeyDialogInstaller {
    /**
     * Constructing an installer registers Escape as the close key; no reference to the installer
     * is kept.
     */
    PgpKeyDialogInstaller(PgpKeyDialog2 dialog) {
      dialog.registerCloseKey(java.awt.event.KeyEvent.VK_ESCAPE);
    }
  }

}
