package com.lf.commons.keychooser;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.core.Localizer;
import com.lf.commons.codec.Configuration;
import com.lf.commons.keys.KeyDatabase;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.swing.field.PassphraseField;
import com.lf.commons.filebrowser.KeyPanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardStep;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard step for choosing a PGP private key and entering its passphrase
 */
public class KeyChooserPanel extends JPanel implements ConfigurableUnit,
		WizardStep {
	// //////////////////////////////////////////////////////////
	// Definitions
	// //////////////////////////////////////////////////////////

	// The URL for the default icon.
	protected static final URL CERTIFICATE_ICON_URL = KeyChooserPanel.class.getResource("/com/lf/commons/resource/certificate_16.png");
	// The key index name
	public static final String KEY_INDEX_NAME = "KEY_INDEX";

	// //////////////////////////////////////////////////////////
	// Members
	// //////////////////////////////////////////////////////////

	// The title of the step
	protected String title = null;
	// The text for the overview
	protected String overviewText = null;
	// The icon
	protected ImageIcon icon = null;
	// The listener
	protected WizardDialog listener = null;
	// The parent unit
	protected WizardStep parentUnit = null;
	// The key database
	protected KeyDatabase keyDatabase = null;
	// The key panel
	private KeyPanel keyPanel;
	// The passphrase field
	private PassphraseField passwordField;

	// //////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////

	/**
	 * Create a wizard step for choosing a private key
	 */
	@I18nBundle({
			// Besides TITLE and OVERVIEW_TEXT, the passphrase label and tooltips are applied to
			// the field in the constructor.
			@I18nEntry(key = "TITLE", value = "Please choose the private key and enter passphrase"),
			@I18nEntry(key = "OVERVIEW_TEXT", value = "Signer key"),
			@I18nEntry(key = "PASSWORD_LABEL", value = "Enter passphrase"),
			@I18nEntry(key = "PASSWORD_TOOLTIP", value = "Please enter the passphrase to unlock the private key"),
			@I18nEntry(key = "PASSWORD_CLEARTEXT_TOOLTIP", value = "Activate this flag to show the passphrase as typed and not masked") })
	public KeyChooserPanel() {
		// Create and init the components
		initComponents();
		// Return if on design-time
		if (Beans.isDesignTime()) {
			// At design time nothing is localized and no listeners are attached, so title and
			// overviewText stay null.
			return;
		}
		// Localize the components
		Localizer.localize(this, KeyChooserPanel.class);
		// Remember the localized default strings
		title = Localizer.getString(KeyChooserPanel.class, "TITLE");
		overviewText = Localizer.getString(KeyChooserPanel.class, "OVERVIEW_TEXT");
		passwordField.setLabelText(Localizer.getString(KeyChooserPanel.class, "PASSWORD_LABEL"));
		passwordField.setToolTipText(Localizer.getString(KeyChooserPanel.class, "PASSWORD_TOOLTIP"));
		// These are set after Localizer.localize, so these explicit values are the ones that
		// remain.
		passwordField.setCleartextToolTipText(Localizer.getString(KeyChooserPanel.class, "PASSWORD_CLEARTEXT_TOOLTIP"));

		// The key table
		final JTable table = keyPanel.getTable();
		// Add the doubleclick listerner to the table
		table.addMouseListener(new KeyTableMouseListener(this, table));
		// Add a selection model to the table
		keyPanel.getTable().getSelectionModel().addListSelectionListener(e -> {
            // Intermediate events during a drag are skipped, so the passphrase lookup runs only
            // once the selection has settled.
            if (e.getValueIsAdjusting()) {
                return;
            }
            // Check selection
            updateButtons();
            // Set the passphrase from the key database
            KeyPairInformation keyInfo = null;
            // Identify, if the key or the selection should be used
            if (keyPanel.isMultiSelect()) {
                KeyPairInformation[] keys = keyPanel.getSelectedKeys();
                // With multi-select on, a passphrase is prefilled only when exactly one key is
                // selected. Any other count leaves keyInfo null, and the field is cleared.
                if ((keys != null) && (keys.length == 1)) {
                    keyInfo = keys[0];
                }
            } else {
                keyInfo = keyPanel.getSelectedKey();
            }
            if (keyInfo != null) {
                try {
                    // The formatted key id is the lookup key, as the key database keeps the
                    // passphrases. A null keyDatabase ends up in the catch block below, and the
                    // field is left unchanged.
                    String key = keyDatabase.getStoredPassphrase(KeyIds.formatKeyId(keyInfo.getKeyID()));
                    if (key != null) {
                        // When no passphrase is stored for the key, the field keeps what the user
                        // already typed.
                        passwordField.setPassphrase(key.toCharArray());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                passwordField.setPassphrase((char[]) null);
            }
            // Focus the password field
            passwordField.requestFocus();
        });
		// Register the enter key
		table.registerKeyboardAction(e -> {
            // Simulate pressing the OK button
            if (listener.isButtonEnabled(4)) {
                // Same button precedence as the double-click listener: button 4 first, then button
                // 1.
                listener.clickButton(4);
            } else if (listener.isButtonEnabled(1)) {
                listener.clickButton(1);
            }
        }, "Enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		// Add the document listener to the field
		passwordField.addDocumentListener(new PassphraseDocumentListener(this));
		// Disable multiple selection
		keyPanel.setMultiSelect(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStepTitle() {
		return overviewText;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageIcon getIcon() {
		if (icon != null) {
			return icon;
		}
		// Unlike the file chooser, this throws a NullPointerException if the certificate resource
		// is missing.
		return (ImageIcon) IconLoader.getInstance().getIcon(CERTIFICATE_ICON_URL.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void enter(WizardDialog listener) {
		this.listener = listener;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepare() {
		// Refresh the status of the buttons
		updateButtons();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shown() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hiding() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hidden() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WizardStep getNextPage() {
		return parentUnit;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WizardStep[] getPossibleNextPages() {
		// The parent is returned as the only child, and null when there is no parent.
		return (parentUnit != null ? new WizardStep[] { parentUnit } : null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Configuration getState() {
		// Return the selected key strings
		Configuration state = new Configuration();
		KeyPairInformation[] keys = keyPanel.getSelectedKeys();
		// The count is stored first, so readers can loop over selection.0 to selection.(count-1).
		// For example, 2 keys give selection.count=2, selection.0 and selection.1.
		state.setInt("selection.count", keys.length);
		for (int i = 0; i < keys.length; i++) {
			// Keys are stored as formatted IDs, not as objects, so the state stays as plain
			// strings.
			state.putEntry("selection." + i, KeyIds.format(keys[i].getKeyID()));
		}
		// The passphrase is the password field content
		state.putEntry("passphrase", getPassphrase());
		// The passphrase is stored as plain text in the returned state, and it is null if the
		// field could not be read.
		return state;
	}

	/**
	 * Set the title of the step
	 * 
	 * @param title
	 *            The title of the step
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set the overview text of the step
	 * 
	 * @param overviewText
	 *            The overview text of the step
	 */
	public void setOverviewText(String overviewText) {
		this.overviewText = overviewText;
	}

	/**
	 * Set the icon of the step
	 * 
	 * @param icon
	 *            The icon of the step
	 */
	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	/**
	 * Set the parent unit
	 * 
	 * @param parentUnit
	 *            The parent unit
	 */
	@Override
	public void setNextStep(WizardStep parentUnit) {
		this.parentUnit = parentUnit;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void configureUnit(String prefix, Configuration configuration) {
		keyPanel.configureUnit(prefix, configuration);
		// The cleartext checkbox state is persisted under the "cleartext" suffix next to the key
		// panel settings. storeUnit writes the same name.
		UnitConfigs.configureComponent(prefix, configuration, passwordField.getCleartextCheckBox(), "cleartext");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storeUnit(String prefix, Configuration configuration) {
		keyPanel.storeUnit(prefix, configuration);
		UnitConfigs.storeComponent(prefix, configuration, passwordField.getCleartextCheckBox(), "cleartext");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unitRegistered(UnitRegistry source, String name) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unitUnregistered(UnitRegistry source, String name) {
	}

	// /////////////////////////////////////////////
	// Public methods
	// /////////////////////////////////////////////

	/**
	 * Set if multiple selection for keys is allowed
	 * 
	 * @param multiple
	 *            The selection flag
	 */
	public void setAllowMultiple(boolean multiple) {
		keyPanel.setMultiSelect(multiple);
	}

	/**
	 * Check for multiple selection support
	 * 
	 * @return true, if multiple selection is supported
	 */
	public boolean isMultiSelect() {
		return keyPanel.isMultiSelect();
	}

	/**
	 * Returns the selected keys
	 * 
	 * @return The selected keys
	 */
	public KeyPairInformation[] getSelectedKeys() {
		return keyPanel.getSelectedKeys();
	}

	/**
	 * Set the selected keys
	 * 
	 * @param keyInfo
	 *            The keys
	 */
	public void setSelectedKeys(KeyPairInformation[] keyInfo) {
		// Set the selection of keyInfo keys
		keyPanel.setSelectedKeys(keyInfo);
	}

	/**
	 * Get the single selected key
	 * 
	 * @return The selected key
	 */
	public KeyPairInformation getSelectedKey() {
		return keyPanel.getSelectedKey();
	}

	/**
	 * Set the selected key
	 * 
	 * @param key
	 *            The key
	 */
	public void setSelectedKey(KeyPairInformation key) {
		// Set the selection of keyInfo key
		keyPanel.setSelectedKey(key);
	}

	/**
	 * Updates the wizard buttons according to the selected keys and the entered passphrase
	 */
	protected void updateButtons() {
		// Ensure something is set
		if (listener == null) {
			// This is called from the selection listener, possibly before setListener, so it
			// returns quietly instead of throwing.
			return;
		}
		// Sets the OK button status
		boolean ok = keyPanel.getSelectedKeys().length > 0 && (passwordField.getPassphrase().length >= 1);
		listener.setNextEnabled(ok && (parentUnit != null));
		listener.setFinishEnabled(ok && (parentUnit == null));
	}

	/**
	 * Set the set of keys
	 * 
	 * @param title
	 *            The title of the table
	 * @param overview
	 *            The overview for the table
	 * @param icon
	 *            The icon for the table
	 * @param keyInfo
	 *            The list of keys
	 */
	public void setKeys(String title, String overview, ImageIcon icon, KeyPairInformation[] keyInfo) {
		// Set the keys in the key panel
		keyPanel.setKeys(title, overview, icon, keyInfo);
	}

	/**
	 * Set a filter for the visible keys
	 * 
	 * @param filterText
	 *            The filter text
	 */
	public void setFilterText(String filterText) {
		// Set the filter
		keyPanel.setFilterText(filterText);
	}

	/**
	 * Reset the internal state of the choose key panel: the key panel, the
	 * parent unit and the passphrase.
	 */
	public void reset() {
		// The multi-select flag is not touched here. Whatever setAllowMultiple set before stays in
		// effect.
		keyPanel.reset();
		parentUnit = null;
		// Clearing the passphrase fires the document listener, which can update the buttons.
		passwordField.setPassphrase((char[]) null);
	}

	/**
	 * Removes a key.
	 * 
	 * @param keyId
	 *            key id
	 */
	public void removeKey(String keyId) {
		keyPanel.removeKey(keyId);
	}

	/**
	 * Return the key panel
	 * 
	 * @return the key panel
	 */
	public KeyPanel getKeyPanel() {
		return keyPanel;
	}

	/**
	 * Return the entered passphrase
	 * 
	 * @return the passphrase, or null if it cannot be read
	 */
	public String getPassphrase() {
		// Returns the password
		try {
			char[] value = passwordField.getPassphrase();
			// A null passphrase makes new String throw. That exception is swallowed, so the method
			// returns null instead of failing.
			return new String(value);
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Set the key database
	 *
	 * @param dbm
	 *            The key database to set
	 */
	public void setKeyDatabase(KeyDatabase dbm) {
		// This must be set before a key is selected for stored passphrases to be prefilled.
		// Without it, the lookup throws and is only logged.
		keyDatabase = dbm;
	}

	/**
	 * Shows the key set: its name, description, icon and keys.
	 */
	public void addKeySet(String name, String description, ImageIcon icon, KeyPairInformation[] keys) {
		setKeys(name, description, icon, keys);
	}

	public void clear() {
		reset();
	}

	/**
	 * Lets the user choose keys, or not.
	 */
	public void setSelectionEnabled(boolean enabled) {
		keyPanel.setKeysEnabled(enabled);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		JScrollPane scrollPane = new JScrollPane();
		JPanel panelSurrounder = new JPanel();
		keyPanel = new KeyPanel();
		passwordField = new PassphraseField();

		// ======== this ========
		setBorder(new EmptyBorder(10, 10, 10, 10));
		setName("this");
		setLayout(new BorderLayout(10, 10));

		// ======== scrollPane ========
		scrollPane.setViewportBorder(null);
		scrollPane.setBorder(null);
		scrollPane.setName("scrollPane");

		// ======== panelSurrounder ========
		panelSurrounder.setBorder(BorderFactory.createEmptyBorder());
		panelSurrounder.setName("panelSurrounder");
		panelSurrounder.setLayout(new BorderLayout());

		// ======== keyPanel ========
		keyPanel.setName("panelKeys");
		panelSurrounder.add(keyPanel, BorderLayout.CENTER);
		scrollPane.setViewportView(panelSurrounder);
		add(scrollPane, BorderLayout.CENTER);

		// ======== passwordField ========
		passwordField.setName("passwordField");
		// The passphrase field sits below the scrollable key table, outside the scroll pane, so it
		// stays visible.
		add(passwordField, BorderLayout.SOUTH);
	}

	/**
	 * A double click on a key moves on, as Enter in the table does.
	 */
	static class KeyTableMouseListener extends MouseAdapter {
		private final KeyChooserPanel owner;
		private final JTable table;

		KeyTableMouseListener(KeyChooserPanel owner, JTable table) {
			this.owner = owner;
			this.table = table;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() != 2 || table.rowAtPoint(e.getPoint()) < 0 || owner.listener == null) {
				return;
			}
			if (owner.listener.isButtonEnabled(4)) {
				owner.listener.clickButton(4);
			} else if (owner.listener.isButtonEnabled(1)) {
				owner.listener.clickButton(1);
			}
		}
	}

	/**
	 * The wizard's buttons follow the passphrase as it is typed.
	 */
	static class PassphraseDocumentListener implements DocumentListener {
		private final KeyChooserPanel owner;

		PassphraseDocumentListener(KeyChooserPanel owner) {
			this.owner = owner;
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			owner.updateButtons();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			owner.updateButtons();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}
	}
}
