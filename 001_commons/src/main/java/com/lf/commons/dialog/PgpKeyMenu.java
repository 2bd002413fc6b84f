package com.lf.commons.dialog;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import com.lf.commons.core.Localizer;
import com.lf.commons.keys.KeyDatabase;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.codec.Configuration;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.chooser.FileChooserPanel;
import com.lf.commons.wizard.keychooser.ExportOptionsPage;
import com.lf.commons.wizard.keychooser.KeyGenPage;
import com.lf.commons.wizard.keychooser.KeyOutputPage;
import com.lf.commons.keychooser.KeyChooserPanel;
import com.lf.commons.wizard.KeyExportWizard;
import com.lf.commons.wizard.KeyGenWizard;
import com.lf.commons.wizard.KeyImportWizard;
import com.lf.commons.io.FileEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.printing2.TaskMonitor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Menu for managing the PGP keys of a key database.
 * Offers creating, importing and exporting keys, and shows
 * the key dialog.
 * <p>
 * The host docking panel must be set, otherwise the menu cannot
 * show dialogs.
 * <p>
 * Set a Java Cryptography Extension (JCE) policy fallback routine
 * before adding the menu items.
 */
public class PgpKeyMenu implements ActionListener
{
   /**
    * The dialog, optional.
    * If set, it is asked for user selections.
    * Null otherwise.
    */
   protected PgpKeyDialog keyDialog = null;

   /**
    * The key data model.
    * Never null.
    */
   protected KeyDatabase keyManager = null;

   /**
    * The dock panel to display the dialog in the center.
    * Also used to obtain the status bar and the application
    * frame.
    */
   protected DockingPanel host = null;

   //
   // The menu items.
   // Null if not used.
   //

   protected JMenuItem newKeyItem = null;

   protected JMenuItem importKeyItem = null;

   protected JMenuItem exportKeyItem = null;

   protected JMenuItem jcePolicyItem = null;

   protected JMenuItem manageKeysItem = null;

   /**
    * The fallback routine, to show the JCE policy window.
    * Null for none.
    */
   protected Runnable jcePolicyFallback = null;

   /**
    * Constructor for design time, works for Bean containers only.
    *
    * @throws InstantiationException If not used in a Bean container.
    */
   public PgpKeyMenu() throws InstantiationException
   {
      if (! Beans.isDesignTime())
         throw new InstantiationException("Do not use this constructor!");
   }

   /**
    * Initialise the menu with the given key database.
    * <p>
    * Make sure the dialog's host panel is set before launching dialog.
    */
   public PgpKeyMenu(KeyDatabase keyManager)
   {
      if (keyManager == null)
         throw new NullPointerException();

      this.keyManager = keyManager;
   }

   /**
    * Set/change the dialog's host docking panel.
    * The host is used to obtain the parent frame and the status bar.
    *
    * @param h The docking panel host, null for none.
    */
   public void setHost(DockingPanel h)
   {
      this.host = h;
   }

   /**
    * Set fallback routine to show the JCE policy window.
    * <p>
    * This method should be called before building up the menu.
    *
    * @param fallback The routine, null for no fallback.
    */
   public void setJcePolicyFallback(Runnable fallback)
   {
      this.jcePolicyFallback = fallback;
   }

   /**
    * Add menu items to menu bar or menu.
    * <p>
    * The fallback must be installed before calling this method.
    *
    * @param menu       The menu to add the choices to.
    */
   public void addMenuItems(JMenu menu)
   {
      boolean enabled  = KeyDatabase.isCryptoAvailable();

      newKeyItem = new JMenuItem(Localizer.getText(PgpKeyDialog.class, "MENU_NEW"));
      newKeyItem.setActionCommand("actionPGPNew");
      newKeyItem.addActionListener(this);
      newKeyItem.setSelectedIcon(null);
      newKeyItem.setIcon(null);
      newKeyItem.setEnabled(enabled);
      menu.add(newKeyItem);

      importKeyItem = new JMenuItem(Localizer.getText(PgpKeyDialog.class, "MENU_IMPORT"));
      importKeyItem.setActionCommand("actionPGPImport");
      importKeyItem.addActionListener(this);
      importKeyItem.setEnabled(enabled);
      menu.add(importKeyItem);

      exportKeyItem = new JMenuItem(Localizer.getText(PgpKeyDialog.class, "MENU_EXPORT"));
      exportKeyItem.setActionCommand("actionPGPExport");
      exportKeyItem.addActionListener(this);
      exportKeyItem.setEnabled(enabled);
      menu.add(exportKeyItem);

      menu.addSeparator();

      jcePolicyItem = new JMenuItem(Localizer.getText(PgpKeyDialog.class, "MENU_JCE_POLICY"));
      jcePolicyItem.setActionCommand("actionPGPJCEPolicy");
      jcePolicyItem.addActionListener(this);
      jcePolicyItem.setEnabled( this.jcePolicyFallback != null );
      menu.add(jcePolicyItem);

      manageKeysItem = new JMenuItem(Localizer.getText(PgpKeyDialog.class, "MENU_MANAGE"));
      manageKeysItem.setIcon(new ImageIcon(
                          Objects.requireNonNull(PgpKeyDialog.class.getResource(
                             "/com/lf/commons/resource/key1_16.png"))));
      manageKeysItem.setActionCommand("actionPGPManage");
      manageKeysItem.setEnabled(enabled);
      manageKeysItem.addActionListener(this);
      menu.add(manageKeysItem);
   }

