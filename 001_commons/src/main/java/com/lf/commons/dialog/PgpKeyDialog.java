/*
 * Shows a modal Swing dialog that lists the OpenPGP keys of a temporary key store in a table, with
 * toolbar entries to add, edit, delete, import and export keys; the commands go to a PgpKeyMenu
 * listener. Every constructor builds the component tree with buildLayout(). Outside design time,
 * initialize() then localizes the tree, wires the buttons, the table toolbar and the Delete key to
 * the listener, and installs column renderers. Each time the dialog is made visible, setVisible
 * asks the listener's key manager for a fresh temporary key store and the passphrase store, and
 * loadKeys turns every key into one table row on the event dispatch thread. showDialog blocks
 * until the modal dialog is hidden and returns the result field, which setVisible resets to
 * RESULT_CANCEL on every opening.
 */
package com.lf.commons.dialog;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.pgp.PassphraseStore;
import com.lf.commons.table.ActionEntry;
import com.lf.commons.table.ActionToolBar;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.TablePanel;
import com.lf.commons.ui.cells.DateCellRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Implements ConfigurableUnit so that the dialog's own settings and those of its table panel are
 * restored and stored together under one base pid.
 */
public class PgpKeyDialog
    extends JDialog
    implements ConfigurableUnit
{
    /**
     * The lookup is made through PgpKeyDialog.class, but the path is absolute, so only
     * the class loader matters. If the resource is absent this is null, and initialize() then
     * fails on keyIconUrl.toString().
     */
    public static URL keyIconUrl = PgpKeyDialog.class.
        getResource( "/com/lf/commons/resource/key1_16.png" );
    /**
     * The order of these definitions fixes the cell indexes that loadKeys fills: index 0 is the
     * key id and index 10, defined with false, holds the KeyPairInformation itself.
     * PgpKeyEditAction reads index 5 and PgpKeyCutAction reads index 0, so reordering means
     * updating them too. The titles are looked up once, while the class is initialized.
     */
    protected static final ColumnDefinition[] columns = new ColumnDefinition[] {
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_KEYID" ), "KEYID", true ),
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_REALNAME" ), "REALNAME", true ),
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_EMAIL" ), "EMAIL", true ),
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_PUBKEY_ENCRYPT" ), "PUBKEY_ENCRYPT", true ),
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_PUBKEY_VERIFY" ), "PUBKEY_VERIFY", true ),
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_SECKEY_DECRYPT" ), "SECKEY_DECRYPT", true ),
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_SECKEY_SIGN" ), "SECKEY_SIGN", true ),
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_PASSPHRASE" ), "PASSPHRASE", true ),
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_CREATED" ), "CREATED", true ),
        new ColumnDefinition( Localizer.getString( PgpKeyDialog.class, "COLUMN_EXPIRE" ), "EXPIRE", true ),
        new ColumnDefinition( "", "KEY", false ),
    };

    /**
     * Values returned by showDialog and getResult; result holds one of the two.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 2;

    /**
     * Receives the button, toolbar and keyboard commands, and also supplies the key manager and
     * the enabled state of its new, import and export items. It stays null at design time, so
     * initialize() and setVisible(true) need it to be set first.
     */
    protected PgpKeyMenu listener = null;
    /**
     * Set by setHelpTopic; here only whether it is null matters, for enabling the help button.
     */
    protected String helpTopic = null;

    protected int result = RESULT_CANCEL;
    /**
     * Non-null exactly while a resize listener from ComponentUtils is registered, so setVisible
     * adds it once on opening and removes it once on closing.
     */
    protected HierarchyBoundsListener boundsListener = null;
    /**
     * Replaced by a new temporary store on each opening; setVisible also reads it when hiding, so
     * an opening must have set it first.
     */
    protected KeyStore keyStore = null;
    /**
     * May stay null when the passphrase store cannot be fetched; loadKeys then marks every key as
     * having no passphrase.
     */
    protected PassphraseStore keyLookup;

    // ************************************************************************
    // Bean Constructor (to be used without any existing Frame or Dialog only)
    // ************************************************************************
    /**
     * Constructor used by BeanBox (or any other RAD tool used at design time)
     * without defining a container (parent Frame or Dialog) instead.
     */
    @I18nBundle( entries = { 
        @I18nEntry( key = "TITLE", text = "PGP Key Dialog" ),
        @I18nEntry( key = "MESSAGE_INITIAL", text = "You are ready to create a new PGP key now" ),
        @I18nEntry( key = "MENU_NEW", text = "Create New Key..." ),
        @I18nEntry( key = "MENU_IMPORT", text = "Import Keys..." ),
        @I18nEntry( key = "MENU_EXPORT", text = "Export Keys..." ),
        @I18nEntry( key = "MENU_JCE_POLICY", text = "Check Key Strength..." ),
        @I18nEntry( key = "MENU_MANAGE", text = "PGP Keys..." ),
        @I18nEntry( key = "PGP_KEYS_UNCHANGED", text = "PGP key settings have not been changed" ),
        @I18nEntry( key = "JCE_POLICY", text = "Unlimited key strength is enabled, OpenPGP functionality can be used" ),
        @I18nEntry( key = "COLUMN_KEYID", text = "Key Id" ),
        @I18nEntry( key = "COLUMN_REALNAME", text = "Name" ),
        @I18nEntry( key = "COLUMN_EMAIL", text = "eMail" ),
        @I18nEntry( key = "COLUMN_PUBKEY_ENCRYPT", text = "" ),
        @I18nEntry( key = "COLUMN_PUBKEY_VERIFY", text = "" ),
        @I18nEntry( key = "COLUMN_SECKEY_DECRYPT", text = "" ),
        @I18nEntry( key = "COLUMN_SECKEY_SIGN", text = "" ),
        @I18nEntry( key = "COLUMN_PASSPHRASE", text = "" ),
        @I18nEntry( key = "COLUMN_CREATED", text = "Created" ),
        @I18nEntry( key = "COLUMN_EXPIRE", text = "Expire" ),
        @I18nEntry( key = "TABLE_TITLE", text = "Installed PGP Keys" ),
        @I18nEntry( key = "TOOLTIP_ADD", text = "Generate new single public/private key" ),
        @I18nEntry( key = "TOOLTIP_EDIT", text = "Set the passphrase for the selected key (private keys only)" ),
        @I18nEntry( key = "TOOLTIP_DELETE", text = "Delete the selected keys" ),
        @I18nEntry( key = "TOOLTIP_IMPORT", text = "Import keys from keyring files" ),
        @I18nEntry( key = "TOOLTIP_EXPORT", text = "Export keys into keyring files" ),
        @I18nEntry( key = "POPUP_ADD", text = "New Single Key..." ),
        @I18nEntry( key = "POPUP_EDIT", text = "Set Passphrase..." ),
        @I18nEntry( key = "POPUP_DELETE", text = "Delete Keys" ),
        @I18nEntry( key = "POPUP_IMPORT", text = "Import Keys..." ),
        @I18nEntry( key = "POPUP_SAVE_FILE", text = "Export Keys..." ),
        @I18nEntry( key = "POPUP_EXPORT", text = "Export Keys..." ),
        @I18nEntry( key = "TOOLTIP_EXPORT", text = "Export the selected keys into keyring files" ),
        @I18nEntry( key = "KEYRING_SUFFIX", text = "PGP Keyring File" ),
        @I18nEntry( key = "IMPORT_TOTALS", text = "Successfully imported %winners% key(s)" ),
        @I18nEntry( key = "IMPORT_LOSERS", text = "%losers% could not be imported (already exists?)" ),
        @I18nEntry( key = "ERROR_DELETE", text = "Error: The selected keys could not be deleted" ),
        @I18nEntry( key = "SUCCESS_DELETE", text = "Deleted %count% key(s)" ),
        @I18nEntry( key = "EXPORT_TOTALS", text = "Successfully exported %winners% key(s) into file %file%" ),
        @I18nEntry( key = "EXPORT_LOSERS", text = "%losers% could not be exported into file %file%" ),
        @I18nEntry( key = "EXPORT_NO_DATA", text = "No key data found to be exported" ),
        @I18nEntry( key = "PASSWORD_TITLE", text = "Passphrase Dialog" ),
        @I18nEntry( key = "PASSWORD_SUBTITLE", text = "Please enter passphrase, leave empty to unset" ),
        @I18nEntry( key = "PASSWORD_PASSPHRASE", text = "Passphrase" ),
        @I18nEntry( key = "PASSWORD_HINT", text = "<html>A passphrase is required to unlock a private PGP key<br>and may consist of arbitrary letters, symbols, and numbers.<br>Private keys must be unlocked to create signature files.<br></html>" ),
        @I18nEntry( key = "GENERATING_KEY", text = "Generating new PGP key..." ),
        @I18nEntry( key = "GENERATED_KEY", text = "The new PGP key has been added" ),
        @I18nEntry( key = "ERROR_GENERATE_KEY", text = "Error: The new PGP key could not be generated" ),
        @I18nEntry( key = "KEYGEN_TASK", text = "Generating OpenPGP key" )
    } )
    public PgpKeyDialog() throws InstantiationException {
        // Outside design time this constructor is refused, so a dialog is never created at run
        // time without an owner and a listener.
        if ( !Beans.isDesignTime() ) {
            throw new InstantiationException( "Do not use this constructor!" );
        }

        // At design time only the layout is built; no localization, listeners or renderers are
        // attached.
        buildLayout();
    }

    // ************************************************************************
    // Dialog Constructors
    // ************************************************************************
    /**
     * Constructor taking a Frame as its owner and making the dialog modal.
     * 
     * @param frameOwner
     *            the Frame from which the dialog is displayed
     * @param listener
     *            the action listener for GUI interactions
     */
    public PgpKeyDialog( Frame frameOwner, PgpKeyMenu listener ) {
        super( frameOwner );
        // Java requires super() first, so the null check can only run after the JDialog has been
        // built with the null owner.
        if ( frameOwner == null ) {
            throw new NullPointerException( "Frame owner must not be null" );
        }

        // Being modal makes setVisible(true) block the caller until the dialog is hidden, which
        // showDialog relies on to read the result.
        super.setModal( true );
        buildLayout();

        // See if the bean is being used at design time.
        if ( Beans.isDesignTime() ) {
            // Design time stops here and leaves listener null.
            return;
        }

        // Not the design-time case, initialize before returning.
        if ( listener == null ) {
            throw new NullPointerException();
        }
        this.listener = listener;

        // listener must be assigned before this call, because initialize reads its menu items and
        // registers it on the buttons and the table.
        initialize();
    }

    /**
     * Constructor taking a Dialog as its owner and making the dialog modal.
     * 
     * @param dialogOwner
     *            the Dialog from which the dialog is displayed
     * @param listener
     *            the action listener for GUI interactions
     */
    public PgpKeyDialog( Dialog dialogOwner, PgpKeyMenu listener ) {
        // Follows the same sequence as the Frame constructor, with a Dialog as owner.
        super( dialogOwner );
        if ( dialogOwner == null ) {
            throw new NullPointerException( "Dialog owner must not be null" );
        }

        super.setModal( true );
        buildLayout();

        // See if the bean is being used at design time.
        if ( Beans.isDesignTime() ) {
            return;
        }

        // Not the design-time case, initialize before returning.
        if ( listener == null ) {
            throw new NullPointerException();
        }
        this.listener = listener;

        initialize();
    }

    /**
     * Initialize this class.
     */
    private void initialize() {
        // Localize the components of this dialog
        Localizer.localize( this, PgpKeyDialog.class );

        // Set global window properties
        setTitle( Localizer.getString( PgpKeyDialog.class, "TITLE" ) );
        // The icon comes from IconLoader by the URL string and is cast to ImageIcon, so the loader
        // has to return an ImageIcon for it.
        setIconImage( ( (ImageIcon) IconLoader.getInstance().getIcon(
            keyIconUrl.toString() ) ).getImage() );

        // Remove the progress component from the status bar
        ProgressHandle progress = statusBar.getProgress();
        // The value is set to 100 before the progress component is detached from its parent,
        // leaving the status bar with no progress display in this dialog.
        progress.setValue( 100 );
        progress.getComponent().getParent().remove( progress.getComponent() );

        // ==================
        // Listener
        // ==================
        buttonOK_I18N.addActionListener( listener );
        buttonCancel_I18N.addActionListener( listener );
        helpButton.addActionListener( listener );

        // ==================
        // Key Table
        // ==================
        keyTable.setTitle( Localizer.getString( PgpKeyDialog.class, "TABLE_TITLE" ) );
        keyTable.setTitleVisible( true );
        // A fixed row height of 20 pixels for every key row.
        keyTable.getTableSettings().setRowHeight( 20 );

        // Register an explicit cut action
        PgpKeyCutAction cut = new PgpKeyCutAction( this, "cut" );
        // Replaces the table's "cut" entry in its action map, so any key binding that resolves to
        // "cut" now runs PgpKeyCutAction.
        keyTable.getTable().getActionMap().put( "cut", cut );

        // Edit action for the selected key
        PgpKeyEditAction edit = new PgpKeyEditAction( this );

        ActionToolBar menu = keyTable.getActionBar();
        // Add and Load File get "always" or "never" from the listener's matching menu item, Save
        // File gets "+" or "never", Delete always gets "+", and Edit gets PgpKeyEditAction, whose
        // enabled state follows the selection. The names "Edit" and "Delete" are looked up again
        // below with menu.getItem, so renaming an entry means updating those lookups.
        menu.setEntries( new ActionEntry[] {
            new ActionEntry( "Add", Localizer.getString(
                PgpKeyDialog.class, "TOOLTIP_ADD" ), null,
                listener.newKeyItem.isEnabled() ? "always" : "never", 
                Localizer.getString( PgpKeyDialog.class, "POPUP_ADD" ) ),
            new ActionEntry( "Separator" ),
            new ActionEntry( "Edit", Localizer.getString(
                PgpKeyDialog.class, "TOOLTIP_EDIT" ), null, edit, Localizer.getString(
                PgpKeyDialog.class, "POPUP_EDIT" ) ),
            new ActionEntry( "Separator" ),
            new ActionEntry( "Delete", Localizer.getString(
                PgpKeyDialog.class, "TOOLTIP_DELETE" ), null, "+", Localizer
                .getString( PgpKeyDialog.class, "POPUP_DELETE" ) ),
            new ActionEntry( "Separator" ),
            new ActionEntry( "Load File", Localizer.getString( 
                PgpKeyDialog.class, "TOOLTIP_IMPORT" ), null, 
                listener.importKeyItem.isEnabled() ? "always" : "never", Localizer
                .getString( PgpKeyDialog.class, "POPUP_IMPORT" ) ),
            new ActionEntry( "Save File", Localizer.getString( 
                PgpKeyDialog.class, "TOOLTIP_EXPORT" ), null, 
                listener.exportKeyItem.isEnabled() ? "+" : "never", Localizer
                .getString( PgpKeyDialog.class, "POPUP_EXPORT" ) ) } );
        // Toolbar commands go to the listener; the Edit entry carries its own action, which also
        // forwards to the listener.
        menu.setActionListener( listener );
        // Double-clicking a row is routed to the Edit toolbar button.
        keyTable.setDoubleClickButton( (JButton)menu.getItem( "Edit" ) );

        // Key info columns
        keyTable.setColumns( columns );
        // Rendering for 'Y' and 'N' columns
        YesNoRenderer columnRenderer = new YesNoRenderer(
            keyTable );
        // One renderer instance serves all five Y/N columns; that works because it keeps no state
        // per column.
        keyTable.setColumnRenderer( "PUBKEY_ENCRYPT", columnRenderer );
        keyTable.setColumnRenderer( "PUBKEY_VERIFY", columnRenderer );
        keyTable.setColumnRenderer( "SECKEY_DECRYPT", columnRenderer );
        keyTable.setColumnRenderer( "SECKEY_SIGN", columnRenderer );
        keyTable.setColumnRenderer( "PASSPHRASE", columnRenderer );

        // Date/Time rendering for date columns
        Locale locale = new Locale( Localizer.getString( StatusBar.class, 
            "DATE_TIME_LOCALE" ) );
        // Each DateCellRenderer gets a short pattern plus a FULL date format for the locale, which
        // is built from StatusBar's DATE_TIME_LOCALE string taken as a language code. CREATED
        // shows hours and minutes after two spaces; EXPIRE shows the date only.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd  HH:mm" );
        DateFormat createdForm = DateFormat.getDateInstance(
            DateFormat.FULL, locale );
        keyTable.setColumnRenderer( "CREATED", new DateCellRenderer(
            sdf, createdForm ) );
        // Reassigning the local does not affect the format object already passed to the CREATED
        // renderer.
        sdf = new SimpleDateFormat( "yyyy-MM-dd" );
        DateFormat expireForm = DateFormat.getDateInstance(
            DateFormat.FULL, locale );
        keyTable.setColumnRenderer( "EXPIRE", new DateCellRenderer(
            sdf, expireForm ) );

        // Make key table delete able (DEL)
        KeyStroke deleteKey = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
        JButton deleteButton = (JButton)menu.getItem( "Delete" );
        // The Delete key sends the listener the Delete button's action command, so it takes the
        // same path as a toolbar click, but only while the table itself has focus (WHEN_FOCUSED).
        keyTable.getTable().registerKeyboardAction( listener,
            deleteButton.getActionCommand(), deleteKey,
            JComponent.WHEN_FOCUSED );
    }

    /**
     * Registers a close key for closing this dialog using that key.
     * 
     * @param keyCode
     *            the code of the key to be registered for closing, e.g.
     *            KeyEvent.VK_ESCAPE or KeyEvent.VK_W.
     */
    public void registerCloseKey( int keyCode ) {
        // Register the close key
        KeyStroke closeKey = KeyStroke.getKeyStroke( keyCode, 0 );
        // WHEN_IN_FOCUSED_WINDOW on the root pane fires whichever component has focus; this
        // overload passes no action command, so the listener receives the event with a null
        // command.
        super.getRootPane().registerKeyboardAction(
            listener,
            closeKey,
            JComponent.WHEN_IN_FOCUSED_WINDOW );

        // Override standard close behavior
        super.setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        // PgpKeyWindowListener turns a window close into a Cancel click. Each call registers
        // another such listener, so calling this n times makes one close click Cancel n times.
        super.addWindowListener( new PgpKeyWindowListener(
            this ) );
    }

    /**
     * @see ConfigurableUnit#configureUnit(String, Configuration)
     */
    @Override
    public void configureUnit( String basePid, Configuration conf ) {
        // The dialog is configured under the name "this", the same name buildLayout gives it, and
        // the table under basePid plus ".tablePanel", matching its component name. storeUnit uses
        // the same keys, so the two methods have to change together.
        UnitConfigs.configure( basePid, conf, this, "this" );
        keyTable.configureUnit( basePid + ".tablePanel", conf );
    }

    /**
     * @see ConfigurableUnit#storeUnit(String, Configuration)
     */
    @Override
    public void storeUnit( String basePid, Configuration conf ) {
        // Mirrors configureUnit key for key, so that stored values are found again on the next
        // configure.
        UnitConfigs.store( basePid, conf, this, "this" );
        keyTable.storeUnit( basePid + ".tablePanel", conf );
    }

    /**
     * @see ConfigurableUnit#unitRegistered(UnitRegistry, String)
     */
    @Override
    public void unitRegistered( UnitRegistry registry, String registeredPid ) {
    }

    /**
     * @see ConfigurableUnit#unitUnregistered(UnitRegistry, String)
     */
    @Override
    public void unitUnregistered( UnitRegistry registry, String unregisteredPid ) {
    }

    // ************************************************************************
    // API Methods
    // ************************************************************************
    /**
     * Sets the name of the help file topic (or <code>null</code> to disable).
     * 
     * @param helpFile
     *            the help file name to use
     */
    public void setHelpTopic(
        String helpFile ) {
        this.helpTopic = helpFile;
        // The button starts disabled in buildLayout and is enabled for any non-null topic.
        helpButton
            .setEnabled( this.helpTopic != null );
    }

    /**
     * Shows this dialog, displaying it on the screen, and blocks until the user
     * closes to dialog. It is guaranteed to be shown on the AWT EDT.
     * 
     * @return the result of the dialog
     * @see #getResult
     */
    public int showDialog() {
        // Because the dialog is modal, setVisible(true) returns only after the dialog has been
        // hidden, so result is read once the user has closed it.
        Runnable openDialog = () -> {
            setVisible( true );
        };

        // Examine whether we are in the AWT EDT (event dispatch thread)
        if ( !SwingUtilities.isEventDispatchThread() ) {
            try {
                // invokeAndWait keeps the calling thread waiting until the modal dialog closes; if
                // it throws, the stack trace is printed and whatever result holds at that moment
                // is returned.
                SwingUtilities.invokeAndWait( openDialog );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        } else {
            // On the EDT the call is made directly, since invokeAndWait may not be called from the
            // event dispatch thread.
            setVisible( true );
        }

        return result;
    }

    /**
     * @see javax.swing.JDialog#setVisible(boolean)
     */
    @Override
    public void setVisible(
        boolean visible ) {
        if ( visible ) { // opening dialog
            // Each opening starts from RESULT_CANCEL, so a value left from an earlier session is
            // never returned.
            result = RESULT_CANCEL;

            // Set dynamic values
            new PasswordFieldWrapper(
                buttonOK_I18N );

            // Create temporary key store
            keyStore = listener.keyManager.createTemporaryKeyStore();
            // A null store aborts the opening with IllegalStateException before super.setVisible,
            // so the dialog stays hidden.
            if ( keyStore == null ) {
                throw new IllegalStateException(
                    "Error: Temporary keystore could not be created!" );
            }
            // keyLookup is reset first, so a failure while fetching leaves it null rather than
            // holding the previous session's store; loadKeys handles null.
            keyLookup = null;
            try {
                keyLookup = listener.keyManager.getSettings().getPassphraseStore();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            // Runs synchronously when setVisible is called on the EDT, as showDialog arranges;
            // from other threads the reload is queued.
            loadKeys( keyStore, keyLookup );
        }

        // Write status message either way
        boolean noKeysExist = ( keyStore.getKeys().length == 0 );
        // This block runs when hiding as well, so keyStore must already have been set by an
        // earlier opening; the initial hint appears only when opening with an empty store.
        if ( visible && noKeysExist ) {
            String message = Localizer.getString(
                PgpKeyDialog.class, "MESSAGE_INITIAL" );
            statusBar.showMessage( message, MessageType.PLAIN, 10000 );
        }
        statusBar.showMessage( "", MessageType.PLAIN );

        // Adjust StatusBar size to current parent window size
        if ( visible && boundsListener == null ) {
            // add listener only if going to be visible
            boundsListener = ComponentUtils.addResizeListener( statusBar, this );

        } else if ( !visible && boundsListener != null ) {
            // remove listener only if that was registered before
            ComponentUtils.removeResizeListener( this, boundsListener );
            // Clearing the field lets the next opening register a fresh listener, so at most one
            // is attached at a time.
            boundsListener = null;
        }

        // Process the dialog as usual
        super.setVisible( visible );
    }

    /**
     * Returns whether the dialog was approved or cancelled.
     * 
     * @return the result of the dialog, RESULT_OK or RESULT_CANCEL
     */
    public int getResult() {
        return result;
    }

    /**
     * Re-loads the JTable displaying the list of currently installed keys, 
     * based on the selected temporary key store
     */
    protected void loadKeys(
        KeyStore keyStore, PassphraseStore keyLookup ) {
        // Always update the table on the EDT
        if ( !SwingUtilities.isEventDispatchThread() ) {
            // Off the EDT, the same call is queued with invokeLater and this method returns at
            // once, so the table may still show the old rows when the caller continues.
            SwingUtilities.invokeLater( () -> {
                loadKeys(
                    keyStore, keyLookup );
            } );
            return;
        }

        // Read key store
        try {
            KeyPairInformation[] keys = keyStore.getKeys();
            // One row per key with columns.length (11) cells. A row whose processing throws keeps
            // only the cells set before the failure (none, if the user id or key id cannot be
            // read) and is still passed to the table.
            Object[][] data = new Object[keys.length][columns.length];

            // Process the list of currently-installed keys
            for ( int i = 0; i < keys.length; i++ ) {
                try {
                    // Only the first user id is shown; a key with no user ids throws here and its
                    // row stays empty.
                    String userId = keys[i].getUserIDs()[0];
                    // The formatted id is both the shown key id and the key used for the
                    // passphrase lookup, so the lookup depends on the store using the same format.
                    String encodedKeyId = KeyIds.formatKeyId( keys[i]
                        .getKeyID() );
                    // A key counts as public or private by whether its raw ring data is non-null;
                    // a key pair sets both flags.
                    boolean isPublicKey = (keys[i]
                        .getRawPublicKeyRing() != null);
                    boolean isPrivateKey = (keys[i]
                        .getRawPrivateKeyRing() != null);
                    // With no passphrase store, every key reads "N" in the PASSPHRASE column.
                    boolean hasPassphrase = (keyLookup == null ? false : (keyLookup
                        .getPassphrase( encodedKeyId ) != null));

                    data[i][0] = encodedKeyId;
                    data[i][1] = KeyIds.getName( userId );
                    data[i][2] = KeyIds.getEmail( userId );
                    data[i][3] = (isPublicKey ? "Y" : "N");
                    data[i][4] = (isPublicKey ? "Y" : "N"); // same as above is ok
                    // Column 5 is what PgpKeyEditAction tests, so editing is offered only for rows
                    // that have a private ring.
                    data[i][5] = (isPrivateKey ? "Y" : "N");
                    data[i][6] = (isPrivateKey ? "Y" : "N"); // same as above is ok
                    data[i][7] = (hasPassphrase ? "Y" : "N");
                    data[i][8] = keys[i].getCreationTime();
                    // EXPIRE is derived by KeyIds.getExpiryDate from the creation time and
                    // getValidDays(), while CREATED holds the creation time as returned.
                    data[i][9] = KeyIds.getExpiryDate( keys[i].getCreationTime(),
                        keys[i].getValidDays() );
                    // The last column keeps the KeyPairInformation, so code that works on a
                    // selected row can reach the key itself.
                    data[i][10] = keys[i];

                } catch ( Exception ex ) {
                    ex.printStackTrace();
                }
            }

            // Set key store values to table
            keyTable.setData( data );

        } catch ( Exception e ) {
            // If reading the store fails, setData is skipped and the table keeps its previous
            // rows.
            e.printStackTrace();
        }
    }

    protected void updateKeys( KeyStore keyStore, PassphraseStore keyLookup ) {
        // Delegates to loadKeys, so it follows the same EDT rule and needs the same store
        // arguments.
        loadKeys( keyStore, keyLookup );
    }

    // //////////////////////////////////////////////////////////////
    // GUI component declarations
    // //////////////////////////////////////////////////////////////
    protected javax.swing.JButton buttonCancel_I18N;
    /**
     * Every constructor creates these in buildLayout, so they are non-null before initialize or
     * any callback runs.
     */
    protected javax.swing.JButton buttonOK_I18N;
    private javax.swing.JPanel buttonWrapper;
    protected javax.swing.JButton helpButton;
    protected TablePanel keyTable;
    protected com.lf.commons.ui.StatusBar statusBar;

    // ------------------------------------------------------------------------
    private void buildLayout() {
        // Builds the same tree at design time and at run time. The component names set here are
        // what Localizer.localize and configureUnit work with, and the English texts serve as
        // defaults.
        JPanel dialogPane = new javax.swing.JPanel();
        keyTable = new TablePanel();
        JPanel buttonBar = new javax.swing.JPanel();
        buttonWrapper = new javax.swing.JPanel();
        JPanel panel2 = new javax.swing.JPanel();
        buttonOK_I18N = new javax.swing.JButton();
        buttonCancel_I18N = new javax.swing.JButton();
        JToolBar toolBar = new javax.swing.JToolBar();
        helpButton = new javax.swing.JButton();
        statusBar = new com.lf.commons.ui.StatusBar();

        // ======== this ========
        setTitle( "PGP Key Dialog" );
        setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
        setName( "this" );
        Container contentPane = getContentPane();
        contentPane.setLayout( new BorderLayout() );

        // ======== dialogPane ========
        dialogPane.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
        dialogPane.setName( "dialogPane" );
        // A single filling column; the table row takes all spare height and the button bar row
        // keeps its preferred height.
        dialogPane.setLayout( new TableLayout( new double[][] {
            { TableLayoutConstants.FILL },
            { TableLayoutConstants.FILL,
                TableLayoutConstants.PREFERRED } } ) );

        // ---- tablePanel ----
        keyTable.setName( "tablePanel" );
        dialogPane.add( keyTable,
            new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstants.FULL,
                TableLayoutConstants.FULL ) );

        // ======== buttonBar ========
        buttonBar.setBorder( BorderFactory.createEmptyBorder() );
        buttonBar.setName( "buttonBar" );
        // The status bar sits in the filling first column, then a fixed 20 pixel gap, then the
        // buttons at their preferred width on the right.
        buttonBar.setLayout( new TableLayout( new double[][] {
        // Columns
            { TableLayoutConstants.FILL, 20,
                TableLayoutConstants.PREFERRED },
            // Rows
                { TableLayoutConstants.FILL } } ) );

        // ======== buttonWrapper ========
        buttonWrapper.setName( "panel3" );
        buttonWrapper.setLayout( new FlowLayout() );

        // ======== panel2 ========
        panel2.setName( "panel2" );
        // Three cells at preferred width with a 5 pixel gap between them: OK, Cancel and the help
        // toolbar.
        panel2.setLayout( new TableLayout( new double[][] {
        // Columns
            { TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED,
                TableLayoutConstants.PREFERRED },
            // Rows
                { TableLayoutConstants.PREFERRED } } ) );
        ( (TableLayout) panel2.getLayout() ).setHGap( 5 );

        // ---- buttonOK_I18N ----
        buttonOK_I18N.setText( "OK" );
        buttonOK_I18N.setName( "buttonOK_I18N" );
        panel2.add( buttonOK_I18N,
            new TableLayoutConstraints( 0, 0, 0, 0,
                TableLayoutConstants.FULL, TableLayoutConstants.CENTER ) );

        // ---- buttonCancel_I18N ----
        buttonCancel_I18N.setText( "Cancel" );
        buttonCancel_I18N.setName( "buttonCancel_I18N" );
        panel2.add( buttonCancel_I18N,
            new TableLayoutConstraints( 1, 0, 1, 0,
                TableLayoutConstants.FULL, TableLayoutConstants.CENTER ) );

        // ======== toolBar ========
        toolBar.setFloatable( false );
        toolBar.setName( "toolBar" );

        // ---- helpButton ----
        helpButton.setIcon( new ImageIcon( getClass().getResource(
            "/com/lf/commons/resource/help2_16.png" ) ) );
        // Help stays disabled until setHelpTopic receives a non-null topic.
        helpButton.setEnabled( false );
        helpButton.setName( "buttonHelp" );
        toolBar.add( helpButton );
        panel2.add( toolBar,
            new TableLayoutConstraints( 2, 0, 2, 0, TableLayoutConstants.FULL,
                TableLayoutConstants.CENTER ) );
        buttonWrapper.add( panel2 );

        buttonBar.add( buttonWrapper,
            new TableLayoutConstraints( 2, 0, 2, 0, TableLayoutConstants.FULL,
                TableLayoutConstants.FULL ) );

        // ---- statusBar ----
        statusBar.setBorder( new EmptyBorder( 0, 5, 0, 0 ) );
        statusBar.setProgressVisible( false );
        statusBar.setClockVisible( false );
        statusBar.setName( "statusBar" );
        buttonBar.add( statusBar,
            new TableLayoutConstraints( 0, 0, 0, 0, TableLayoutConstants.FULL,
                TableLayoutConstants.CENTER ) );
        dialogPane.add( buttonBar,
            new TableLayoutConstraints( 0, 1, 0, 1, TableLayoutConstants.FULL,
                TableLayoutConstants.FULL ) );

        contentPane.add( dialogPane, BorderLayout.CENTER );
        // The size is set before positioning, since setLocationRelativeTo centers using the
        // current size; with no owner, as at design time, the dialog is centered on the screen.
        setSize( 695, 555 );
        setLocationRelativeTo( getOwner() );
    }

    /**
     * Cut in the key table copies the ids of the selected keys to the clipboard; keys are deleted
     * by the Delete action only.
     */
    static class PgpKeyCutAction extends AbstractAction {
        private final PgpKeyDialog dialog;

        PgpKeyCutAction( PgpKeyDialog dialog, String name ) {
            super( name );
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            StringBuilder ids = new StringBuilder();
            for ( Object[] row : dialog.keyTable.getSelectedRowData() ) {
                // Ids come from cell 0 of each selected row, joined by newlines with no trailing
                // one; two rows with ids A and B give "A\nB", and an empty selection copies an
                // empty string.
                ids.append( ids.length() > 0 ? "\n" : "" ).append( row[0] );
            }
            ComponentUtils.copyToClipboard( ids.toString() );
        }
    }

    /**
     * Sets the passphrase of the one selected key, which must be a private key.
     */
    static class PgpKeyEditAction extends AbstractAction {
        private final PgpKeyDialog dialog;

        PgpKeyEditAction( PgpKeyDialog dialog ) {
            super( "Edit" );
            this.dialog = dialog;
            // Starts disabled and is re-checked on every selection change: it is enabled only for
            // exactly one selected row whose cell 5 (SECKEY_DECRYPT) is "Y". A row left empty by a
            // failed load holds null there, so it never qualifies.
            setEnabled( false );
            dialog.keyTable.getTable().getSelectionModel().addListSelectionListener( e -> {
                Object[][] rows = dialog.keyTable.getSelectedRowData();
                setEnabled( rows.length == 1 && "Y".equals( rows[0][5] ) );
            } );
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            // Does no work itself; it sends an "Edit" command to the listener, with the dialog as
            // source.
            dialog.listener.actionPerformed( new ActionEvent( dialog, ActionEvent.ACTION_PERFORMED, "Edit" ) );
        }
    }

    /**
     * Closing the window cancels the dialog.
     */
    static class PgpKeyWindowListener extends WindowAdapter {
        private final PgpKeyDialog dialog;

        PgpKeyWindowListener( PgpKeyDialog dialog ) {
            this.dialog = dialog;
        }

        @Override
        public void windowClosing( WindowEvent e ) {
            // doClick fires Cancel's action listeners, so closing the window takes the same path
            // as pressing Cancel.
            dialog.buttonCancel_I18N.doClick();
        }
    }

    /**
     * Shows "Y" as a check mark and "N" as nothing.
     */
    static class YesNoRenderer extends DefaultTableCellRenderer {
        YesNoRenderer( TablePanel table ) {
            // Centers the check mark horizontally in its cell.
            setHorizontalAlignment( CENTER );
        }

        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean selected, boolean focus, int row, int column ) {
            return super.getTableCellRendererComponent( table, "Y".equals( value ) ? "\u2713" : "", selected, focus, row, column );
        }
    }
}
