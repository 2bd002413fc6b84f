/*
 * Shows a modal Swing dialog in which the user loads or pastes license key text, checks it through
 * License.load, and then browses the checked license on six tabs: key, info, features, licensee,
 * licensor and agreement. Each constructor runs buildLayout to create every component and then
 * initialize to localize texts, wire listeners and set up the evaluate and buy links. The caller
 * must pass a License through setLicense before any button that reads the license is used. Button,
 * close-key, document and combo events reach actionPerformed, insertUpdate, removeUpdate and
 * itemStateChanged, which call updateFromLicense and updateButtons to refresh the tabs and the
 * Register button. The license field carries the outcome: cancelling, the close key or a declined
 * agreement set it to null, so the caller reads getLicense after the modal dialog hides.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.ui.link.HyperlinkLabel;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.table.CellRenderer;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.FileEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.BinaryDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.io.ds.PropertiesDataSource;
import com.lf.commons.license.License;
import com.lf.commons.license.LicenseText;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.DeployConfig;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog to enter a new license.
 * 
 * @see License
 * 
 */
public class RegisterDialog extends JDialog implements ConfigurableUnit, ActionListener, ItemListener, DocumentListener {

	/**
	 * License being shown and checked. setLicense sets it, a Register click reloads it in place,
	 * and the Cancel branch, the close-key branch and a declined agreement set it back to null.
	 * Callers read it through getLicense once the modal dialog has closed to learn whether a
	 * license was kept.
	 */
	private License license = null;
	/**
	 * Raw key bytes taken from the license in setLicense; within this class the field is only
	 * written there.
	 */
	protected byte[] keyBytes = null;
	/**
	 * Becomes true once a Register click leaves the license in status "OK". The OK button runs the
	 * agreement prompt only while it is true, and nothing in this class sets it back to false.
	 */
	private boolean registered = false;

	/**
	 * Position in the license's text array of the agreement locale to select, or -1 for none.
	 * configureUnit restores it from stored settings, and updateFromLicense fills it with the
	 * display locale's position only while it is still -1, so a stored choice wins over the
	 * display locale.
	 */
	private int selectedLocaleIndex = -1;
	/**
	 * Unit name and configuration kept from the last configureUnit call.
	 */
	private String unitName = null;
	private Configuration unitConfiguration = null;

	/**
	 * Help id passed to Localizer.showHelp by the help button. initialize looks one up, and
	 * setHelpId replaces it and also decides whether the button is enabled.
	 */
	private String helpId = null;

	/**
	 * Rows for the features table, each holding two cells that match the two entries of
	 * columnClasses. It starts with zero rows so the table is empty before a license is set, and
	 * buildFeatureRowsFrom replaces it.
	 */
	Object[][] featureRows = new Object[0][2];
	/**
	 * Column types for the features table: both columns hold String values.
	 */
	final Class[] columnClasses = new Class[] { String.class, String.class };

	/**
	 * Bounds listener tying the status bar to this dialog. setVisible installs it when showing and
	 * removes it when hiding; null means none is installed, which keeps repeated show calls from
	 * installing a second one.
	 */
	protected HierarchyBoundsListener boundsListener = null;