   /**
    * Get the 'New Key' menu item.
    * <p>
    * All menu items are null before calling addMenuItems().
    *
    * @return The menu item or null.
    */
   public JMenuItem getNewItem()
   { return newKeyItem; }

   /**
    * Get the 'Import' menu item.
    *
    * @return The menu item or null.
    */
   public JMenuItem getImportItem()
   { return importKeyItem; }

   /**
    * Get the 'Export' menu item.
    *
    * @return The menu item or null.
    */
   public JMenuItem getExportItem()
   { return exportKeyItem; }

   /**
    * Get the 'Manage' menu item.
    *
    * @return The menu item or null.
    */
   public JMenuItem getManageItem()
   { return manageKeysItem; }

   /**
    * Answer to user's selections from the menu and the key dialog.
    */
   @Override
   public void actionPerformed(final ActionEvent e)
   {
      // Defers all handling to a later turn of the event queue, so the menu or button that fired
      // the event finishes its own processing before a modal dialog or wizard opens. The event is
      // captured as final so the lambda can read its source and command.
      SwingUtilities.invokeLater(() -> {

      Object snd = e.getSource();
      String ac = e.getActionCommand();
      // A null action command is treated as an empty string, so the equals tests below never throw
      // and an empty command matches no branch.
      if (ac == null)
         ac = "";

      // Menu items are matched by their action command, not by source identity. The null checks
      // keep this working before addMenuItems() has run.
      if ((manageKeysItem != null) && (ac.equals(manageKeysItem.getActionCommand())))
      {
         showKeyDialog();
         return;
      }

      // "Add", "Load File" and "Save File" come from the key dialog's buttons, not from menu
      // items. They take the same paths as the matching menu entries.
      if (
          ((newKeyItem != null) && (ac.equals(newKeyItem.getActionCommand())))
          ||
          (ac.equals("Add"))
         )
      {
         generateKey();
         return;
      }

      if (
          ((importKeyItem != null) && (ac.equals(importKeyItem.getActionCommand())))
          ||
          (ac.equals("Load File"))
         )
      {
         importKeys();
         return;
      }

      if (
          ((exportKeyItem != null) && (ac.equals(exportKeyItem.getActionCommand())))
          ||
          (ac.equals("Save File"))
         )
      {
         exportKeys();
         return;
      }

      if (
          (jcePolicyItem != null)
          &&
          (ac.equals(jcePolicyItem.getActionCommand()))
         )
      {
         // With crypto already available, the user only gets a status hint and the fallback is not
         // run. This branch assumes a host is set, because it dereferences host without a check.
         if ( KeyDatabase.isCryptoAvailable() )
         {
            final String s = Localizer.getText(PgpKeyDialog.class, "JCE_POLICY");
            this.host.getStatusBar().showMessage(s, MessageType.INFO, 5000);
         }
         else
         {
            if (jcePolicyFallback != null)
               jcePolicyFallback.run();
         }
         return;
      }

      // "Delete" and "Edit" do not return here. Execution falls through to the dialog button
      // checks below, which do not match these commands and so have no effect.
      if (ac.equals("Delete"))
         deleteSelectedKeys();
      else if (ac.equals("Edit"))
         changePassphrase();

      // Every check below compares the source with components of the open key dialog. Without a
      // dialog there is nothing left to handle.
      if (keyDialog == null)
         return;  // Not using dialog

      //
      // Handle the command
      //

      if (snd == keyDialog.getRootPane())
      {
         keyDialog.setVisible(false);
      }
      else if (snd == keyDialog.buttonOK_I18N)
      {
         // A result of 1 means OK, and 2 means Cancel. showKeyDialog() treats 2 as "keys
         // unchanged".
         keyDialog.result = 1;
         keyDialog.setVisible(false);
         // Only on OK is the dialog's working key store put into the database. Cancel drops every
         // edit made inside the dialog.
         keyManager.setKeyStore(keyDialog.keyStore);

         // Make sure we keep any passwords made

         keyManager.setPassphraseLookup(keyDialog.keyLookup);
      }
      else if (snd == keyDialog.buttonCancel_I18N)
      {
         keyDialog.result = 2;
         keyDialog.setVisible(false);
      }
      else if (snd == keyDialog.helpButton)
      {
         Localizer.showHelp(keyDialog.helpTopic);
      }

      });
   }

   /**
    * Show the dialog, modally.
    * Does not print a message when closing with OK.
    */
   public void showKeyDialog()
   {
      // The same identifier is used to register and unregister the dialog. The two calls must stay
      // in step.
      final String dialogHelpId = "Commons_PGPKeyDialog";

      // A new dialog is built for each call. Its reference is cleared at the end of this method,
      // so this test only fails for a call made while the dialog is still open.
      if (keyDialog == null)
      {
         //
         // Build up the key dialog
         //
         // Get parent window
         //

         Window window = null;
         if (host != null)
            window = WindowUtils.getWindow( host );

         // Choose the constructor that matches the owner type. Without a Frame or Dialog owner, the
         // dialog is owned by the shared root frame and a warning is logged.
         if (window instanceof Frame)
            keyDialog = new PgpKeyDialog((Frame)window, this);
         else if (window instanceof Dialog)
            keyDialog = new PgpKeyDialog((Dialog)window, this);
         else
         {
            keyDialog = new PgpKeyDialog(JOptionPane.getRootFrame(), this);
            Localizer.log("COMMONS-0006", Level.WARNING);
         }

         //
         // Configure dialog
         //

         final Dimension initialSize = new Dimension(700, 520);
         keyDialog.setSize( initialSize );
         // Centers the dialog on the owner window, where there is one.
         if (window != null)
            keyDialog.setLocation( WindowUtils.getCenteredLocation(window, initialSize.width, initialSize.height) );

         Localizer.register(dialogHelpId, keyDialog);

         // Configure help system

         String constant = Localizer.getHelpId("COMMONS_HELP_ID_PGP_KEY_DIALOG");
         keyDialog.setHelpTopic(constant);

         // Connect special key bindings

         keyDialog.registerCloseKey( KeyEvent.VK_ESCAPE );

         Localizer.getDialogManager().manage((JDialog)keyDialog);
      }

      // Show it (modal)

      int option = keyDialog.showDialog();
      // Unregisters right after the modal call returns, before the status message and the clearing
      // of the reference.
      Localizer.unregister( dialogHelpId );

      //
      // Print result to status bar
      //

      if (
          (option == 2)
          &&
          (host != null)
         )
      {
         final String keep = Localizer.getText(PgpKeyDialog.class, "PGP_KEYS_UNCHANGED");
         host.getStatusBar().showMessage(keep, MessageType.INFO, 5000);
      }

      //
      // Remove from memory
      //

      keyDialog = null;
   }