	/**
	 * Create a new Key Dialog for use with a visual builder.
	 */
	@I18nBundle(entries = { @I18nEntry(key = "TITLE", value = "Register Dialog"),
			@I18nEntry(key = "TAB_TITLE_KEY", value = "License Key"), @I18nEntry(key = "TAB_TITLE_INFO", value = "Info"),
			@I18nEntry(key = "TAB_TITLE_FEATURES", value = "Features"),
			@I18nEntry(key = "TAB_TITLE_LICENSEE", value = "Licensee"),
			@I18nEntry(key = "TAB_TITLE_LICENSOR", value = "Licensor"),
			@I18nEntry(key = "TAB_TITLE_AGREE", value = "Agreement"), @I18nEntry(key = "COL_FEATURE", value = "Feature"),
			@I18nEntry(key = "COL_VALUE", value = "Value"), @I18nEntry(key = "OPEN", value = "Open license file"),
			@I18nEntry(key = "ENCRYPTED_SUFFIX", value = "Encrypted License File"),
			@I18nEntry(key = "TOO_BIG", value = "Chosen file is too big"),
			@I18nEntry(key = "INVALID", value = "License key is invalid"),
			@I18nEntry(key = "DIALOG_AGREE", value = "<html>Do you accept the license agreement?</html>"),
			@I18nEntry(key = "BUTTON_ACCEPT", value = "I accept"),
			@I18nEntry(key = "BUTTON_NOT_ACCEPT", value = "I do not accept"), @I18nEntry(key = "OK", value = "License is OK"),
			@I18nEntry(key = "REGISTER_TIP", value = "Please register the license key by clicking the \"Register\" button") })
	public RegisterDialog() throws InstantiationException {
		// Outside design time this constructor throws, so it cannot create a dialog without an
		// owner or without the listener wiring done in initialize.
		if (Beans.isDesignTime()) {
			buildLayout();
		} else {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Create a new Key Dialog.
	 * 
	 * @param parent
	 *            the parent component for centering on
	 * 
	 * @throws NullPointerException
	 *             if arg is null
	 */
	public RegisterDialog(Frame parent) {
		// The call to super must come first, so a null owner is only rejected after the JDialog
		// has been built.
		super(parent);
		if (parent == null) {
			throw new NullPointerException("Frame owner must not be null");
		}
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden. This is what
		// lets a caller read getLicense immediately afterwards.
		setModal(true);
		buildLayout();
		// At design time only the layout is built; localization, registry lookups and listener
		// wiring are skipped.
		if (Beans.isDesignTime()) {
			return;
		}
		initialize();
	}

	/**
	 * Create a new Key Dialog.
	 * 
	 * @param parent
	 *            the parent component for centering on
	 * 
	 * @throws NullPointerException
	 *             if arg is null
	 */
	public RegisterDialog(Dialog parent) {
		// Same sequence as the Frame constructor: reject a null owner, make the dialog modal,
		// build the layout, then initialize unless at design time.
		super(parent);
		if (parent == null) {
			throw new NullPointerException("Dialog owner must not be null");
		}
		setModal(true);
		buildLayout();
		if (Beans.isDesignTime()) {
			return;
		}
		initialize();
	}

	/**
	 * Called to settle the GUI.
	 */
	private void initialize() {
		// Localizes the dialog's components first. The explicit title and tab-title lookups below
		// then use the keys declared in the I18nBundle on the no-argument constructor.
		Localizer.localize(this, RegisterDialog.class);

		super.setTitle(Localizer.getString(RegisterDialog.class, "TITLE"));

		// Clears the placeholder checksum text that buildLayout put in the field. itemStateChanged
		// fills the field again once an agreement text is selected.
		fieldChecksumValue_I18N.setText(null);

		// Tab indices 0 to 5 follow the order of the addTab calls in buildLayout. Reordering the
		// tabs there means changing these indices as well.
		tabbedPane.setTitleAt(0, Localizer.getString(RegisterDialog.class, "TAB_TITLE_KEY"));
		tabbedPane.setTitleAt(1, Localizer.getString(RegisterDialog.class, "TAB_TITLE_INFO"));
		tabbedPane.setTitleAt(2, Localizer.getString(RegisterDialog.class, "TAB_TITLE_FEATURES"));
		tabbedPane.setTitleAt(3, Localizer.getString(RegisterDialog.class, "TAB_TITLE_LICENSEE"));
		tabbedPane.setTitleAt(4, Localizer.getString(RegisterDialog.class, "TAB_TITLE_LICENSOR"));
		tabbedPane.setTitleAt(5, Localizer.getString(RegisterDialog.class, "TAB_TITLE_AGREE"));

		Localizer localizer = Localizer.getInstance();
		try {
			// Any failure in the registry lookup or in building a link URI falls to the catch
			// below, which hides both links.
			UnitRegistry automaton = localizer.getServiceRegistry().getRegistry();
			DeployConfig platform = automaton.getDeployConfig();
			// In trial mode the evaluate link gets a placeholder URI and this dialog as its action
			// listener, so a click reaches the evaluate branch of actionPerformed, which opens the
			// evaluation dialog service. Outside trial mode the link points at the configured
			// evaluation URL, or is hidden when none is configured.
			if (automaton.isTrial()) {
				hyperlinkButtonEval_I18N.setLinkEnabled(false);
				try {
					// A failure to build the placeholder URI is ignored; the link keeps this
					// dialog as its listener either way.
					hyperlinkButtonEval_I18N.setLink(new VFSURI("dummy://test"));
				} catch (Exception ex) {
					// ignore
				}
				hyperlinkButtonEval_I18N.addActionListener(this);
			} else {
				URL evalUrl = platform.getEvaluationUrl();
				if (evalUrl != null) {
					hyperlinkButtonEval_I18N.setLink(new VFSURI(evalUrl.toString()));
				} else {
					hyperlinkButtonEval_I18N.setVisible(false);
				}
			}

			// String.valueOf turns a null buy URL into the text "null" instead of throwing a
			// NullPointerException at this point.
			hyperlinkButtonBuy_I18N.setLink(new VFSURI(String.valueOf(platform.getBuyUrl())));
		} catch (Exception ex) {
			// Without registry data there is nothing to link to, so both links are hidden.
			hyperlinkButtonEval_I18N.setVisible(false);
			hyperlinkButtonBuy_I18N.setVisible(false);
		}
		// Listeners are attached only after the layout exists. The document listener makes every
		// edit of the key text call updateButtons.
		localeComboBox.addItemListener(this);
		buttonOK_I18N.addActionListener(this);
		buttonCancel_I18N.addActionListener(this);
		helpButton.addActionListener(this);
		buttonFile_I18N.addActionListener(this);
		buttonRegister_I18N.addActionListener(this);
		textAreaKey_I18N.getDocument().addDocumentListener(this);
		textAreaKey_I18N.addMouseListener(new KeyTextMouseListener(this));

		// Column headers come from the same bundle as the other texts, in the order feature, then
		// value.
		final String[] columnNames = new String[] { Localizer.getString(getClass(), "COL_FEATURE"),
				Localizer.getString(getClass(), "COL_VALUE") };
		final FeatureTableModel featureModel = new FeatureTableModel(this, columnNames);
		try {
			// Swapping the model must happen on the event dispatch thread. It runs directly when
			// already there and otherwise through invokeAndWait, which blocks until the model is
			// set so that the column model has two columns before the widths below are applied.
			Runnable runnable = () -> {
				featuresTable.setModel(featureModel);
				featuresTable.getTableHeader().setReorderingAllowed(false);
			};
			if (SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			} else {
				SwingUtilities.invokeAndWait(runnable);
			}
		} catch (Exception ex) {
			// ignore
		}

		// Preferred widths of 250 and 380 pixels give the value column more room than the feature
		// column; both columns exist because the new model was given two names.
		featuresTable.getColumnModel().getColumn(0).setPreferredWidth(250);
		featuresTable.getColumnModel().getColumn(1).setPreferredWidth(380);

		// Every String cell of the features table is drawn by this renderer, and both columns are
		// declared as String.
		featuresTable.setDefaultRenderer(String.class, new CellRenderer());

		// The progress component is sized and then removed from its parent, so the status bar
		// shows only messages in this dialog.
		ProgressHandle ph = statusBar.getProgressHandle();
		ph.setWidth(100);
		ph.getComponent().getParent().remove(ph.getComponent());

		// Sets the initial Register state. With no stored key text, the stored value is "" while
		// the area holds its placeholder, so the texts differ and Register becomes enabled.
		updateButtons();

		// The help button stays disabled as built; only setHelpId enables it, so setting the id
		// here does not by itself make help clickable.
		this.helpId = Localizer.getHelpId("COMMONS_HELP_ID_REGISTER_DIALOG");
	}

	/**
	 * Set a new license.
	 * 
	 * @param license
	 *            the license key to be used
	 * 
	 * @throws NullPointerException
	 *             if arg is null
	 */
	public void setLicense(License license) {
		// A null license is rejected here, so the failure surfaces in the caller rather than later
		// inside updateFromLicense's runnable, which may run after this method returns.
		if (license == null) {
			throw new NullPointerException();
		}
		this.license = license;
		// Keeps the key bytes the license reports at this moment; a later Register click reloads
		// the license but does not update this field.
		this.keyBytes = license.getKeyBytes();

		// Tabs and fields are refreshed before the Register button state is recomputed.
		updateFromLicense();
		updateButtons();
	}

	/**
	 * Return the current license.
	 * 
	 * @return the current License or <code>null</code> if not available yet
	 */
	public License getLicense() {
		return license;
	}

	/**
	 * Update the GUI after a new license has been set.
	 */
	private void updateFromLicense() {
		// The runnable reads the license field when it runs. When it is queued from another thread
		// it sees whatever license the field holds at that time, not necessarily the one set by
		// the caller.
		Runnable runnable = () -> {
			String status = license.getStatus();
			// A status of exactly "OK" is the only validity test used here and in the Register
			// branch. Any other status text is shown as an error in the status bar.
			boolean isOk = status.equals("OK");
			boolean isEvaluation = license.isEvaluation();
			boolean hasFile = license.getFile() != null ? true : false;

			// The buy and evaluate links show only for a license that is not OK or is an
			// evaluation license. For example, status "OK" with isEvaluation false hides both
			// links.
			hyperlinkButtonBuy_I18N.setVisible(!isOk || isEvaluation);
			hyperlinkButtonEval_I18N.setVisible(!isOk || isEvaluation);

			// Each data tab is enabled only for an OK license. The indexOfComponent check is there
			// because prepareTab with clear can remove a tab, and setEnabledAt with index -1 would
			// throw.
			if (tabbedPane.indexOfComponent(infoScrollPane) != -1) {
				tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(infoScrollPane), isOk);
			}
			if (tabbedPane.indexOfComponent(featuresScrollPane) != -1) {
				tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(featuresScrollPane), isOk);
			}
			if (tabbedPane.indexOfComponent(licenseeScrollPane) != -1) {
				tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(licenseeScrollPane), isOk);
			}
			if (tabbedPane.indexOfComponent(licensorScrollPane) != -1) {
				tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(licensorScrollPane), isOk);
			}
			if (tabbedPane.indexOfComponent(agreementPanel) != -1) {
				tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(agreementPanel), isOk);
			}
			// When the license came from a file, its key text is put into the key area. The
			// document listener is detached around setText so this filling does not trigger
			// updateButtons, and it is attached again right after.
			if (hasFile) {
				textAreaKey_I18N.getDocument().removeDocumentListener(this);
				textAreaKey_I18N.setText(new String(license.getKeyBytes()));
				textAreaKey_I18N.getDocument().addDocumentListener(this);
				// Scrolling to the top is queued with invokeLater so it happens after the new text
				// has been laid out.
				SwingUtilities.invokeLater(() -> textAreaKey_I18N.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
			}
			if (isOk) {
				// An OK license also scrolls the key text to its top, whether or not it came from
				// a file.
				SwingUtilities.invokeLater(() -> textAreaKey_I18N.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));

				// info
				prepareInfoFields(license.getProperties());
				// features
				buildFeatureRowsFrom(license.getConfiguration());
				// licensee
				fillLicenseeFields(license.getProperties());
				// licensor
				fillLicensorFields(license.getProperties());
				// agreement
				LocaleCode displayLocale = Localizer.getInstance().getLocale();
				// The locale combo is rebuilt on every refresh. Adding the first item to an empty
				// combo selects it, which reaches itemStateChanged, so an agreement text appears
				// even before the explicit selection below.
				localeComboBox.removeAllItems();
				LicenseText[] texts = license.getTexts();
				if (texts != null) {
					// The counter i indexes the texts array, and null entries are skipped without
					// adding a combo item.
					for (int i = 0; i < texts.length; i++) {
						if (texts[i] != null) {
							LocaleCode locale = texts[i].getLocale();
							String displayName = LocaleCode.getDisplayName(locale, displayLocale);
							// Each item shows a flag image. When no flag URL exists for the
							// locale, the bundled empty icon is used so the label keeps its
							// layout.
							URL url = I18nBorders.getFlagUrl(locale);
							if (url == null) {
								try {
									url = RegisterDialog.class.getResource("/com/lf/commons/resource/empty_16.png");
								} catch (Exception ex) {
									// ignore
								}
							}
							// The label is HTML that places the flag and the display name side by
							// side. The ComboItem keeps the LocaleCode as its value, which
							// itemStateChanged reads back to find the matching text.
							String label = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'>&nbsp;<img src='"
									+ url + "'/></td><td align='center'>&nbsp;&nbsp;" + displayName
									+ "</td></tr></table></html>";
							ComboItem item = new ComboItem(locale, label);
							localeComboBox.addItem(item);
							// The first text whose locale equals the display locale is chosen, but
							// only when no selection was restored by configureUnit.
							if (locale.equals(displayLocale)) {
								if (selectedLocaleIndex == -1) {
									selectedLocaleIndex = i;
								}
							}
						}
					}
					// Setting the selection fires itemStateChanged, which shows the chosen
					// locale's text and checksum.
					if (selectedLocaleIndex != -1) {
						localeComboBox.setSelectedIndex(selectedLocaleIndex);
					}
				}

				// final
				if (tabbedPane.indexOfComponent(infoScrollPane) != -1) {
					// After a successful refresh the info tab is brought to the front.
					tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(infoScrollPane));
				}

				String msg = Localizer.getString(RegisterDialog.class, "OK");
				statusBar.showMessage(msg, MessageType.SUCCESS, 10000);
			} else {
				// For a license that is not OK, the status text itself is shown as the error
				// message.
				statusBar.showMessage(status, MessageType.ERROR);
			}
		};
		// On the event dispatch thread the refresh runs at once; from any other thread it is
		// queued, so setLicense returns before the GUI shows the new license.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * Fill the info tab fields from a given properties map.
	 * 
	 * @param properties
	 *            the info properties
	 */
	private void prepareInfoFields(Properties properties) {
		// Every key falls back to an empty string, so a field is overwritten even when the new
		// properties lack its key and no value from an earlier license stays behind.
		infoProductField.setText(properties.getProperty("product_name", ""));
		infoProductIdField.setText(properties.getProperty("product_id", ""));
		infoProductTypeField.setText(properties.getProperty("product_type", ""));
		infoProviderField.setText(properties.getProperty("provider", ""));
		infoOrderIdField.setText(properties.getProperty("order_id", ""));
		infoOrderDateField.setText(properties.getProperty("order_date", ""));
		String npg = properties.getProperty("product_npgrade", "");
		// The NP grade gets a "%" suffix only when present: "15" is shown as "15%", while a
		// missing key stays "".
		infoNpGradeField.setText(!npg.isEmpty() ? npg + "%" : "");
		infoLicenseTypeField.setText(properties.getProperty("info_type", ""));
		infoUsersField.setText(properties.getProperty("info_users", ""));
		infoLicenseIdField.setText(properties.getProperty("info_id", ""));
		infoDateField.setText(properties.getProperty("info_date", ""));
		infoValidFromField.setText(properties.getProperty("info_valid_from", ""));
		infoValidUntilField.setText(properties.getProperty("info_valid_until", ""));
		infoUpdatesUntilField.setText(properties.getProperty("info_updates_until", ""));
		infoUpdatesValidField.setText(properties.getProperty("info_updates_valid", ""));
	}

	/**
	 * Fill the features from a given configuration.
	 * 
	 * @param configuration
	 *            the features configuration
	 */
	private void buildFeatureRowsFrom(Configuration configuration) {
		// features
		featureRows = license.buildFeatureRows(configuration);
		// The features tab is enabled only when at least one row exists. For the OK path this runs
		// after updateFromLicense's own enabling, so an OK license with zero rows ends with the
		// tab disabled. The rows come from the license field, so a license must be set.
		if (tabbedPane.indexOfComponent(featuresScrollPane) != -1) {
			tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(featuresScrollPane),
					featureRows != null && featureRows.length >= 1);
		}
		((AbstractTableModel) featuresTable.getModel()).fireTableDataChanged();
		// The model is told that its data changed, then the table is invalidated and repainted so
		// the new row count is laid out.
		featuresTable.invalidate();
		featuresTable.repaint();
	}

	/**
	 * Fill the licensee fields from a given properties map.
	 * 
	 * @param properties
	 *            the licensee properties
	 */
	private void fillLicenseeFields(Properties properties) {
		// Same empty-string fallback as the info fields, covering all fourteen licensee keys.
		licenseeTitleField.setText(properties.getProperty("licensee_title", ""));
		licenseeFirstNameField.setText(properties.getProperty("licensee_first_name", ""));
		licenseeNameField.setText(properties.getProperty("licensee_name", ""));
		licenseeOrganizationField.setText(properties.getProperty("licensee_organization", ""));
		licenseeAddressField.setText(properties.getProperty("licensee_address", ""));
		licenseeAddress2Field.setText(properties.getProperty("licensee_address2", ""));
		licenseePostalCodeField.setText(properties.getProperty("licensee_postal_code", ""));
		licenseeTownField.setText(properties.getProperty("licensee_town", ""));
		licenseeStateField.setText(properties.getProperty("licensee_state", ""));
		licenseeCountryField.setText(properties.getProperty("licensee_country", ""));
		licenseePhoneField.setText(properties.getProperty("licensee_phone", ""));
		licenseeFaxField.setText(properties.getProperty("licensee_fax", ""));
		licenseeEmailField.setText(properties.getProperty("licensee_email", ""));
		licenseeUserIdField.setText(properties.getProperty("licensee_userid", ""));
	}

	/**
	 * Fill the licensor fields from a given properties map.
	 * 
	 * @param properties
	 *            the licensor properties
	 */
	private void fillLicensorFields(Properties properties) {
		// Same empty-string fallback, covering all fourteen licensor keys including the homepage.
		licensorTitleField.setText(properties.getProperty("licensor_title", ""));
		licensorFirstNameField.setText(properties.getProperty("licensor_first_name", ""));
		licensorNameField.setText(properties.getProperty("licensor_name", ""));
		licensorOrganizationField.setText(properties.getProperty("licensor_organization", ""));
		licensorAddressField.setText(properties.getProperty("licensor_address", ""));
		licensorAddress2Field.setText(properties.getProperty("licensor_address2", ""));
		licensorPostalCodeField.setText(properties.getProperty("licensor_postal_code", ""));
		licensorTownField.setText(properties.getProperty("licensor_town", ""));
		licensorStateField.setText(properties.getProperty("licensor_state", ""));
		licensorCountryField.setText(properties.getProperty("licensor_country", ""));
		licensorPhoneField.setText(properties.getProperty("licensor_phone", ""));
		licensorFaxField.setText(properties.getProperty("licensor_fax", ""));
		licensorEmailField.setText(properties.getProperty("licensor_email", ""));
		licensorHomepageField.setText(properties.getProperty("licensor_homepage", ""));
	}

	/** Update the enabled state of the buttons. */
	private void updateButtons() {
		// Register is enabled only while the key text differs from the text stored in the
		// configuration, as tested by isKeyUnchanged.
		boolean isRegisterEnabled = !isKeyUnchanged();
		buttonRegister_I18N.setEnabled(isRegisterEnabled);
		buttonOK_I18N.setEnabled(true);
		if (!buttonOK_I18N.isEnabled() && buttonRegister_I18N.isEnabled()) {
			String tip = Localizer.getString(RegisterDialog.class, "REGISTER_TIP");
			buttonOK_I18N.setToolTipText(tip);
		} else {
			buttonOK_I18N.setToolTipText(null);
		}
	}

	/**
	 * Enable closing the dialog on pressing the specified key.
	 * 
	 * @param keyCode
	 *            key code, for example, {@link java.awt.event.KeyEvent#VK_ESCAPE}
	 */
	public void registerCloseKey(int keyCode) {
		// Modifier 0 means the bare key with no Shift, Ctrl or Alt.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0);
		// The key action uses this dialog as its listener, so a key press reaches actionPerformed
		// with the root pane as the event source. That takes the close branch, which sets the
		// license to null and hides the dialog.
		super.getRootPane().registerKeyboardAction(this, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// The window close button no longer hides the dialog by itself. Closing is left to
		// InputWindowListener.
		super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Both buildLayout and this method set DO_NOTHING_ON_CLOSE, so what the window close
		// button does depends on the listener added here.
		super.addWindowListener(new InputWindowListener(this));
	}

	// //////////////////////////
	// general interfaces
	// //////////////////////////

	/**
	 * @see ConfigurableUnit#configureUnit(java.lang.String, Configuration)
	 */
	@Override
	public void configureUnit(String unitName, Configuration configuration) {
		// Restores stored component state under the names set with setName in buildLayout: "this",
		// "tableFeatures" and "comboBoxLocale".
		UnitConfigs.loadComponent(unitName, configuration, this, "this");
		UnitConfigs.loadComponent(unitName, configuration, featuresTable, "tableFeatures");
		UnitConfigs.loadComponent(unitName, configuration, localeComboBox, "comboBoxLocale");
		try {
			// The stored combo selection is read from the key unitName +
			// ":comboBoxLocale.selection"; for a unit named "reg" that is
			// "reg:comboBoxLocale.selection". A missing or unreadable entry throws, and the catch
			// sets the index to -1 so updateFromLicense falls back to the display locale.
			String key = unitName + ":comboBoxLocale";
			selectedLocaleIndex = configuration.getInt(key + ".selection");
		} catch (Exception ex) {
			selectedLocaleIndex = -1;
		}
		this.unitName = unitName;
		this.unitConfiguration = configuration;
	}

	/**
	 * @see ConfigurableUnit#storeUnit(java.lang.String, Configuration)
	 */
	@Override
	public void storeUnit(String unitName, Configuration configuration) {
		// Stores state under the same three component names that configureUnit reads back.
		UnitConfigs.storeComponent(unitName, configuration, this, "this");
		UnitConfigs.storeComponent(unitName, configuration, featuresTable, "tableFeatures");
		UnitConfigs.storeSelection(unitName, configuration, localeComboBox, "comboBoxLocale");
	}

	/**
	 * @see ConfigurableUnit#unitRegistered(UnitRegistry, String)
	 */
	@Override
	public void unitRegistered(UnitRegistry automaton, String unitName) {
		// ignored
	}

	/**
	 * @see ConfigurableUnit#unitUnregistered(UnitRegistry, String)
	 */
	@Override
	public void unitUnregistered(UnitRegistry automaton, String unitName) {
		// ignored
	}

	// //////////////////////////
	// specific interfaces
	// //////////////////////////

	/**
	 * Set the help id.
	 * 
	 * @param helpId
	 *            the help id or <code>null</code> for none
	 */
	public void setHelpId(String helpId) {
		// A null id disables the help button and any other value enables it.
		this.helpId = helpId;
		helpButton.setEnabled(this.helpId != null);
	}

	/**
	 * Create the dialog's data sources.
	 * 
	 * @param keyBytes
	 *            the key bytes or <code>null</code>
	 * @param properties
	 *            the info properties or <code>null</code>
	 * @param configuration
	 *            the features configuration or <code>null</code>
	 * @param texts
	 *            the license texts or <code>null</code>
	 * 
	 * 
	 * @return the new data source instances, not <code>null</code>s
	 */
	public static DataSourceUnit[] createDataSources(byte[] keyBytes, Properties properties, Configuration configuration,
			LicenseText[] texts) {
		// Builds units in a fixed order: key, info, features, licensee, licensor, agreement. Units
		// whose input is null are skipped, so all-null input yields an empty array. Each append
		// returns a new array that is cast back, and each title is the localized label that
		// prepareTab matches on.
		DataSourceUnit[] units = new DataSourceUnit[0];
		// String.valueOf of the UTF-8 charset gives its name, which getBytes below accepts as a
		// charset name.
		String charset = String.valueOf(StandardCharsets.UTF_8);
		if (keyBytes != null) {
			String title = Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_KEY");
			units = (DataSourceUnit[]) ArrayUtil.append(units, new BinaryDataSource(title, null, new Date(),
					"text/plain", keyBytes, -1));
		}
		// The same properties object backs three units: info, licensee and licensor. prepareTab
		// later reads different keys from each of them.
		if (properties != null) {
			// A failure while building one unit drops only that unit; the array built so far is
			// kept.
			try {
				String title = Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_INFO");
				units = (DataSourceUnit[]) ArrayUtil.append(units, new PropertiesDataSource(title, null, new Date(), null,
						properties, null, -1));
			} catch (Exception ex) {
				ex.printStackTrace();
				Object d = null; // dummy
			}
		}
		if (configuration != null) {
			try {
				String title = Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_FEATURES");
				units = (DataSourceUnit[]) ArrayUtil
						.append(units, new ConfigurationDataSource(title, null, new Date(), null, configuration, -1));
			} catch (Exception ex) {
				ex.printStackTrace();
				Object d = null; // dummy
			}
		}
		if (properties != null) {
			try {
				String title = Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_LICENSEE");
				units = (DataSourceUnit[]) ArrayUtil.append(units, new PropertiesDataSource(title, null, new Date(), null,
						properties, null, -1));
			} catch (Exception ex) {
				ex.printStackTrace();
				Object d = null; // dummy
			}
		}
		if (properties != null) {
			try {
				String title = Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_LICENSOR");
				units = (DataSourceUnit[]) ArrayUtil.append(units, new PropertiesDataSource(title, null, new Date(), null,
						properties, null, -1));
			} catch (Exception ex) {
				Object o = null; // dummy
			}
		}
		// Only the first text whose locale equals the parsed "eng_US" code becomes an agreement
		// unit; break ends the search at that match. When no text matches, no agreement unit is
		// added.
		if (texts != null) {
			for (LicenseText lt : texts) {
				if (lt.getLocale().equals(LocaleCode.parse("eng_US"))) {
					try {
						String title = Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_AGREE");
						// The agreement text is encoded as UTF-8 bytes, and an encoding or
						// construction failure skips it silently.
						units = (DataSourceUnit[]) ArrayUtil.append(units, new BinaryDataSource(title, null, new Date(),
								"text/plain", lt.getText().getBytes(charset), -1));
					} catch (Exception ex) {
						// ignore here
					}
					break;
				}
			}
		}
		return units;
	}

	/**
	 * Prepare a tab and return the tab component.
	 * 
	 * @param title
	 *            the tab title
	 * @param content
	 *            the data source unit or <code>null</code> for none
	 * @param clear
	 *            flag indicating that the current content should be cleared
	 * 
	 * @return the tab component
	 */
	public Component prepareTab(String title, DataSourceUnit content, boolean clear) {
		// The tab is chosen by comparing the title with the same localized labels that
		// createDataSources uses, so a unit's title routes it back to its tab. A title that
		// matches none of them reaches the final branch and throws IllegalArgumentException.
		if (title.equals(Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_KEY"))) {
			// With clear set, the key tab is removed from the pane and its bottom button panel is
			// removed from keyPanel. Removing a tab shifts later tab indices, which is why other
			// code looks tabs up with indexOfComponent.
			if (clear) {
				tabbedPane.remove(keyPanel);
				keyPanel.remove(keyBottomPanel);
			}
			if (content != null) {
				// Key content must be a BinaryDataSource; any other unit type throws
				// IllegalArgumentException before the key area is touched.
				if (!(content instanceof BinaryDataSource)) {
					throw new IllegalArgumentException("Given key content is invalid");
				}
				try {
					// If reading the bytes fails, setText is never reached and the key area keeps
					// its previous text.
					textAreaKey_I18N.setText(new String(FileUtils.readBytes(content)));
				} catch (Exception ex) {
					// ignore here
				}
				SwingUtilities.invokeLater(() -> textAreaKey_I18N.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
			}
			return keyPanel;
		} else if (title.equals(Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_INFO"))) {
			if (clear) {
				// Clearing the viewport detaches infoPanel from its scroll pane, so the panel
				// returned below can be placed in another container.
				infoScrollPane.setViewportView(null);
				tabbedPane.remove(infoScrollPane);
			}
			if (content != null) {
				if (!(content instanceof PropertiesDataSource)) {
					throw new IllegalArgumentException("Given info content is invalid");
				}
				Properties properties = ((PropertiesDataSource) content).getProperties();
				// A unit without properties leaves the info fields as they are.
				if (properties != null) {
					prepareInfoFields(properties);
				}
			}
			// Returns the bare info panel rather than its scroll pane.
			return infoPanel;
		} else if (title.equals(Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_FEATURES"))) {
			if (clear) {
				featuresScrollPane.setViewportView(null);
				tabbedPane.remove(featuresScrollPane);
			}
			if (content != null) {
				if (!(content instanceof ConfigurationDataSource)) {
					throw new IllegalArgumentException("Given info content is invalid");
				}
				Configuration configuration = ((ConfigurationDataSource) content).getConfiguration();
				if (configuration != null) {
					// buildFeatureRowsFrom builds rows through the license field, so this path
					// needs a license already set.
					buildFeatureRowsFrom(configuration);
				}
			}
			// For features the table itself is returned, since clear detached it from its scroll
			// pane.
			return featuresTable;
		} else if (title.equals(Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_LICENSEE"))) {
			if (clear) {
				licenseeScrollPane.setViewportView(null);
				tabbedPane.remove(licenseeScrollPane);
			}
			if (content != null) {
				if (!(content instanceof PropertiesDataSource)) {
					throw new IllegalArgumentException("Given licensee content is invalid");
				}
				Properties properties = ((PropertiesDataSource) content).getProperties();
				if (properties != null) {
					fillLicenseeFields(properties);
				}
			}
			// Licensee fields are read from the given properties with the licensee_ keys.
			return licenseePanel;
		} else if (title.equals(Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_LICENSOR"))) {
			if (clear) {
				licensorScrollPane.setViewportView(null);
				tabbedPane.remove(licensorScrollPane);
			}
			if (content != null) {
				if (!(content instanceof PropertiesDataSource)) {
					throw new IllegalArgumentException("Given licensor content is invalid");
				}
				Properties properties = ((PropertiesDataSource) content).getProperties();
				if (properties != null) {
					fillLicensorFields(properties);
				}
			}
			// Licensor fields are read from the given properties with the licensor_ keys.
			return licensorPanel;
		} else if (title.equals(Localizer.getLabel(RegisterDialog.class, "TAB_TITLE_AGREE"))) {
			if (clear) {
				// With clear set, the agreement tab is removed and the locale combo and checksum
				// row go with agreementBottomPanel.
				tabbedPane.remove(agreementPanel);
				agreementPanel.remove(agreementBottomPanel);
			}
			if (content != null) {
				// Unlike the other branches, the agreement branch accepts any unit type and only
				// reads its bytes; a read failure leaves the previous text.
				try {
					agreementArea.setText(new String(FileUtils.readBytes(content)));
				} catch (Exception ex) {
					// ignore here
				}
				SwingUtilities.invokeLater(() -> agreementArea.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
			}
			return agreementPanel;
		} else {
			throw new IllegalArgumentException("Given tab title " + title + " is invalid");
		}
	}

	/**
	 * Show the dialog.
	 */
	public void showDialog() {
		// showDialog can be called from any thread. Off the event dispatch thread, invokeAndWait
		// blocks the caller until setVisible(true) returns, which for this modal dialog is after
		// it hides.
		Runnable runnable = () -> setVisible(true);

		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (Exception ex) {
				// An interruption or an exception thrown while showing is printed and the method
				// returns normally.
				ex.printStackTrace();
			}
		} else {
			setVisible(true);
		}
	}

	@Override
	public void setVisible(boolean b) {
		// Installs the bounds listener only when showing with none installed, and removes it only
		// when hiding with one installed, so repeated calls with the same flag do nothing extra.
		if (b && boundsListener == null) {
			boundsListener = ComponentUtils.installBoundsListener(statusBar, this);
		} else if (!b && boundsListener != null) {
			ComponentUtils.removeBoundsListener(this, boundsListener);
			boundsListener = null;
		}
		super.setVisible(b);
	}

	/** Whether the key text equals the key text stored in the configuration. */
	final boolean isKeyUnchanged() {
		// Reads the configuration entry named by this class's full name plus ":textAreaKey.text",
		// with "" when absent, and compares it exactly with the current key text.
		String before = (String) Localizer.getInstance().getRegistry().getConfiguration()
				.getObject(RegisterDialog.class.getName() + ":textAreaKey.text", String.class, "");
		return before.equals(textAreaKey_I18N.getText());
	}

	/**
	 * Build the layout.
	 */
	private void buildLayout() {

		// Creates and arranges every component but attaches no listeners; the constructors call it
		// before initialize, and at design time it is the only setup step. The names given through
		// setName are the ones configureUnit and storeUnit use.
		JPanel registerDialogDialogPane = new JPanel();
		JPanel registerDialogButtonBar = new JPanel();
		JPanel registerDialogPanel3 = new JPanel();
		JPanel registerDialogPanel2 = new JPanel();
		buttonOK_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar registerDialogToolBar = new JToolBar();
		helpButton = new JButton();
		statusBar = new StatusBar();
		JPanel registerDialogPanel5000 = new JPanel();
		tabbedPane = new JTabbedPane();
		keyPanel = new JPanel();
		JScrollPane scrollPaneKey = new JScrollPane();
		textAreaKey_I18N = new JTextArea();
		keyBottomPanel = new JPanel();
		buttonFile_I18N = new JButton();
		buttonRegister_I18N = new JButton();
		hyperlinkButtonEval_I18N = new HyperlinkLabel();
		hyperlinkButtonBuy_I18N = new HyperlinkLabel();
		infoScrollPane = new JScrollPane();
		infoPanel = new JPanel();
		labelInfoLicenseType_I18N = new JLabel();
		infoLicenseTypeField = new JTextField();
		labelInfoUsers_I18N = new JLabel();
		infoUsersField = new JTextField();
		labelInfoProduct_I18N = new JLabel();
		infoProductField = new JTextField();
		labelInfoLicenseID_I18N = new JLabel();
		infoLicenseIdField = new JTextField();
		labelInfoProductID_I18N = new JLabel();
		infoProductIdField = new JTextField();
		labelInfoDate_I18N = new JLabel();
		infoDateField = new JTextField();
		labelInfoType_I18N = new JLabel();
		infoProductTypeField = new JTextField();
		labelInfoValidFrom_I18N = new JLabel();
		infoValidFromField = new JTextField();
		labelInfoProvider_I18N = new JLabel();
		infoProviderField = new JTextField();
		labelInfoValidUntil_I18N = new JLabel();
		infoValidUntilField = new JTextField();
		labelInfoOrderID_I18N = new JLabel();
		infoOrderIdField = new JTextField();
		labelInfoUpdatesUntil_I18N = new JLabel();
		infoUpdatesUntilField = new JTextField();
		labelInfoOrderDate_I18N = new JLabel();
		infoOrderDateField = new JTextField();
		labelInfoUpdatesValid_I18N = new JLabel();
		infoUpdatesValidField = new JTextField();
		labelInfoNPGrade_I18N = new JLabel();
		infoNpGradeField = new JTextField();
		featuresScrollPane = new JScrollPane();
		featuresTable = new JTable();
		licenseeScrollPane = new JScrollPane();
		licenseePanel = new JPanel();
		labelLicenseeTitle_I18N = new JLabel();
		labelLicenseeFirst_I18N = new JLabel();
		labelLicenseeName_I18N = new JLabel();
		labelLicenseeOrganization_I18N = new JLabel();
		licenseeTitleField = new JTextField();
		licenseeFirstNameField = new JTextField();
		licenseeNameField = new JTextField();
		labelLicenseeAddress_I18N = new JLabel();
		licenseeAddressField = new JTextField();
		licenseeOrganizationField = new JTextField();
		licenseeAddress2Field = new JTextField();
		labelLicenseePhone_I18N = new JLabel();
		licenseePhoneField = new JTextField();
		labelLicenseePostal_I18N = new JLabel();
		licenseePostalCodeField = new JTextField();
		labelLicenseeFax_I18N = new JLabel();
		licenseeFaxField = new JTextField();
		labelLicenseeTown_I18N = new JLabel();
		licenseeTownField = new JTextField();
		labelLicenseeEMail_I18N = new JLabel();
		licenseeEmailField = new JTextField();
		labelLicenseeState_I18N = new JLabel();
		licenseeStateField = new JTextField();
		labelLicenseeID_I18N = new JLabel();
		licenseeUserIdField = new JTextField();
		labelLicenseeCountry_I18N = new JLabel();
		licenseeCountryField = new JTextField();
		licensorScrollPane = new JScrollPane();
		licensorPanel = new JPanel();
		labelLicensorTitle_I18N = new JLabel();
		licensorTitleField = new JTextField();
		labelLicensorFirst_I18N = new JLabel();
		licensorFirstNameField = new JTextField();
		labelLicensorName_I18N = new JLabel();
		licensorNameField = new JTextField();
		labelLicensorAddress_I18N = new JLabel();
		licensorAddressField = new JTextField();
		labelLicensorOrganization_I18N = new JLabel();
		licensorOrganizationField = new JTextField();
		licensorAddress2Field = new JTextField();
		labelLicensorPhone_I18N = new JLabel();
		licensorPhoneField = new JTextField();
		labelLicensorPostal_I18N = new JLabel();
		licensorPostalCodeField = new JTextField();
		labelLicensorFax_I18N = new JLabel();
		licensorFaxField = new JTextField();
		labelLicensorTown_I18N = new JLabel();
		licensorTownField = new JTextField();
		labelLicensorEMail_I18N = new JLabel();
		licensorEmailField = new JTextField();
		labelLicensorState_I18N = new JLabel();
		licensorStateField = new JTextField();
		labelLicensorHomepage_I18N = new JLabel();
		licensorHomepageField = new JTextField();
		labelLicensorCountry_I18N = new JLabel();
		licensorCountryField = new JTextField();
		agreementPanel = new JPanel();
		JScrollPane scrollPane1 = new JScrollPane();
		agreementArea = new JTextArea();
		agreementBottomPanel = new JPanel();
		localeComboBox = new JComboBox<>();
		labelChecksum_I18N = new JLabel();
		fieldChecksumValue_I18N = new JTextField();

		// ======== this ========
		setTitle("Register Dialog");
		// The window close button does nothing by default; registerCloseKey adds the window
		// listener that handles closing.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container dialogContentPane = getContentPane();
		dialogContentPane.setLayout(new BorderLayout());

		// ======== registerDialogDialogPane ========
		{
			// A 5-pixel top and bottom and 10-pixel left and right margin surround the tabs and
			// the button bar.
			registerDialogDialogPane.setBorder(new EmptyBorder(5, 10, 5, 10));
			registerDialogDialogPane.setName("dialogPane");
			registerDialogDialogPane.setLayout(new BorderLayout());

			// ======== registerDialogButtonBar ========
			{
				registerDialogButtonBar.setName("buttonBar");
				// Button bar columns: the status bar fills column 0, a fixed 20-pixel gap follows,
				// and the buttons take their preferred width in column 2.
				registerDialogButtonBar.setLayout(new TableLayout(new double[][] { { TableLayout.FILL, 20, TableLayout.PREFERRED },
						{ TableLayout.FILL } }));

				// ======== registerDialogPanel3 ========
				{
					registerDialogPanel3.setName("panel3");
					registerDialogPanel3.setLayout(new FlowLayout());

					// ======== registerDialogPanel2 ========
					{
						registerDialogPanel2.setName("panel2");
						// Three preferred-width cells with a 5-pixel gap hold OK, Cancel and the
						// toolbar with the help button.
						registerDialogPanel2.setLayout(new TableLayout(new double[][] {
								{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED },
								{ TableLayout.PREFERRED } }));
						((TableLayout) registerDialogPanel2.getLayout()).setHGap(5);

						// ---- buttonOK ----
						buttonOK_I18N.setText("OK");
						buttonOK_I18N.setName("buttonOK_I18N");
						registerDialogPanel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL,
								TableLayout.CENTER));

						// ---- buttonCancel_I18N ----
						buttonCancel_I18N.setText("Cancel");
						buttonCancel_I18N.setName("buttonCancel_I18N");
						registerDialogPanel2.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL,
								TableLayout.CENTER));

						// ======== registerDialogToolBar ========
						{
							registerDialogToolBar.setFloatable(false);
							registerDialogToolBar.setName("toolBar");

							// ---- helpButton ----
							helpButton.setIcon(
									new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
							// Built disabled; setHelpId is the only place that enables it.
							helpButton.setEnabled(false);
							helpButton.setName("buttonHelp");
							registerDialogToolBar.add(helpButton);
						}
						registerDialogPanel2.add(registerDialogToolBar,
								new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
					}
					registerDialogPanel3.add(registerDialogPanel2);
				}
				registerDialogButtonBar.add(registerDialogPanel3,
						new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

				// ---- statusBar ----
				statusBar.setProgressVisible(false);
				statusBar.setCancelVisible(false);
				statusBar.setName("statusBar");
				registerDialogButtonBar.add(statusBar,
						new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));
			}
			registerDialogDialogPane.add(registerDialogButtonBar, BorderLayout.SOUTH);

			// ======== registerDialogPanel5000 ========
			{
				registerDialogPanel5000.setName("panel5000");
				registerDialogPanel5000.setLayout(new BorderLayout(0, 5));

				// ======== tabbedPane ========
				{
					tabbedPane.setName("tabbedPane");

					// ======== keyPanel ========
					{
						keyPanel.setName("panelKey");
						keyPanel.setLayout(new BorderLayout());

						// ======== scrollPaneKey ========
						{
							scrollPaneKey.setName("scrollPaneKey");

							// ---- textAreaKey ----
							textAreaKey_I18N.setText(
									"<You need a valid license key. Please load it from file or paste from clipboard, then click \"Register\">");
							// A monospaced font keeps each line of the key text aligned by
							// character.
							textAreaKey_I18N.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
							textAreaKey_I18N.setName("textAreaKey_I18N");
							scrollPaneKey.setViewportView(textAreaKey_I18N);
						}
						keyPanel.add(scrollPaneKey, BorderLayout.CENTER);

						// ======== keyBottomPanel ========
						{
							keyBottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
							keyBottomPanel.setName("panelKeyBottom");
							// Seven columns: File, Register, a fill spacer, the evaluate link, an
							// empty column 4, the buy link and a 10-pixel right margin, with a
							// 5-pixel gap between columns.
							keyBottomPanel.setLayout(new TableLayout(new double[][] {
									{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED,
											TableLayout.PREFERRED, TableLayout.PREFERRED, 10 },
									{ TableLayout.PREFERRED } }));
							((TableLayout) keyBottomPanel.getLayout()).setHGap(5);

							// ---- buttonFile_I18N ----
							buttonFile_I18N.setText("File...");
							buttonFile_I18N.setName("buttonFile_I18N");
							keyBottomPanel.add(buttonFile_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL,
									TableLayout.FULL));

							// ---- buttonRegister_I18N ----
							buttonRegister_I18N.setText("Register");
							// Starts disabled; updateButtons sets its real state from the key
							// text.
							buttonRegister_I18N.setEnabled(false);
							buttonRegister_I18N.setName("buttonRegister_I18N");
							keyBottomPanel.add(buttonRegister_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL,
									TableLayout.FULL));

							// ---- hyperlinkButtonEval_I18N ----
							hyperlinkButtonEval_I18N.setText("Evaluate...");
							hyperlinkButtonEval_I18N.setHorizontalAlignment(SwingConstants.RIGHT);
							hyperlinkButtonEval_I18N.setVerticalAlignment(SwingConstants.BOTTOM);
							hyperlinkButtonEval_I18N.setName("hyperlinkButtonEval_I18N");
							keyBottomPanel.add(hyperlinkButtonEval_I18N,
									new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.BOTTOM));

							// ---- hyperlinkButtonBuy_I18N ----
							hyperlinkButtonBuy_I18N.setText("Buy License...");
							hyperlinkButtonBuy_I18N.setHorizontalAlignment(SwingConstants.RIGHT);
							hyperlinkButtonBuy_I18N.setVerticalAlignment(SwingConstants.BOTTOM);
							hyperlinkButtonBuy_I18N.setName("hyperlinkButtonBuy_I18N");
							keyBottomPanel.add(hyperlinkButtonBuy_I18N,
									new TableLayoutConstraints(5, 0, 5, 0, TableLayout.RIGHT, TableLayout.BOTTOM));
						}
						keyPanel.add(keyBottomPanel, BorderLayout.SOUTH);
					}
					// The key tab is index 0 and stays enabled; tabs 1 to 5 are added disabled
					// below and are enabled only by updateFromLicense for an OK license.
					tabbedPane.addTab("License Key", keyPanel);

					// ======== infoScrollPane ========
					{
						infoScrollPane.setName("scrollPaneInfo");

						// ======== infoPanel ========
						{
							infoPanel.setBorder(new EmptyBorder(15, 10, 10, 10));
							infoPanel.setName("panelInfo");
							// Info grid: labels in columns 0 and 4, fields in column 2 and in
							// columns 6 to 7 spanning the 20-pixel last column, with 5- and
							// 10-pixel spacer columns and a 2-pixel vertical gap. Rows 0 to 7 are
							// used.
							infoPanel.setLayout(new TableLayout(new double[][] {
									{ TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED, 5, TableLayout.FILL, 20},
									{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
											TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
											TableLayout.PREFERRED, TableLayout.PREFERRED}}));
							((TableLayout) infoPanel.getLayout()).setVGap(2);

							// ---- labelInfoLicenseType_I18N ----
							labelInfoLicenseType_I18N.setText("License Type:");
							labelInfoLicenseType_I18N.setName("labelInfoLicenseType_I18N");
							infoPanel.add(labelInfoLicenseType_I18N,
									new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

							// ---- infoLicenseTypeField ----
							infoLicenseTypeField.setEditable(false);
							infoLicenseTypeField.setName("textFieldInfoLicenseType");
							infoPanel.add(infoLicenseTypeField,
									new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoUsers_I18N ----
							labelInfoUsers_I18N.setText("User(s):");
							labelInfoUsers_I18N.setName("labelInfoUsers_I18N");
							infoPanel.add(labelInfoUsers_I18N,
									new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

							// ---- infoUsersField ----
							infoUsersField.setEditable(false);
							infoUsersField.setName("textFieldInfoLicenseUsers");
							infoPanel.add(infoUsersField,
									new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoProduct ----
							labelInfoProduct_I18N.setText("Product:");
							labelInfoProduct_I18N.setName("labelInfoProduct_I18N");
							infoPanel.add(labelInfoProduct_I18N,
									new TableLayoutConstraints(4, 1, 4, 1, TableLayout.FULL, TableLayout.FULL));

							// ---- infoProductField ----
							infoProductField.setEditable(false);
							infoProductField.setName("textFieldInfoProduct");
							infoPanel.add(infoProductField,
									new TableLayoutConstraints(6, 1, 7, 1, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoLicenseID_I18N ----
							labelInfoLicenseID_I18N.setText("License ID:");
							labelInfoLicenseID_I18N.setName("labelInfoLicenseID_I18N");
							infoPanel.add(labelInfoLicenseID_I18N,
									new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- infoLicenseIdField ----
							infoLicenseIdField.setEditable(false);
							infoLicenseIdField.setName("textFieldInfoLicenseID");
							infoPanel.add(infoLicenseIdField,
									new TableLayoutConstraints(2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoProductID_I18N ----
							labelInfoProductID_I18N.setText("Product ID:");
							labelInfoProductID_I18N.setName("labelInfoProductID_I18N");
							infoPanel.add(labelInfoProductID_I18N,
									new TableLayoutConstraints(4, 2, 4, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- infoProductIdField ----
							infoProductIdField.setEditable(false);
							infoProductIdField.setName("textFieldInfoProductID");
							infoPanel.add(infoProductIdField,
									new TableLayoutConstraints(6, 2, 7, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoDate_I18N ----
							labelInfoDate_I18N.setText("Date:");
							labelInfoDate_I18N.setName("labelInfoDate_I18N");
							infoPanel.add(labelInfoDate_I18N,
									new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- infoDateField ----
							infoDateField.setEditable(false);
							infoDateField.setName("textFieldInfoLicenseDate");
							infoPanel.add(infoDateField,
									new TableLayoutConstraints(2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoType_I18N ----
							labelInfoType_I18N.setText("Product Type:");
							labelInfoType_I18N.setName("labelInfoType_I18N");
							infoPanel.add(labelInfoType_I18N,
									new TableLayoutConstraints(4, 3, 4, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- infoProductTypeField ----
							infoProductTypeField.setEditable(false);
							infoProductTypeField.setName("textFieldInfoProductType");
							infoPanel.add(infoProductTypeField,
									new TableLayoutConstraints(6, 3, 7, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoValidFrom_I18N ----
							labelInfoValidFrom_I18N.setText("Valid From:");
							labelInfoValidFrom_I18N.setName("labelInfoValidFrom_I18N");
							infoPanel.add(labelInfoValidFrom_I18N,
									new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- infoValidFromField ----
							infoValidFromField.setEditable(false);
							infoValidFromField.setName("textFieldInfoValidFrom");
							infoPanel.add(infoValidFromField,
									new TableLayoutConstraints(2, 4, 2, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoProvider_I18N ----
							labelInfoProvider_I18N.setText("Provider:");
							labelInfoProvider_I18N.setName("labelInfoProvider_I18N");
							infoPanel.add(labelInfoProvider_I18N,
									new TableLayoutConstraints(4, 4, 4, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- infoProviderField ----
							infoProviderField.setEditable(false);
							infoProviderField.setName("textFieldInfoProvider");
							infoPanel.add(infoProviderField,
									new TableLayoutConstraints(6, 4, 7, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoValidUntil_I18N ----
							labelInfoValidUntil_I18N.setText("Valid Until:");
							labelInfoValidUntil_I18N.setName("labelInfoValidUntil_I18N");
							infoPanel.add(labelInfoValidUntil_I18N,
									new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- infoValidUntilField ----
							infoValidUntilField.setEditable(false);
							infoValidUntilField.setName("textFieldInfoValidUntil");
							infoPanel.add(infoValidUntilField,
									new TableLayoutConstraints(2, 5, 2, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoOrderID_I18N ----
							labelInfoOrderID_I18N.setText("Order ID:");
							labelInfoOrderID_I18N.setName("labelInfoOrderID_I18N");
							infoPanel.add(labelInfoOrderID_I18N,
									new TableLayoutConstraints(4, 5, 4, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- infoOrderIdField ----
							infoOrderIdField.setEditable(false);
							infoOrderIdField.setName("textFieldInfoOrderID");
							infoPanel.add(infoOrderIdField,
									new TableLayoutConstraints(6, 5, 7, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoUpdatesUntil_I18N ----
							labelInfoUpdatesUntil_I18N.setText("Updates Until:");
							labelInfoUpdatesUntil_I18N.setName("labelInfoUpdatesUntil_I18N");
							infoPanel.add(labelInfoUpdatesUntil_I18N,
									new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- infoUpdatesUntilField ----
							infoUpdatesUntilField.setEditable(false);
							infoUpdatesUntilField.setName("textFieldInfoUpdatesUntil");
							infoPanel.add(infoUpdatesUntilField,
									new TableLayoutConstraints(2, 6, 2, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoOrderDate_I18N ----
							labelInfoOrderDate_I18N.setText("Order Date:");
							labelInfoOrderDate_I18N.setName("labelInfoOrderDate_I18N");
							infoPanel.add(labelInfoOrderDate_I18N,
									new TableLayoutConstraints(4, 6, 4, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- infoOrderDateField ----
							infoOrderDateField.setEditable(false);
							infoOrderDateField.setName("textFieldInfoOrderDate");
							infoPanel.add(infoOrderDateField,
									new TableLayoutConstraints(6, 6, 7, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoUpdatesValid_I18N ----
							labelInfoUpdatesValid_I18N.setText("Updates Valid:");
							labelInfoUpdatesValid_I18N.setName("labelInfoUpdatesValid_I18N");
							infoPanel.add(labelInfoUpdatesValid_I18N,
									new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

							// ---- infoUpdatesValidField ----
							infoUpdatesValidField.setEditable(false);
							infoUpdatesValidField.setName("textFieldInfoUpdatesValid");
							infoPanel.add(infoUpdatesValidField,
									new TableLayoutConstraints(2, 7, 2, 7, TableLayout.FULL, TableLayout.FULL));

							// ---- labelInfoNPGrade_I18N ----
							labelInfoNPGrade_I18N.setText("NP Grade:");
							labelInfoNPGrade_I18N.setName("labelInfoNPGrade_I18N");
							infoPanel.add(labelInfoNPGrade_I18N,
									new TableLayoutConstraints(4, 7, 4, 7, TableLayout.FULL, TableLayout.FULL));

							// ---- infoNpGradeField ----
							infoNpGradeField.setEditable(false);
							infoNpGradeField.setName("textFieldInfoNPGrade");
							infoPanel.add(infoNpGradeField,
									new TableLayoutConstraints(6, 7, 7, 7, TableLayout.FULL, TableLayout.FULL));
						}
						infoScrollPane.setViewportView(infoPanel);
					}
					tabbedPane.addTab("Info", infoScrollPane);
					tabbedPane.setEnabledAt(1, false);

					// ======== featuresScrollPane ========
					{
						featuresScrollPane.setName("scrollPaneFeatures");

						// ---- featuresTable ----
						featuresTable.setRowSelectionAllowed(false);
						// The placeholder model shown until initialize installs a
						// FeatureTableModel; at design time it is the only model.
						featuresTable.setModel(new EmptyFeatureTableModel(this, new Object[][] {},
								new String[] { "Feature", "Value" }));
						featuresTable.setName("tableFeatures");
						featuresScrollPane.setViewportView(featuresTable);
					}
					tabbedPane.addTab("Features", featuresScrollPane);
					tabbedPane.setEnabledAt(2, false);

					// ======== licenseeScrollPane ========
					{
						licenseeScrollPane.setName("scrollPaneLicensee");

						// ======== licenseePanel ========
						{
							licenseePanel.setBorder(new EmptyBorder(15, 10, 10, 10));
							licenseePanel.setName("panelLicensee");
							// Licensee grid: labels in columns 0 and 4 and fields in columns 2 and
							// 6, on rows 0 to 7 with a 2-pixel vertical gap.
							licenseePanel.setLayout(new TableLayout(new double[][] {
									{ TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED, 5, TableLayout.FILL },
									{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
											TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
											TableLayout.PREFERRED, TableLayout.PREFERRED } }));
							((TableLayout) licenseePanel.getLayout()).setVGap(2);

							// ---- labelLicenseeTitle_I18N ----
							labelLicenseeTitle_I18N.setText("Title:");
							labelLicenseeTitle_I18N.setName("labelLicenseeTitle_I18N");
							licenseePanel.add(labelLicenseeTitle_I18N,
									new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeFirst_I18N ----
							labelLicenseeFirst_I18N.setText("First Name:");
							labelLicenseeFirst_I18N.setName("labelLicenseeFirst_I18N");
							licenseePanel.add(labelLicenseeFirst_I18N,
									new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeName_I18N ----
							labelLicenseeName_I18N.setText("Name:");
							labelLicenseeName_I18N.setName("labelLicenseeName_I18N");
							licenseePanel.add(labelLicenseeName_I18N,
									new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeOrganization_I18N ----
							labelLicenseeOrganization_I18N.setText("Organization:");
							labelLicenseeOrganization_I18N.setName("labelLicenseeOrganization_I18N");
							licenseePanel.add(labelLicenseeOrganization_I18N,
									new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeTitleField ----
							licenseeTitleField.setEditable(false);
							licenseeTitleField.setName("textFieldLicenseeTitle");
							licenseePanel.add(licenseeTitleField,
									new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeFirstNameField ----
							licenseeFirstNameField.setEditable(false);
							licenseeFirstNameField.setName("textFieldLicenseeFirstName");
							licenseePanel.add(licenseeFirstNameField,
									new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeNameField ----
							licenseeNameField.setEditable(false);
							licenseeNameField.setName("textFieldLicenseeName");
							licenseePanel.add(licenseeNameField,
									new TableLayoutConstraints(2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeAddress_I18N ----
							labelLicenseeAddress_I18N.setText("Address:");
							labelLicenseeAddress_I18N.setName("labelLicenseeAddress_I18N");
							licenseePanel.add(labelLicenseeAddress_I18N,
									new TableLayoutConstraints(4, 2, 4, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeAddressField ----
							licenseeAddressField.setEditable(false);
							licenseeAddressField.setName("textFieldLicenseeAddress");
							licenseePanel.add(licenseeAddressField,
									new TableLayoutConstraints(6, 2, 6, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeOrganizationField ----
							licenseeOrganizationField.setEditable(false);
							licenseeOrganizationField.setName("textFieldLicenseeOrganization");
							licenseePanel.add(licenseeOrganizationField,
									new TableLayoutConstraints(2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeAddress2Field ----
							licenseeAddress2Field.setEditable(false);
							licenseeAddress2Field.setName("textFieldLicenseeAddress2");
							licenseePanel.add(licenseeAddress2Field,
									new TableLayoutConstraints(6, 3, 6, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseePhone_I18N ----
							labelLicenseePhone_I18N.setText("Phone:");
							labelLicenseePhone_I18N.setName("labelLicenseePhone_I18N");
							licenseePanel.add(labelLicenseePhone_I18N,
									new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseePhoneField ----
							licenseePhoneField.setEditable(false);
							licenseePhoneField.setName("textFieldLicenseePhone");
							licenseePanel.add(licenseePhoneField,
									new TableLayoutConstraints(2, 4, 2, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseePostal_I18N ----
							labelLicenseePostal_I18N.setText("Postal Code:");
							labelLicenseePostal_I18N.setName("labelLicenseePostal_I18N");
							licenseePanel.add(labelLicenseePostal_I18N,
									new TableLayoutConstraints(4, 4, 4, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseePostalCodeField ----
							licenseePostalCodeField.setEditable(false);
							licenseePostalCodeField.setName("textFieldLicenseePostalCode");
							licenseePanel.add(licenseePostalCodeField,
									new TableLayoutConstraints(6, 4, 6, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeFax_I18N ----
							labelLicenseeFax_I18N.setText("Fax:");
							labelLicenseeFax_I18N.setName("labelLicenseeFax_I18N");
							licenseePanel.add(labelLicenseeFax_I18N,
									new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeFaxField ----
							licenseeFaxField.setEditable(false);
							licenseeFaxField.setName("textFieldLicenseeFax");
							licenseePanel.add(licenseeFaxField,
									new TableLayoutConstraints(2, 5, 2, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeTown_I18N ----
							labelLicenseeTown_I18N.setText("Town:");
							labelLicenseeTown_I18N.setName("labelLicenseeTown_I18N");
							licenseePanel.add(labelLicenseeTown_I18N,
									new TableLayoutConstraints(4, 5, 4, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeTownField ----
							licenseeTownField.setEditable(false);
							licenseeTownField.setName("textFieldLicenseeTown");
							licenseePanel.add(licenseeTownField,
									new TableLayoutConstraints(6, 5, 6, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeEMail_I18N ----
							labelLicenseeEMail_I18N.setText("E-Mail:");
							labelLicenseeEMail_I18N.setName("labelLicenseeEMail_I18N");
							licenseePanel.add(labelLicenseeEMail_I18N,
									new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeEmailField ----
							licenseeEmailField.setEditable(false);
							licenseeEmailField.setName("textFieldLicenseeEMail");
							licenseePanel.add(licenseeEmailField,
									new TableLayoutConstraints(2, 6, 2, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeState_I18N ----
							labelLicenseeState_I18N.setText("State:");
							labelLicenseeState_I18N.setName("labelLicenseeState_I18N");
							licenseePanel.add(labelLicenseeState_I18N,
									new TableLayoutConstraints(4, 6, 4, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeStateField ----
							licenseeStateField.setEditable(false);
							licenseeStateField.setName("textFieldLicenseeState");
							licenseePanel.add(licenseeStateField,
									new TableLayoutConstraints(6, 6, 6, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeID_I18N ----
							labelLicenseeID_I18N.setText("User ID:");
							labelLicenseeID_I18N.setName("labelLicenseeID_I18N");
							licenseePanel.add(labelLicenseeID_I18N,
									new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeUserIdField ----
							licenseeUserIdField.setEditable(false);
							licenseeUserIdField.setName("textFieldLicenseeUserID");
							licenseePanel.add(licenseeUserIdField,
									new TableLayoutConstraints(2, 7, 2, 7, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicenseeCountry_I18N ----
							labelLicenseeCountry_I18N.setText("Country:");
							labelLicenseeCountry_I18N.setName("labelLicenseeCountry_I18N");
							licenseePanel.add(labelLicenseeCountry_I18N,
									new TableLayoutConstraints(4, 7, 4, 7, TableLayout.FULL, TableLayout.FULL));

							// ---- licenseeCountryField ----
							licenseeCountryField.setEditable(false);
							licenseeCountryField.setName("textFieldLicenseeCountry");
							licenseePanel.add(licenseeCountryField,
									new TableLayoutConstraints(6, 7, 6, 7, TableLayout.FULL, TableLayout.FULL));
						}
						licenseeScrollPane.setViewportView(licenseePanel);
					}
					tabbedPane.addTab("Licensee", licenseeScrollPane);
					tabbedPane.setEnabledAt(3, false);

					// ======== licensorScrollPane ========
					{
						licensorScrollPane.setName("scrollPaneLicensor");

						// ======== licensorPanel ========
						{
							licensorPanel.setBorder(new EmptyBorder(15, 10, 10, 10));
							licensorPanel.setName("panelLicensor");
							// The licensor grid uses the same column and row plan as the licensee
							// grid.
							licensorPanel.setLayout(new TableLayout(new double[][] {
									{ TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED, 5, TableLayout.FILL },
									{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
											TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
											TableLayout.PREFERRED, TableLayout.PREFERRED } }));
							((TableLayout) licensorPanel.getLayout()).setVGap(2);

							// ---- labelLicensorTitle_I18N ----
							labelLicensorTitle_I18N.setText("Title:");
							labelLicensorTitle_I18N.setName("labelLicensorTitle_I18N");
							licensorPanel.add(labelLicensorTitle_I18N,
									new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorTitleField ----
							licensorTitleField.setEditable(false);
							licensorTitleField.setName("textFieldLicensorTitle");
							licensorPanel.add(licensorTitleField,
									new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorFirst_I18N ----
							labelLicensorFirst_I18N.setText("First Name:");
							labelLicensorFirst_I18N.setName("labelLicensorFirst_I18N");
							licensorPanel.add(labelLicensorFirst_I18N,
									new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorFirstNameField ----
							licensorFirstNameField.setEditable(false);
							licensorFirstNameField.setName("textFieldLicensorFirstName");
							licensorPanel.add(licensorFirstNameField,
									new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorName_I18N ----
							labelLicensorName_I18N.setText("Name:");
							labelLicensorName_I18N.setName("labelLicensorName_I18N");
							licensorPanel.add(labelLicensorName_I18N,
									new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorNameField ----
							licensorNameField.setEditable(false);
							licensorNameField.setName("textFieldLicensorName");
							licensorPanel.add(licensorNameField,
									new TableLayoutConstraints(2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorAddress_I18N ----
							labelLicensorAddress_I18N.setText("Address:");
							labelLicensorAddress_I18N.setName("labelLicensorAddress_I18N");
							licensorPanel.add(labelLicensorAddress_I18N,
									new TableLayoutConstraints(4, 2, 4, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorAddressField ----
							licensorAddressField.setEditable(false);
							licensorAddressField.setName("textFieldLicensorAddress");
							licensorPanel.add(licensorAddressField,
									new TableLayoutConstraints(6, 2, 6, 2, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorOrganization_I18N ----
							labelLicensorOrganization_I18N.setText("Organization:");
							labelLicensorOrganization_I18N.setName("labelLicensorOrganization_I18N");
							licensorPanel.add(labelLicensorOrganization_I18N,
									new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorOrganizationField ----
							licensorOrganizationField.setEditable(false);
							licensorOrganizationField.setName("textFieldLicensorOrganization");
							licensorPanel.add(licensorOrganizationField,
									new TableLayoutConstraints(2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorAddress2Field ----
							licensorAddress2Field.setEditable(false);
							licensorAddress2Field.setName("textFieldLicensorAddress2");
							licensorPanel.add(licensorAddress2Field,
									new TableLayoutConstraints(6, 3, 6, 3, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorPhone_I18N ----
							labelLicensorPhone_I18N.setText("Phone:");
							labelLicensorPhone_I18N.setName("labelLicensorPhone_I18N");
							licensorPanel.add(labelLicensorPhone_I18N,
									new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorPhoneField ----
							licensorPhoneField.setEditable(false);
							licensorPhoneField.setName("textFieldLicensorPhone");
							licensorPanel.add(licensorPhoneField,
									new TableLayoutConstraints(2, 4, 2, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorPostal_I18N ----
							labelLicensorPostal_I18N.setText("Postal Code:");
							labelLicensorPostal_I18N.setName("labelLicensorPostal_I18N");
							licensorPanel.add(labelLicensorPostal_I18N,
									new TableLayoutConstraints(4, 4, 4, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorPostalCodeField ----
							licensorPostalCodeField.setEditable(false);
							licensorPostalCodeField.setName("textFieldLicensorPostalCode");
							licensorPanel.add(licensorPostalCodeField,
									new TableLayoutConstraints(6, 4, 6, 4, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorFax_I18N ----
							labelLicensorFax_I18N.setText("Fax:");
							labelLicensorFax_I18N.setName("labelLicensorFax_I18N");
							licensorPanel.add(labelLicensorFax_I18N,
									new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorFaxField ----
							licensorFaxField.setEditable(false);
							licensorFaxField.setName("textFieldLicensorFax");
							licensorPanel.add(licensorFaxField,
									new TableLayoutConstraints(2, 5, 2, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorTown_I18N ----
							labelLicensorTown_I18N.setText("Town:");
							labelLicensorTown_I18N.setName("labelLicensorTown_I18N");
							licensorPanel.add(labelLicensorTown_I18N,
									new TableLayoutConstraints(4, 5, 4, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorTownField ----
							licensorTownField.setEditable(false);
							licensorTownField.setName("textFieldLicensorTown");
							licensorPanel.add(licensorTownField,
									new TableLayoutConstraints(6, 5, 6, 5, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorEMail_I18N ----
							labelLicensorEMail_I18N.setText("E-Mail:");
							labelLicensorEMail_I18N.setName("labelLicensorEMail_I18N");
							licensorPanel.add(labelLicensorEMail_I18N,
									new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorEmailField ----
							licensorEmailField.setEditable(false);
							licensorEmailField.setName("textFieldLicensorEMail");
							licensorPanel.add(licensorEmailField,
									new TableLayoutConstraints(2, 6, 2, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorState_I18N ----
							labelLicensorState_I18N.setText("State:");
							labelLicensorState_I18N.setName("labelLicensorState_I18N");
							licensorPanel.add(labelLicensorState_I18N,
									new TableLayoutConstraints(4, 6, 4, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorStateField ----
							licensorStateField.setEditable(false);
							licensorStateField.setName("textFieldLicensorState");
							licensorPanel.add(licensorStateField,
									new TableLayoutConstraints(6, 6, 6, 6, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorHomepage_I18N ----
							labelLicensorHomepage_I18N.setText("Homepage:");
							labelLicensorHomepage_I18N.setName("labelLicensorHomepage_I18N");
							licensorPanel.add(labelLicensorHomepage_I18N,
									new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorHomepageField ----
							licensorHomepageField.setEditable(false);
							licensorHomepageField.setName("textFieldLicensorHomepage");
							licensorPanel.add(licensorHomepageField,
									new TableLayoutConstraints(2, 7, 2, 7, TableLayout.FULL, TableLayout.FULL));

							// ---- labelLicensorCountry_I18N ----
							labelLicensorCountry_I18N.setText("Country:");
							labelLicensorCountry_I18N.setName("labelLicensorCountry_I18N");
							licensorPanel.add(labelLicensorCountry_I18N,
									new TableLayoutConstraints(4, 7, 4, 7, TableLayout.FULL, TableLayout.FULL));

							// ---- licensorCountryField ----
							licensorCountryField.setEditable(false);
							licensorCountryField.setName("textFieldLicensorCountry");
							licensorPanel.add(licensorCountryField,
									new TableLayoutConstraints(6, 7, 6, 7, TableLayout.FULL, TableLayout.FULL));
						}
						licensorScrollPane.setViewportView(licensorPanel);
					}
					tabbedPane.addTab("Licensor", licensorScrollPane);
					tabbedPane.setEnabledAt(4, false);

					// ======== agreementPanel ========
					{
						agreementPanel.setName("panelAgreement");
						// The agreement text fills the single column and takes all free height;
						// the locale and checksum row below takes its preferred height.
						agreementPanel.setLayout(new TableLayout(
								new double[][] { { TableLayout.FILL }, { TableLayout.FILL, TableLayout.PREFERRED } }));
						((TableLayout) agreementPanel.getLayout()).setVGap(2);

						// ======== scrollPane1 ========
						{
							scrollPane1.setName("scrollPane1");

							// ---- agreementArea ----
							agreementArea.setEditable(false);
							agreementArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
							agreementArea.setName("textAreaAgreement");
							scrollPane1.setViewportView(agreementArea);
						}
						agreementPanel.add(scrollPane1,
								new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

						// ======== agreementBottomPanel ========
						{
							agreementBottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
							agreementBottomPanel.setName("panelAgreementBottom");
							// The bottom row holds the locale combo, the checksum label and a
							// checksum field that fills the rest, with a 10-pixel gap between
							// them.
							agreementBottomPanel.setLayout(new TableLayout(new double[][] {
									{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL },
									{ TableLayout.PREFERRED } }));
							((TableLayout) agreementBottomPanel.getLayout()).setHGap(10);
							((TableLayout) agreementBottomPanel.getLayout()).setVGap(2);

							// ---- localeComboBox ----
							localeComboBox.setName("comboBoxLocale");
							agreementBottomPanel.add(localeComboBox,
									new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

							// ---- labelChecksum_I18N ----
							labelChecksum_I18N.setText("SHA-1 Checksum:");
							labelChecksum_I18N.setToolTipText(
									"The checksum can be used to identify the displayed license text version");
							labelChecksum_I18N.setName("labelChecksum_I18N");
							agreementBottomPanel.add(labelChecksum_I18N,
									new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

							// ---- fieldChecksumValue_I18N ----
							fieldChecksumValue_I18N.setText("04f138b3884f5360da4b5b252e5a6e80488a0aad");
							fieldChecksumValue_I18N.setEditable(false);
							fieldChecksumValue_I18N.setName("fieldChecksumValue_I18N");
							agreementBottomPanel.add(fieldChecksumValue_I18N,
									new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
						}
						agreementPanel.add(agreementBottomPanel,
								new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
					}
					tabbedPane.addTab("Agreement", agreementPanel);
					tabbedPane.setEnabledAt(5, false);
				}
				registerDialogPanel5000.add(tabbedPane, BorderLayout.CENTER);
			}
			registerDialogDialogPane.add(registerDialogPanel5000, BorderLayout.CENTER);
		}
		dialogContentPane.add(registerDialogDialogPane, BorderLayout.CENTER);
		// Initial size of 715 by 520 pixels, positioned relative to the owner window.
		setSize(715, 520);
		setLocationRelativeTo(getOwner());
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The whole reaction is queued with invokeLater, so it runs after the current event has
		// finished. The source is compared by identity against this dialog's own components.
		SwingUtilities.invokeLater(() -> {
			Object source = event.getSource();
			// The root pane is the source only for the key registered by registerCloseKey. That
			// key discards the license and hides the dialog like Cancel.
			if (source == this.getRootPane()) {
				// escape
				license = null;
				RegisterDialog.this.setVisible(false);
			} else if (source == buttonOK_I18N) {
				// The agreement prompt runs only after a successful Register click and only for a
				// license that requires agreement. In every other case OK simply hides the dialog,
				// keeping the license.
				if (registered) {
					if (license.requiresAgreement()) {

						// The agreement tab is brought to the front so its text is visible while
						// the question is asked.
						if (tabbedPane.indexOfComponent(agreementPanel) != -1) {
							tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(agreementPanel));
						}
						ChoiceDialog dialog = ChoiceDialog.showQuestion(this);
						dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_REGISTER"));
						JButton buttonAccept = dialog.addStandardButton(3);
						buttonAccept.setName("BUTTON_ACCEPT");
						buttonAccept.setText(Localizer.getString(RegisterDialog.class, "BUTTON_ACCEPT"));
						JButton buttonNotAccept = dialog.addStandardButton(4);
						buttonNotAccept.setText(Localizer.getString(RegisterDialog.class, "BUTTON_NOT_ACCEPT"));
						dialog.addStandardButton(2);
						dialog.setMessage(Localizer.getString(RegisterDialog.class, "DIALOG_AGREE"));
						dialog.focusButton(1);
						dialog.setSize(440, 220);
						String key = "Commons_RegisterAccept";
						// The question dialog is registered with Localizer under
						// "Commons_RegisterAccept" only for as long as it is showing.
						Localizer.registerDialog(key, dialog);
						int choice = dialog.showAndGetChoice();
						Localizer.unregisterDialog(key);
						// Choice 1 discards the license and then falls through to hide the dialog,
						// the same outcome as Cancel. Choice 2 returns and leaves the dialog open,
						// and any other choice hides it with the license kept.
						if (choice == 1) {
							license = null;
						} else if (choice == 2) {
							return;
						}
					}
				}
				RegisterDialog.this.setVisible(false);
			} else if (source == buttonCancel_I18N) {
				license = null;
				RegisterDialog.this.setVisible(false);
			} else if (source == buttonFile_I18N) {
				String str = Localizer.getString(RegisterDialog.class, "ENCRYPTED_SUFFIX");
				FileEntry pgpFiles = (FileEntry) Localizer.lookup("FilterLicensePGP",
						new FileEntry(new String[] { "pgp txt" }, str, true, "pgp"));
				// A null result means the chooser was cancelled. Otherwise only the first chosen
				// file is used.
				File[] chosen = com.lf.commons.dialog.FileChooser.chooseFiles(this,
						Localizer.getString(RegisterDialog.class, "OPEN"),
						Localizer.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_REGISTER"), new FileEntry[] { pgpFiles },
						true, pgpFiles, 0, false, null, null, "Commons_RegisterFile", FileChooser.DEFAULT_MODE, null,
						null, JFileChooser.class, null);
				if (chosen == null) {
					return;
				}
				File file = chosen[0];
				// Files above 64 * 1024 = 65536 bytes are refused with a warning and the key text
				// stays unchanged; a 70000-byte file, for example, is rejected.
				if (file.length() > 64 * 1024) {
					String msg = Localizer.getString(RegisterDialog.class, "TOO_BIG");
					statusBar.showMessage(msg, MessageType.WARNING, 10000);
				} else {
					// The key area is cleared first, so a failed read leaves it empty rather than
					// showing the previous key.
					textAreaKey_I18N.setText("");
					try {
						byte[] buffer = FileUtils.readBytes(file.toURI().toURL());
						textAreaKey_I18N.setText(new String(buffer));
						SwingUtilities.invokeLater(
								() -> textAreaKey_I18N.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
						if (tabbedPane.indexOfComponent(keyPanel) != -1) {
							tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(keyPanel));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// doClick fires only while Register is enabled. The document listener has just
					// set that state from the new text, so a file whose text equals the stored key
					// text triggers no Register action.
					buttonRegister_I18N.doClick();
				}
			} else if (source == buttonRegister_I18N) {
				// Register loads the license from the key text, converted to bytes with the
				// platform default charset; empty text resets the license instead. In both cases
				// only a resulting status of "OK" counts as success, and any exception is printed
				// and counts as failure.
				boolean isOk = false;
				try {
					String keyStr = textAreaKey_I18N.getText();
					if (!keyStr.isEmpty()) {
						ByteArrayInputStream bais = new ByteArrayInputStream(keyStr.getBytes());
						license.load(bais);
						isOk = license.getStatus().equals("OK");
						bais.close();
					} else {
						license.reset();
						isOk = license.getStatus().equals("OK");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (!isOk) {
					String msg = Localizer.getString(RegisterDialog.class, "INVALID");
					statusBar.showMessage(msg, MessageType.WARNING, 30000);
				} else {
					// Success marks the dialog as registered, which turns on the agreement prompt
					// for the OK button.
					registered = true;
					String msg = Localizer.getString(RegisterDialog.class, "OK");
					statusBar.showMessage(msg, MessageType.SUCCESS, 10000);
				}
				// The refresh runs after success and after failure alike, so a failed load also
				// disables the data tabs again.
				updateFromLicense();
				updateButtons();
			} else if (source == hyperlinkButtonEval_I18N) {
				try {
					// The evaluation dialog is looked up as the "EvaluateDialog" service. When its
					// showDialog returns 1 with non-empty data, that data becomes the key text and
					// Register is clicked, subject to the same enabled check as the file path.
					EvaluationDialog evalDialog = (EvaluationDialog) Localizer.getInstance().getServiceRegistry()
							.getService("EvaluateDialog", null);
					if (evalDialog != null) {
						if (evalDialog.showDialog() == 1) {
							byte[] keyData = evalDialog.getLicenseData();
							if (keyData != null && keyData.length >= 1) {
								textAreaKey_I18N.setText("");
								try {
									textAreaKey_I18N.setText(new String(keyData));
									SwingUtilities.invokeLater(() -> textAreaKey_I18N
											.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
									if (tabbedPane.indexOfComponent(keyPanel) != -1) {
										tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(keyPanel));
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								buttonRegister_I18N.doClick();
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (source == helpButton) {
				// Uses whatever helpId holds at the time of the click.
				Localizer.showHelp(helpId);
			}
		});
	}

	/**
	 * Attribute-only changes do not alter the key text, so Register is not re-checked.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Each insertion into the key text re-evaluates Register.
		updateButtons();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		// Each removal from the key text re-evaluates Register.
		updateButtons();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Runs for deselect and select events alike, so a selection change passes through twice.
		// Clearing first leaves the area and checksum blank when no text matches, and the method
		// reads the license's texts, so a license must be set.
		agreementArea.setText("");
		fieldChecksumValue_I18N.setText(null);
		ComboItem item = (ComboItem) localeComboBox.getSelectedItem();
		if (item != null) {
			LocaleCode locale = (LocaleCode) item.getValue();
			LicenseText[] texts = license.getTexts();
			if (locale != null && texts != null) {
				for (LicenseText text : texts) {
					// The first text whose locale equals the selected one is shown, with its SHA-1
					// checksum computed over the UTF-8 form of the text.
					if (text != null && text.getLocale().equals(locale)) {
						agreementArea.setText(text.getText());
						fieldChecksumValue_I18N.setText(text.getChecksum("SHA-1", String.valueOf(StandardCharsets.UTF_8)));
						SwingUtilities
								.invokeLater(() -> agreementArea.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
						break;
					}
				}
			}
		}
	}

	// //////////////////////////
	// FIELDS
	// //////////////////////////

	private JButton buttonOK_I18N;
	private JButton buttonCancel_I18N;
	private JButton helpButton;
	private StatusBar statusBar;
	private JTabbedPane tabbedPane;
	private JPanel keyPanel;
	/**
	 * Package-private, unlike its neighbours; isKeyUnchanged compares its text with the stored key
	 * text.
	 */
	JTextArea textAreaKey_I18N;
	/**
	 * Removed from keyPanel by prepareTab when the key tab is cleared.
	 */
	private JPanel keyBottomPanel;
	private JButton buttonFile_I18N;
	/**
	 * Enabled state set only by updateButtons; doClick on it has no effect while it is disabled.
	 */
	private JButton buttonRegister_I18N;
	private HyperlinkLabel hyperlinkButtonEval_I18N;
	private HyperlinkLabel hyperlinkButtonBuy_I18N;
	/**
	 * Located with indexOfComponent before enabling or selecting, since prepareTab can remove it
	 * from the tab pane.
	 */
	private JScrollPane infoScrollPane;
	private JPanel infoPanel;
	private JLabel labelInfoLicenseType_I18N;
	private JTextField infoLicenseTypeField;
	private JLabel labelInfoUsers_I18N;
	private JTextField infoUsersField;
	private JLabel labelInfoProduct_I18N;
	private JTextField infoProductField;
	private JLabel labelInfoLicenseID_I18N;
	private JTextField infoLicenseIdField;
	private JLabel labelInfoProductID_I18N;
	private JTextField infoProductIdField;
	private JLabel labelInfoDate_I18N;
	private JTextField infoDateField;
	private JLabel labelInfoType_I18N;
	private JTextField infoProductTypeField;
	private JLabel labelInfoValidFrom_I18N;
	private JTextField infoValidFromField;
	private JLabel labelInfoProvider_I18N;
	private JTextField infoProviderField;
	private JLabel labelInfoValidUntil_I18N;
	private JTextField infoValidUntilField;
	private JLabel labelInfoOrderID_I18N;
	private JTextField infoOrderIdField;
	private JLabel labelInfoUpdatesUntil_I18N;
	private JTextField infoUpdatesUntilField;
	private JLabel labelInfoOrderDate_I18N;
	private JTextField infoOrderDateField;
	private JLabel labelInfoUpdatesValid_I18N;
	private JTextField infoUpdatesValidField;
	private JLabel labelInfoNPGrade_I18N;
	private JTextField infoNpGradeField;
	private JScrollPane featuresScrollPane;
	/**
	 * Its model is a FeatureTableModel after initialize and an EmptyFeatureTableModel before it or
	 * at design time.
	 */
	private JTable featuresTable;
	private JScrollPane licenseeScrollPane;
	private JPanel licenseePanel;
	private JLabel labelLicenseeTitle_I18N;
	private JLabel labelLicenseeFirst_I18N;
	private JLabel labelLicenseeName_I18N;
	private JLabel labelLicenseeOrganization_I18N;
	private JTextField licenseeTitleField;
	private JTextField licenseeFirstNameField;
	private JTextField licenseeNameField;
	private JLabel labelLicenseeAddress_I18N;
	private JTextField licenseeAddressField;
	private JTextField licenseeOrganizationField;
	private JTextField licenseeAddress2Field;
	private JLabel labelLicenseePhone_I18N;
	private JTextField licenseePhoneField;
	private JLabel labelLicenseePostal_I18N;
	private JTextField licenseePostalCodeField;
	private JLabel labelLicenseeFax_I18N;
	private JTextField licenseeFaxField;
	private JLabel labelLicenseeTown_I18N;
	private JTextField licenseeTownField;
	private JLabel labelLicenseeEMail_I18N;
	private JTextField licenseeEmailField;
	private JLabel labelLicenseeState_I18N;
	private JTextField licenseeStateField;
	private JLabel labelLicenseeID_I18N;
	private JTextField licenseeUserIdField;
	private JLabel labelLicenseeCountry_I18N;
	private JTextField licenseeCountryField;
	private JScrollPane licensorScrollPane;
	private JPanel licensorPanel;
	private JLabel labelLicensorTitle_I18N;
	private JTextField licensorTitleField;
	private JLabel labelLicensorFirst_I18N;
	private JTextField licensorFirstNameField;
	private JLabel labelLicensorName_I18N;
	private JTextField licensorNameField;
	private JLabel labelLicensorAddress_I18N;
	private JTextField licensorAddressField;
	private JLabel labelLicensorOrganization_I18N;
	private JTextField licensorOrganizationField;
	private JTextField licensorAddress2Field;
	private JLabel labelLicensorPhone_I18N;
	private JTextField licensorPhoneField;
	private JLabel labelLicensorPostal_I18N;
	private JTextField licensorPostalCodeField;
	private JLabel labelLicensorFax_I18N;
	private JTextField licensorFaxField;
	private JLabel labelLicensorTown_I18N;
	private JTextField licensorTownField;
	private JLabel labelLicensorEMail_I18N;
	private JTextField licensorEmailField;
	private JLabel labelLicensorState_I18N;
	private JTextField licensorStateField;
	private JLabel labelLicensorHomepage_I18N;
	private JTextField licensorHomepageField;
	private JLabel labelLicensorCountry_I18N;
	private JTextField licensorCountryField;
	/**
	 * Tab component for the agreement, located with indexOfComponent by updateFromLicense and by
	 * the OK branch.
	 */
	private JPanel agreementPanel;
	private JTextArea agreementArea;
	private JPanel agreementBottomPanel;
	/**
	 * Raw JComboBox whose items are ComboItem objects holding a LocaleCode value, filled by
	 * updateFromLicense and read by itemStateChanged.
	 */
	private JComboBox localeComboBox;
	private JLabel labelChecksum_I18N;
	private JTextField fieldChecksumValue_I18N;
}