   /**
    * Delete all selected keys.
    */
   protected void deleteSelectedKeys()
   {
      // Track success of operation

      Object[][] selectedKeys = null;
      boolean success = true;

      try
      {
         // This assumes the key dialog is open. A null keyDialog throws here, and the catch below
         // turns that into the error message.
         selectedKeys = keyDialog.keyTable.getSelectedRowData();
         // An empty selection returns silently, with no status message.
         if (selectedKeys.length == 0)
            return;  // Nothing selected

         for (Object[] row : selectedKeys)
         {
            // Column 0 holds the formatted key id string, which is parsed back to a long for the
            // store.
            final String keyIdString = (String)row[0];
            final long keyId  = KeyIds.parseKeyId( keyIdString );
            // Any failure ends the loop. Keys deleted before the failure stay deleted, and the
            // whole operation is reported as an error.
            keyDialog.keyStore.deleteKeyPair(keyId);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         success = false;
      }

      //
      // Print result to status bar
      //

      StatusBar bar = this.getStatusBar();

      if (success)
      {
         if (bar != null)
         {
            // The table is refreshed only when a status bar exists, because this refresh sits
            // inside the bar check.
            if (keyDialog != null)
               keyDialog.updateKeys(keyDialog.keyStore, keyDialog.keyLookup);
            // The count is the number of selected rows. For example, 3 selected rows replace
            // "(%count%)" with "3".
            final String message = Localizer.formatText(PgpKeyDialog.class, "SUCCESS_DELETE",
                                               new String[] {"(%count%)"},
                                               new String[] {String.valueOf(selectedKeys.length)});
            bar.showMessage(message, MessageType.INFO, 5000);
         }
      }
      else
      {
         if (bar != null)
            bar.showMessage(Localizer.getText(PgpKeyDialog.class, "ERROR_DELETE"), MessageType.ERROR, 15000);
      }
   }

   /**
    * Generate one key.
    */
   public void generateKey()
   {
      // Both a host and a frame are needed to own and center the wizard. Without either one,
      // nothing happens.
      if (host == null)
         return;

      final Frame frame = WindowUtils.getFrame(host);
      if (frame == null)
         return;

      //
      // Run a wizard
      //

      final String wizardName = "Commons_PGPGenKeyWizard";
      KeyGenWizard wizard = new KeyGenWizard(frame);
      KeyGenPage keyGen = wizard.getKeyGenPage();
      KeyOutputPage keyOut = wizard.getKeyOutputPage();

      // Set Help

      String url = Localizer.getHelpId("COMMONS_HELP_ID_PGP_GENKEY_WIZARD");
      wizard.setHelpId(url);

      Dimension size = new Dimension(800, 510);
      wizard.setSize( size );
      wizard.setLocation( WindowUtils.getCenteredLocation(frame, size.width, size.height) );
      wizard.setSidePanelWidth(170);

      Localizer.register(wizardName, wizard);
      ImageIcon icon = (ImageIcon)IconLoader.getInstance()
                  .getIcon(PgpKeyDialog.keyIconUrl.toString());
      wizard.setIconImage( icon.getImage() );

      wizard.setCancelKey(KeyEvent.VK_ESCAPE);
      wizard.setDefaultKey(KeyEvent.VK_ENTER);

      // Show it (modal)

      Localizer.getDialogManager().manage((JDialog)wizard);
      // Modal: this blocks until the wizard closes. A result of 2 means the user cancelled.
      wizard.setVisible(true);
      Localizer.unregister( wizardName );
      if (wizard.getResult() == 2)
         return;

      //
      // Pass properties from components
      //

      Configuration keyGenProperties = keyGen.getProperties();
      Configuration keyOutputProperties = keyOut.getProperties();

      final StatusBar statusBar = this.getStatusBar();
      // Holds the generated key so the terminate routine can pick it up after the generator
      // finishes. It stays empty when generation fails.
      final Vector generateKeys = new Vector(0);  // For background thread
      final Runnable runnable = () -> {

         // Show the user it's working

         try
         {
            if (keyDialog != null)
            {
               // Disables the table and the OK button while generating, so the working store is
               // not changed or committed halfway. terminate enables them again.
               keyDialog.keyTable.setEnabled(false);
               keyDialog.buttonOK_I18N.setEnabled(false);
            }

            if ((keyDialog != null) && (statusBar != null))
            {
               statusBar.getProgressPanel()
                       .getProgressBar()
                       .setIndeterminate(true);  // Infinite progress bar

               statusBar.showStatus(Localizer.getText(PgpKeyDialog.class, "GENERATING_KEY"), MessageType.PROGRESS);
            }

            // Extract parameters

            String realName = (String)keyGenProperties.getValue("textFieldRealName",
                                                         String.class);
            String comment = (String)keyGenProperties.getValueOrDefault("textFieldComment",
                                                        String.class, "");
            String email = (String)keyGenProperties.getValue("textFieldEmail",
                                                      String.class);
            String keyType = (String)keyGenProperties.getValue("comboBoxKeyType",
                                                        String.class);
            int keySize = keyGenProperties.getInt("comboBoxKeySize");

            // An empty or unparsable date throws inside the try below and leaves days at 0, which
            // means no expiry.
            String expiringDateString = (String)keyGenProperties.getValueOrDefault("dateFieldExpireDate",
                                                String.class, "");
            long days  = 0;  // in days, no expiry

            try
            {
               final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
               final Date expires = format.parse(expiringDateString);

               // The remaining time is rounded up to whole days, with 86400000 ms in a day. For
               // example, 36 hours left gives ceil(1.5) = 2 days. A date in the past is clamped to
               // 0, which again means no expiry.
               final long msecs = expires.getTime() - (new Date()).getTime();
               days = (long)Math.ceil( (double)msecs / (double)86400000 );
               if (days < 0)
                  days = 0;
            }
            catch (Exception e2)
            {
            }

            String passWord = (String)keyOutputProperties.getValue("passwordField",
                                                            String.class);

            // Fetch the arrays

            String keyIdentifier = KeyIds.buildUserId(realName, comment, email);
            String[] hashAlgorithms = KeyIds.getHashAlgorithms();
            String[] compressionAlgorithms = KeyIds.getCompressionAlgorithms();
            String[] cipherAlgorithms = KeyIds.getCipherAlgorithms();

            if (keyDialog != null)
            {
               // With the dialog open, the key goes into the dialog's working store and is
               // committed only on OK. In stand-alone mode it goes straight into the key database.
               keyDialog.keyStore.setFastElGamalGeneration(true);

               KeyPairInformation info = keyDialog.keyStore.generateKeyPair(keySize,
                                                                            keyIdentifier,
                                                                            keyType,
                                                                            passWord,
                                                                            compressionAlgorithms,
                                                                            hashAlgorithms,
                                                                            cipherAlgorithms,
                                                                            days);
               if (info != null)
                  generateKeys.addElement(info);
            }
            else
            {
               // Stand-alone use

               KeyPairInformation info = keyManager.generateKeyPair(keySize,
                                                      keyIdentifier,
                                                      keyType,
                                                      passWord,
                                                      compressionAlgorithms,
                                                      hashAlgorithms,
                                                      cipherAlgorithms,
                                                      days);
               if (info != null)
                  generateKeys.addElement( info );
            }
          }
          catch (Exception e2)
          { e2.printStackTrace(); }
      };

      // Clean up after the key has been generated.

      final Runnable terminate = () -> {

         try
         {
            if ((keyDialog != null) && (statusBar != null))
               statusBar.getProgressPanel()
                       .getProgressBar()
                       .setIndeterminate(false);

            if (! generateKeys.isEmpty())
            {
               if ((keyDialog != null) && (statusBar != null))
               {
                  statusBar.showMessage(Localizer.getText(PgpKeyDialog.class, "GENERATED_KEY"), MessageType.INFO, 5000);
               }

               // Save the passphrase if requested

               String passphrase = keyOut.getPassphrase();
               // The passphrase is saved only when the checkbox is ticked and a passphrase exists.
               // It is keyed by the formatted id of the first generated key.
               boolean doSave = keyOutputProperties.getBoolean("checkBoxSave", false)
                                &&
                                (passphrase != null);

               KeyPairInformation info = (KeyPairInformation)generateKeys.elementAt(0);
               final String kid = KeyIds.formatKeyId(info.getKeyID());

               if (keyDialog != null)
               {
                  if (doSave)
                     keyDialog.keyLookup.setPassphrase(kid, passphrase);
                  keyDialog.updateKeys(keyDialog.keyStore, keyDialog.keyLookup);
               }
               else if (doSave)
               {
                  keyManager.setPassphrase(kid, passphrase);
               }
            }
            else
            {
               if ((keyDialog != null) && (statusBar != null))
               {
                  statusBar.showMessage(Localizer.getText(PgpKeyDialog.class, "ERROR_GENERATE_KEY"), MessageType.ERROR, 15000);
               }
            }

            // Enables the controls whether generation succeeded or failed, so the dialog never
            // stays locked.
            if (keyDialog != null)
            {
               keyDialog.keyTable.setEnabled(true);
               keyDialog.buttonOK_I18N.setEnabled(true);
            }
         }
         catch (Exception e)
         { e.printStackTrace(); }
      };

      //
      // Run the generator engine in another thread
      //

      if (keyDialog != null)
      {
         // Spawn non-modal background process

         BackgroundTask.create(1,
                               null,
                               runnable,
                               terminate)
                       .start();
      }
      else
      {
         // Spawn modal monitor dialog

         int type = 1;
         String task = Localizer.getText(PgpKeyDialog.class, "KEYGEN_TASK");
         TaskMonitor monitor = new TaskMonitor(runnable, task, task,
                                               "[commons] PGP Key Generator",
                                               type,
                                               false,
                                               false,
                                               0,
                                               true,
                                               icon,
                                               false,
                                               false,
                                               true,
                                               false,
                                               url,
                                               false
                                              );

         Localizer.register("Commons_KeyGenTask", monitor);
         monitor.addCompletionListener(m -> terminate.run());

         // Start it (modal)

         host.showTaskDialog(monitor, icon, null, null);
      }
   }

   /**
    * Import keys in one file.
    */
   public void importKeys()
   {
      if (host == null)
         return;

      final Frame frame = WindowUtils.getFrame(host);
      if (frame == null)
         return;

      //
      // Run a wizard
      //

      final String wizardName = "Commons_PGPImportWizard";
      KeyImportWizard wizard = new KeyImportWizard(frame);
      wizard.getKeySelectionPage().setKeyDatabase(keyManager);

      // The layout is built before any filter is set or the wizard is shown.
      wizard.buildLayout();

      String wizHelp = Localizer.getHelpId("COMMONS_HELP_ID_PGP_IMPORT_WIZARD");
      wizard.setHelpId(wizHelp);

      Dimension size = new Dimension(800, 510);
      wizard.setSize( size );
      wizard.setLocation( WindowUtils.getCenteredLocation(frame, size.width, size.height) );
      wizard.setSidePanelWidth(170);

      Localizer.register(wizardName, wizard);
      Image wizImage = ((ImageIcon)IconLoader.getInstance()
                  .getIcon(PgpKeyDialog.keyIconUrl.toString()))
                  .getImage();
      wizard.setIconImage( wizImage );

      // Show only PGP-specific files in the file chooser

      try
      {
         String title = Localizer.getText(PgpKeyDialog.class, "KEYRING_SUFFIX");
         // Filter for keyring files. "asc" is the default extension. Any failure while setting it
         // up is ignored, and the chooser keeps its default filter.
         FileEntry filter = new FileEntry(new String[]{"asc","txt","pgp","gpg"},
                                          title,
                                          true,
                                          "asc");
         filter = (FileEntry)Localizer.register("FilterPGPKeyring",
               filter);
         wizard.setFileFilter(filter);

         wizard.getFileInputPage().setFileFilter(filter);
      }
      catch (Exception e2)
      {
      }

      wizard.setCancelKey(KeyEvent.VK_ESCAPE);
      wizard.setDefaultKey(KeyEvent.VK_ENTER);

      // Show it (modal)

      Localizer.getDialogManager().manage((JDialog)wizard);
      wizard.setVisible(true);
      Localizer.unregister( wizardName );
      if (wizard.getResult() == 2)
         return;

      //
      // Extract parameters from the wizard
      //

      KeyPairInformation[] keys = wizard.getKeySelectionPage().getSelectedKeys();

      KeyStore keySource = wizard.getKeyStore();

      //
      // Import keys into database
      //

      KeyStore toImport;
      // Keys go into the dialog's working store when the dialog is open, and otherwise into the
      // database's store.
      if (this.keyDialog != null)
         toImport = keyDialog.keyStore;
      else
         toImport = keyManager.getKeyStore();

      int winnerCount = 0;
      // Each key is exported from the wizard's store and re-imported one at a time. A failing key
      // is skipped silently and only shows up as a shortfall in the count.
      for (KeyPairInformation key : keys)
      {
         try
         {
            // Export the key from the wizard's key store

            String[] fetchKey = new String[]{KeyIds.formatKeyId(key.getKeyID())};
            byte[] binaryKey = KeyDatabase.exportKeyRing(keySource,
                                             fetchKey,
                                             false,
                                             true,
                                             true);

            // Import key into the target key store

            InputStream byteSource = new ByteArrayInputStream(binaryKey);
            KeyPairInformation[] imported = toImport.importKeyRing(byteSource);
            // One key ring can bring in more than one key, so winnerCount can exceed keys.length.
            winnerCount += imported.length;
         }
         catch (Exception e2)
         {
         }
      }

      // Return status

      StatusBar statusBar = this.getStatusBar();
      final String message;

      if (statusBar != null)
      {
         message = Localizer.formatText(PgpKeyDialog.class, "IMPORT_TOTALS",
                               new String[] {"(%winners%)"},
                               new String[] {String.valueOf(winnerCount)});

         // Success means at least as many keys were imported as were selected. For example, 5
         // selected and 3 imported reports 2 losers as an error.
         if (winnerCount >= keys.length)
         {
            statusBar.showMessage(message, MessageType.INFO,
                        5000);
         }
         else
         {
            final String losers = Localizer.formatText(PgpKeyDialog.class, "IMPORT_LOSERS",
                          new String[] {"(%losers%)"},
                          new String[] {String.valueOf(keys.length - winnerCount)});
            statusBar.showMessage(message + ", " + losers, MessageType.ERROR,
                        15000);
         }
      }

      if (keyDialog != null)
      {
         // Refresh the dialog

         keyDialog.updateKeys(toImport, keyDialog.keyLookup);
      }
      else
      {
         // Use regular key database methods here
         keyManager.setKeyStore(toImport);
      }
   }

   /**
    * Export keys into one file.
    * <p>
    * Uses a wizard to enter additional information.
    */
   public void exportKeys()
   {
      if (host == null)
         return;

      final Frame frame = WindowUtils.getFrame(host);
      if (frame == null)
         return;

      //
      // Run a wizard
      //

      final String wizardName = "Commons_PGPExportWizard";
      KeyExportWizard wizard = new KeyExportWizard(frame);

      KeyChooserPanel keySet = wizard.getKeySetPage();
      keySet.setKeyDatabase(keyManager);
      ExportOptionsPage keyOpt = wizard.getExportOptionsPage();
      FileChooserPanel fileOut = wizard.getFileOutputPage();
      StatusBar bar = this.getStatusBar();

      // Use the keys selected in the key dialog, if any

      KeyPairInformation[] selectedKeys = null;

      // When the key dialog is open, its selection presets the export set. An empty selection
      // is treated as no preset.
      if (this.keyDialog != null)
      {
         selectedKeys = this.getSelectedKeys();
         if (selectedKeys.length >= 1)
            wizard.setSelectedKeys( selectedKeys );
         else
            selectedKeys = null;
      }

      if (selectedKeys == null)
      {
         // No keys have been preset
         // See if there are any keys to export at all

         KeyPairInformation[] allKeys = keyManager.getKeyStore().getKeys();
         // With no preset, the export stops early with a message when the store holds no keys at
         // all.
         if ((allKeys == null) || (allKeys.length == 0))
         {
            if (bar != null)
               bar.showMessage(Localizer.getText(PgpKeyDialog.class, "EXPORT_NO_DATA"),
                          MessageType.INFO,
                          5000);
            return;
         }

         wizard.setKeys(allKeys);
      }

      wizard.buildLayout();

      String wizHelp = Localizer.getHelpId("COMMONS_HELP_ID_PGP_EXPORT_WIZARD");
      wizard.setHelpId(wizHelp);

      Dimension size = new Dimension(800, 510);
      wizard.setSize( size );
      wizard.setLocation( WindowUtils.getCenteredLocation(frame, size.width, size.height) );
      wizard.setSidePanelWidth(170);

      Localizer.register(wizardName, wizard);
      Image wizImage = ((ImageIcon)IconLoader.getInstance()
                  .getIcon(PgpKeyDialog.keyIconUrl.toString()))
                  .getImage();
      wizard.setIconImage( wizImage );

      // Show only PGP-specific files in the file chooser

      try
      {
         String title = Localizer.getText(PgpKeyDialog.class, "KEYRING_SUFFIX");
         FileEntry filter = new FileEntry(new String[]{"asc","txt","pgp","gpg"},
                                          title,
                                          true,
                                          "asc");
         filter = (FileEntry)Localizer.register("FilterPGPKeyring",
               filter);
         wizard.setFileFilter(filter);

         wizard.getFileOutputPage().setFileFilter(filter);
      }
      catch (Exception e2)
      {
      }

      wizard.setCancelKey(KeyEvent.VK_ESCAPE);
      wizard.setDefaultKey(KeyEvent.VK_ENTER);

      // Show it (modal)

      Localizer.getDialogManager().manage((JDialog)wizard);
      wizard.setVisible(true);
      Localizer.unregister( wizardName );
      if (wizard.getResult() == 2)
         return;

      //
      // Assemble the content to export
      //

      KeyPairInformation[] keysToExport;

      // A preset selection takes priority over whatever the key-set page returns.
      if (selectedKeys != null)
         keysToExport = selectedKeys;
      else
         keysToExport = keySet.getSelectedKeys();

      boolean armoredOutput = keyOpt.isArmoredOutput();
      boolean outputTextual = keyOpt.isTextualOutput();
      boolean compressOutput = keyOpt.isCompressedOutput();

      File fileName = fileOut.getSelectedFile();

      // Let user confirm overwriting an existing file

      if (fileName.isFile() && fileName.exists())
      {
         int answer = confirmOverwrite(wizard, fileName);

         if (answer == 1 || answer == 2)
            fileName = null;
      }

      if (fileName == null)  // User cancelled operation
         return;

      // Execute the operation

      String[] keyIds = new String[ keysToExport.length ];
      for (int index = 0; index < keyIds.length; ++index)
         keyIds[index] = KeyIds.formatKeyId( keysToExport[index].getKeyID() );

      try
      {
         // The export always reads from the key database. It does not read the dialog's unsaved
         // working store.
         byte[] output = keyManager.exportKeys(keyIds,
                                          compressOutput,
                                          outputTextual,
                                          armoredOutput
                                         );
         if (output == null)
         {
            bar.showMessage(Localizer.getText(PgpKeyDialog.class, "EXPORT_NO_DATA"),
                       MessageType.ERROR,
                       15000);
            return;
         }

         // Write the file

         FileUtils.writeBytes(fileName.toString(), output);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         if (bar != null)
            bar.showMessage(Localizer.formatText(PgpKeyDialog.class, "EXPORT_LOSERS",
                                  new String[] {"(%losers%)", "(%file%)"},
                                  new String[] {String.valueOf(keysToExport.length),
                                                FileUtils.formatPath( fileName.getAbsolutePath() )
                                               }),
                       MessageType.ERROR,
                       15000);
         return;
      }

      // Return status

      if (bar != null)
      {
         // Reports the number of requested keys, not a count from the written data.
         final int winnerCount = keysToExport.length;
         final String message = Localizer.formatText(PgpKeyDialog.class, "EXPORT_TOTALS",
                               new String[] {"(%winners%)", "(%file%)"},
                               new String[] {String.valueOf(winnerCount),
                                             FileUtils.formatPath( fileName.getAbsolutePath() )
                                            }
                              );
         bar.showMessage(message, MessageType.INFO,
                    5000);
      }
   }

   /**
    * Change passphrase of selected key.
    * Not visible in menu. Called from inside the main dialog.
    */
   protected void changePassphrase()
   {
      if (host == null)
         return;

      final Frame frame = WindowUtils.getFrame(host);
      if (frame == null)
         return;

      final String dialogHelpId = "Commons_PGPChangePassphraseDialog";
      int answer;

      // Passphrases can only be changed through the dialog's lookup. This method assumes the key
      // dialog is open.
      if (keyDialog.keyLookup == null)
         return;  // No passphrase lookup

      try
      {
         Object[][] selection = keyDialog.keyTable.getSelectedRowData();
         // Works on exactly one selected key. No selection or a multiple selection does nothing.
         if (selection.length != 1)
            return;

         final String dTitle = Localizer.getText(PgpKeyDialog.class, "PASSWORD_TITLE");
         PasswordDialog dialog = PasswordDialog.createChangeDialog(frame,
                  Localizer.getText(PgpKeyDialog.class, "PASSWORD_SUBTITLE"),
                  Localizer.getText(PgpKeyDialog.class, "PASSWORD_HINT"));

         dialog.setTitle(dTitle);
         dialog.setNewPasswordLabel(Localizer.getText(PgpKeyDialog.class, "PASSWORD_PASSPHRASE"));

         Image wizImage = ((ImageIcon)IconLoader.getInstance()
                  .getIcon(PgpKeyDialog.keyIconUrl.toString()))
                  .getImage();
         dialog.setIconImage( wizImage );

         // Connect help

         dialog.setHelpTopic( Localizer.getHelpId("COMMONS_HELP_ID_PASSWORD_DIALOG_CHANGE_PASSPHRASE") );

         // Setup layout

         dialog.hideLogin();
         dialog.hideConfirm();
         dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
         Localizer.getDialogManager().manage((JDialog)dialog);
         // An empty passphrase is allowed. It is used below to remove the stored passphrase.
         dialog.setEmptyAllowed(true);

         // Assign value

         final String keyId = String.valueOf(selection[0][0]);
         final String oldPassword = keyDialog.keyLookup.getPassphrase(keyId);

         dialog.getNewPasswordField()
                   .setText(oldPassword);
         // When a passphrase is already stored, the field is pre-filled with it and cleartext
         // display is hidden.
         if ((oldPassword != null) && (! oldPassword.isEmpty()) )
            dialog.hideCleartext();
         ComponentUtils.selectText((JTextComponent)dialog.getNewPasswordField());

         // Show it modally

         Localizer.register(dialogHelpId, dialog);
         answer = dialog.showModal();
         Localizer.unregister( dialogHelpId );
         final String newPassword = dialog.getNewPassword();

         // Only answer 1 (OK) goes on to change the passphrase. Any other answer leaves the lookup
         // as it was.
         switch (answer)
         {
            case (1):
               break;

            default:
               return;
         }

         // Store the new passphrase, or drop it if empty

         if ((newPassword == null) || newPassword.isEmpty())
            keyDialog.keyLookup.removePassphrase( keyId );
         else
            keyDialog.keyLookup.setPassphrase(keyId, newPassword);

         // Show result in dialog

         keyDialog.updateKeys(keyDialog.keyStore, keyDialog.keyLookup);
      }
      catch (Exception e)
      {  e.printStackTrace();  }
   }

   /**
    * Use the key dialog's or docking panel's status bar.
    * Check first which it is.
    *
    * @return The bar, might be null.
    */
   protected StatusBar getStatusBar()
   {
      StatusBar bar = null;

      // The key dialog's own status bar takes priority while the dialog is open. Otherwise the
      // host's bar is used.
      if (this.keyDialog != null)
         bar = this.keyDialog.statusBar;
      else if (this.host != null)
         bar = this.host.getStatusBar();

      return bar;
   }

   /**
    * Get the keys selected in the key dialog.
    *
    * @return The selection, empty if nothing is selected or on error.
    */
   protected KeyPairInformation[] getSelectedKeys()
   {
      try
      {
         Object[][] selection = keyDialog.keyTable.getSelectedRowData();
         if (selection.length == 0)
            return new KeyPairInformation[0];  // Nothing selected

         KeyPairInformation[] information = new KeyPairInformation[ selection.length ];
         for (int index = 0; index < information.length; ++index)
            information[index] = (KeyPairInformation)selection[index][10];

         return information;
      }
      catch (Exception e)
      { e.printStackTrace(); }

      return new KeyPairInformation[0];
   }

   /**
    * Ask user if existing file should be overwritten.
    *
    * @param parent   The centering reference, non-null.
    * @param fileName The existing file.
    * @return The user's choice.
    */
   private int confirmOverwrite(Component parent, File fileName)
   {
      final String dialogHelpId = "Commons_CopierFileOverwrite";

      ChoiceDialog dialog = ChoiceDialog.create(parent, String.valueOf(ChoiceDialog.QUESTION_ICON),
                                        Localizer.getText(ChoiceDialog.class, "OVERWRITING"));
      String link = Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE");
      dialog.setHelpId(link);

      final String ask;

      // The "(%file%)" pattern is a regular expression. The path goes through quoteReplacement, so
      // backslashes or '$' in it are inserted literally.
      ask = Localizer.getText(ChoiceDialog.class, "ASK_OVERWRITING")
                          .replaceAll("(%file%)",
                       Matcher.quoteReplacement(FileUtils.formatPath(fileName.getAbsolutePath() )));
      dialog.setMessage(ask);

      dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
      Localizer.getDialogManager().manage((JDialog)dialog);

      // Enlarge dialog

      Dimension dim = new Dimension(550, 220);
      dialog.setSize(dim);

      // Define choices

      dialog.addButton(Localizer.getText(ChoiceDialog.class, "BUTTON_OVERWRITE"))
            .setName("BUTTON_OVERWRITE");

      dialog.addButton(Localizer.getText(ChoiceDialog.class, "BUTTON_KEEP"))
            .setName("BUTTON_KEEP");

      // The buttons are numbered in the order they were added: Overwrite, Keep, then Cancel.
      // exportKeys() treats answers 1 and 2 as not overwriting.
      dialog.addStandardButton(2)
            .setName("BUTTON_CANCEL");

      // Which button has focus?

      dialog.focusButton(1);

      Localizer.register(dialogHelpId, dialog);

      // Show the dialog

      int answer = dialog.showAndGetChoice();
      Localizer.unregister( dialogHelpId );

      return answer;
   }
}
