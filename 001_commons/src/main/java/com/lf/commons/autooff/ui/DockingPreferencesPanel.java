/*
 * A Swing options page for the docking-window preferences: an escape-to-hide checkbox, a three-way
 * close action chosen with radio buttons, and three main-window checkboxes. The widgets are built
 * lazily. Only at design time does the constructor build them; otherwise initialize builds them
 * once through localizeBorders, then localizes the texts and border titles. configureUnit and
 * storeUnit copy widget state from and to a Configuration. The static read/write helpers use keys
 * shaped as objectname + ":" + widget key + ".selected", so other code can read or set the same
 * preferences without a panel. search and resetSearch share the collectedComponents list and are
 * meant to be called as a pair.
 */
package com.lf.commons.autooff.ui;

import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.swing.VectorUtil;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Font;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import com.lf.commons.dialog.options.ConfigurablePanel;

public class DockingPreferencesPanel extends JPanel implements
		ConfigurablePanel, com.lf.commons.unit.ConfigurableUnit {
	/**
	 * Resolved once when the class loads; getIcon passes its string form to IconLoader as the
	 * lookup key.
	 */
	public static URL sidebarIconUrl = DockingPreferencesPanel.class
			.getResource("/com/lf/commons/resource/window_sidebar_16.png");
	/**
	 * Codes for the three close-action radio buttons. readDockAction, writeDockAction and
	 * writeSelections translate between one code and three boolean keys, one per button.
	 */
	public static int DOCK_SHOW = 1;
	public static int DOCK_HIDE = 2;
	public static int CLOSE_ACTION = 3;

	/**
	 * Set by localizeBorders before it builds the widgets, so a second initialize does nothing;
	 * isInitialized reports it.
	 */
	protected boolean initialized = false;
	/**
	 * Null except between a search and the matching resetSearch; it holds the components that
	 * search registered.
	 */
	protected Vector collectedComponents = null;
	/**
	 * Records the dialog given to addedTo; removedFrom leaves it unchanged.
	 */
	protected OptionsDialog unitContext = null;

	/**
	 * All widget fields stay null until buildUi runs, so any method that touches them needs
	 * initialize, or design-time construction, to have happened first.
	 */
	private JPanel panelPrefs_I18N;
	private JCheckBox checkBoxEscape_I18N;
	private JPanel panelCloseAction_I18N;
	private JRadioButton radioButtonDockShow_I18N;
	private JRadioButton radioButtonDockHide_I18N;
	private JRadioButton radioButtonClose_I18N;
	private JPanel panelMainAction_I18N;
	private JLabel labelMainIconify_I18N;
	private JCheckBox checkBoxMainIconify_I18N;
	private JLabel labelMainDeiconify_I18N;
	private JCheckBox checkBoxMainDeiconify_I18N;
	private JLabel labelMainToFront_I18N;
	private JCheckBox checkBoxMainToFront_I18N;

	/**
	 * Default texts for the keys that getTitle, getDescription and localizeBorders look up through
	 * Localizer.getString.
	 */
	@I18nBundle({
			@I18nEntry(key = "TEXT", value = "Docking Windows"),
			@I18nEntry(key = "TITLE", value = "The preferences of the docking window engine"),

			@I18nEntry(key = "BORDER_TITLE_PREFS", value = "Docking Preferences"),
			@I18nEntry(key = "BORDER_TITLE_CLOSE", value = "Separate Window Close Action"),
			@I18nEntry(key = "BORDER_TITLE_MAIN", value = "Main Window Actions") })
	public DockingPreferencesPanel() {
		// In a GUI builder the widgets must exist right away to be drawn. At run time building
		// waits for initialize. The initialized flag is not set here, so a later initialize would
		// build a fresh set of widgets.
		if (Beans.isDesignTime()) {
			buildUi();
		}
	}

	/**
	 * The order matters: the flag is set, the widgets are built, then texts are localized. The
	 * three TitledBorder titles are then replaced one by one from the BORDER_TITLE keys,
	 * overwriting the English titles set in buildUi.
	 */
	protected void localizeBorders() {
		if (initialized)
			return;
		// Set before buildUi so that a re-entrant call returns at the check above instead of
		// building twice.
		initialized = true;
		buildUi();
		Localizer.localize(this, DockingPreferencesPanel.class);
		I18nBorders.setTitle(panelPrefs_I18N,
				Localizer.getString(getClass(), "BORDER_TITLE_PREFS"));
		I18nBorders.setTitle(panelCloseAction_I18N,
				Localizer.getString(getClass(), "BORDER_TITLE_CLOSE"));
		I18nBorders.setTitle(panelMainAction_I18N,
				Localizer.getString(getClass(), "BORDER_TITLE_MAIN"));
	}

	/**
	 * This only empties the collected list. Registrations made by search are undone only
	 * through resetSearch.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// The list is null unless a search is still open, so the guard avoids a failure when no
		// search ran.
		if (collectedComponents != null) {
			collectedComponents.removeAllElements();
		}
	}

	/**
	 * Restores each widget from the configuration. This needs buildUi to have run, or the widget
	 * arguments are null. The key names here must match those in storeUnit and in the static
	 * helpers, so renaming one means renaming all of them.
	 */
	@Override
	public void configureUnit(String objectname,
			com.lf.commons.codec.Configuration configuration) {
		/* Read back saved selections */
		UnitConfigs.configure(objectname, configuration, checkBoxEscape_I18N,
				"checkBoxEscape");
		UnitConfigs.configure(objectname, configuration, radioButtonDockShow_I18N,
				"radioButtonDockShow");
		UnitConfigs.configure(objectname, configuration, radioButtonDockHide_I18N,
				"radioButtonDockHide");
		UnitConfigs.configure(objectname, configuration, radioButtonClose_I18N,
				"radioButtonClose");

		UnitConfigs.configure(objectname, configuration, checkBoxMainIconify_I18N,
				"checkBoxMainIconify");
		UnitConfigs.configure(objectname, configuration, checkBoxMainDeiconify_I18N,
				"checkBoxMainDeiconify");
		UnitConfigs.configure(objectname, configuration, checkBoxMainToFront_I18N,
				"checkBoxMainToFront");
	}

	/**
	 * The mirror of configureUnit: each widget is written under the same key name that
	 * configureUnit reads back.
	 */
	@Override
	public void storeUnit(String objectname,
			com.lf.commons.codec.Configuration configuration) {
		/* Save user selections */
		UnitConfigs.store(objectname, configuration, checkBoxEscape_I18N,
				"checkBoxEscape");
		UnitConfigs.store(objectname, configuration, radioButtonDockShow_I18N,
				"radioButtonDockShow");
		UnitConfigs.store(objectname, configuration, radioButtonDockHide_I18N,
				"radioButtonDockHide");
		UnitConfigs.store(objectname, configuration, radioButtonClose_I18N,
				"radioButtonClose");

		UnitConfigs.store(objectname, configuration, checkBoxMainIconify_I18N,
				"checkBoxMainIconify");
		UnitConfigs.store(objectname, configuration, checkBoxMainDeiconify_I18N,
				"checkBoxMainDeiconify");
		UnitConfigs.store(objectname, configuration, checkBoxMainToFront_I18N,
				"checkBoxMainToFront");
	}

	/**
	 * Writes all seven keys in one call without needing a panel. dockAction sets exactly one radio
	 * key to true, for example DOCK_HIDE (2) gives show false, hide true, close false. A code
	 * outside 1 to 3 writes all three as false.
	 */
	public static void writeSelections(String objectname,
			com.lf.commons.codec.Configuration configuration,
			boolean escapeSelected, int dockAction, boolean mainIconify,
			boolean mainDeiconify, boolean mainToFront) {
		// Checked explicitly because concatenation would otherwise quietly build keys beginning
		// with "null:".
		if (objectname == null)
			throw new NullPointerException();

		configuration.setBoolean(objectname + ":checkBoxEscape.selected",
				escapeSelected);
		configuration.setBoolean(objectname + ":radioButtonDockShow.selected",
				dockAction == DOCK_SHOW);
		configuration.setBoolean(objectname + ":radioButtonDockHide.selected",
				dockAction == DOCK_HIDE);
		configuration.setBoolean(objectname + ":radioButtonClose.selected",
				dockAction == CLOSE_ACTION);

		configuration.setBoolean(objectname + ":checkBoxMainIconify.selected",
				mainIconify);
		configuration.setBoolean(
				objectname + ":checkBoxMainDeiconify.selected", mainDeiconify);
		configuration.setBoolean(objectname + ":checkBoxMainToFront.selected",
				mainToFront);
	}

	@Override
	public void unitRegistered(UnitRegistry unitregistry, String objectname) {
	}

	@Override
	public void unitUnregistered(UnitRegistry unitregistry, String objectname) {
	}

	/**
	 * Synchronized like search and resetSearch; the checkbox exists only after the widgets are
	 * built.
	 */
	public synchronized void setEscapeSelected(boolean escapeSelected) {
		checkBoxEscape_I18N.setSelected(escapeSelected);
	}

	@Override
	public String getTitle() {
		// With the default bundle this returns "Docking Windows", the page name shown by the
		// options dialog.
		return Localizer.getString(DockingPreferencesPanel.class, "TEXT");
	}

	public ImageIcon getLargeIcon() {
		// Scales the 16-pixel sidebar icon to 32 pixels for places that show a large icon.
		return ComponentUtils.scaleIcon(getIcon(), 32);
	}

	@Override
	public ImageIcon getIcon() {
		// The cast assumes IconLoader returns an ImageIcon for this URL string.
		return (ImageIcon) IconLoader.getInstance().getIcon(sidebarIconUrl.toString());
	}

	@Override
	public String getDescription() {
		return Localizer.getString(DockingPreferencesPanel.class, "TITLE");
	}

	@Override
	public java.awt.Component getPanel() {
		// The panel itself is the page content the dialog displays.
		return this;
	}

	/**
	 * Rebuilds the component list on every call and keeps the components whose text holds the
	 * pattern objectname, registered under it. The returned count is the number of those matches,
	 * and the list stays held until resetSearch clears it.
	 */
	@Override
	public synchronized int search(String objectname) {
		// A fresh vector on each call replaces the previous list without unregistering it, so each
		// search should be followed by resetSearch before the next one.
		collectedComponents = new Vector(0);
		ComponentUtils.collectComponents(this, collectedComponents, null);
		VectorUtil.register(collectedComponents, objectname);
		return collectedComponents.size();
	}

	/**
	 * Assumes search ran first; if collectedComponents is still null, or resetSearch is called
	 * twice, the unregister or removeAllElements call fails on a null Vector. After this the field
	 * is null again until the next search.
	 */
	@Override
	public synchronized void resetSearch(String objectname) {
		// Unregistering comes before clearing because unregister needs the elements that are still
		// in the list.
		VectorUtil.unregister(collectedComponents, objectname);
		collectedComponents.removeAllElements();
		collectedComponents = null;
	}

	@Override
	public boolean isInitialized() {
		// True after the first initialize, or false for a panel built only at design time.
		return initialized;
	}

	@Override
	public boolean isInputValid() {
		// Checkboxes and radio buttons cannot hold an invalid value, so no check is needed before
		// storing.
		return true;
	}

	@Override
	public void addedTo(OptionsDialog dialog, String key) {
		unitContext = dialog;
	}

	@Override
	public void removedFrom(OptionsDialog dialog, String key) {
	}

	@Override
	public void initialize() {
		// All the building and localizing happens in localizeBorders, guarded by the initialized
		// flag.
		localizeBorders();
	}

	@Override
	public void activated() {
	}

	@Override
	public void deactivated() {
	}

	@Override
	public void deactivating() {
	}

	public void documentChanged(DocumentEvent documentevent) {
	}

	///////////////////////////////////////////////////////////////////////
	// P R E F E R E N C E S
	///////////////////////////////////////////////////////////////////////
	public static boolean readEscape(String objectname,
			com.lf.commons.codec.Configuration configuration,
			boolean defaultValue) {
		// Returns the stored value as is. If reading throws, the stack trace is printed and
		// defaultValue is returned instead.
		try {
			return configuration.getBoolean(objectname
					+ ":checkBoxEscape.selected");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return defaultValue;
	}

	public static void writeEscape(String objectname,
			com.lf.commons.codec.Configuration configuration,
			boolean isSelected) {
		try {
			// A failure is printed and swallowed, so the caller is never told that the write did
			// not happen.
			configuration.setBoolean(objectname + ":checkBoxEscape.selected",
					isSelected);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	public static boolean readMainIconify(String objectname,
			com.lf.commons.codec.Configuration configuration,
			boolean defaultValue) {
		try {
			// Same pattern as readEscape, for the iconify key: any exception gives defaultValue.
			return configuration.getBoolean(objectname
					+ ":checkBoxMainIconify.selected");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return defaultValue;
	}

	public static void writeMainIconify(String objectname,
			com.lf.commons.codec.Configuration configuration,
			boolean isSelected) {
		try {
			// Same pattern as writeEscape: errors are printed, not passed on.
			configuration.setBoolean(
					objectname + ":checkBoxMainIconify.selected", isSelected);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	public static boolean readMainDeiconify(String objectname,
			com.lf.commons.codec.Configuration configuration,
			boolean defaultValue) {
		try {
			// Same pattern as readEscape, for the deiconify key.
			return configuration.getBoolean(objectname
					+ ":checkBoxMainDeiconify.selected");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return defaultValue;
	}

	public static void writeMainDeiconify(String objectname,
			com.lf.commons.codec.Configuration configuration,
			boolean isSelected) {
		try {
			configuration.setBoolean(objectname
					+ ":checkBoxMainDeiconify.selected", isSelected);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	public static boolean readMainToFront(String objectname,
			com.lf.commons.codec.Configuration configuration,
			boolean defaultValue) {
		try {
			// Same pattern as readEscape, for the to-front key.
			return configuration.getBoolean(objectname
					+ ":checkBoxMainToFront.selected");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return defaultValue;
	}

	public static void writeMainToFront(String objectname,
			com.lf.commons.codec.Configuration configuration,
			boolean isSelected) {
		try {
			configuration.setBoolean(objectname
					+ ":checkBoxMainToFront.selected", isSelected);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	public static int readDockAction(String objectname,
			com.lf.commons.codec.Configuration configuration, int defaultValue) {
		try {
			// Checks show, then hide, then close, each read with false as its fallback, and the
			// first true one wins. If both show and hide were stored as true, the result is
			// DOCK_SHOW. If all three are false, defaultValue is returned.
			if (configuration.getBoolean(objectname
					+ ":radioButtonDockShow.selected", false))
				return DOCK_SHOW;
			if (configuration.getBoolean(objectname
					+ ":radioButtonDockHide.selected", false))
				return DOCK_HIDE;
			if (configuration.getBoolean(objectname
					+ ":radioButtonClose.selected", false))
				return CLOSE_ACTION;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return defaultValue;
	}

	public static void writeDockAction(String objectname,
			com.lf.commons.codec.Configuration configuration, int dockAction) {
		try {
			// Uses the same mapping as writeSelections, but catches errors. If a later setBoolean
			// throws, the keys written before it stay changed.
			configuration.setBoolean(objectname
					+ ":radioButtonDockShow.selected", dockAction == DOCK_SHOW);
			configuration.setBoolean(objectname
					+ ":radioButtonDockHide.selected", dockAction == DOCK_HIDE);
			configuration.setBoolean(objectname + ":radioButtonClose.selected",
					dockAction == CLOSE_ACTION);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Build the graphical user interface.
	 */
	private void buildUi() {
		// Each call creates a new set of widgets and replaces every field, so existing references
		// to the old widgets become stale.
		panelPrefs_I18N = new JPanel();
		checkBoxEscape_I18N = new JCheckBox();
		panelCloseAction_I18N = new JPanel();
		radioButtonDockShow_I18N = new JRadioButton();
		radioButtonDockHide_I18N = new JRadioButton();
		radioButtonClose_I18N = new JRadioButton();
		panelMainAction_I18N = new JPanel();
		labelMainIconify_I18N = new JLabel();
		checkBoxMainIconify_I18N = new JCheckBox();
		labelMainDeiconify_I18N = new JLabel();
		checkBoxMainDeiconify_I18N = new JCheckBox();
		labelMainToFront_I18N = new JLabel();
		checkBoxMainToFront_I18N = new JCheckBox();

		// ======== this ========
		setBorder(new EmptyBorder(10, 5, 5, 5));
		setName("this");
		// Two columns (fill, preferred) and three rows. Each sub-panel below spans columns 0 to 1
		// of its own row, given as col1, row1, col2, row2.
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL,
				TableLayout.PREFERRED }, { TableLayout.PREFERRED,
				TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		((TableLayout) getLayout()).setHGap(10);
		((TableLayout) getLayout()).setVGap(10);

		// ======== panelPrefs_I18N ========
		panelPrefs_I18N.setBorder(new TitledBorder("Docking Preferences"));
		panelPrefs_I18N.setName("panelPrefs_I18N");
		panelPrefs_I18N.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED } }));
		((TableLayout) panelPrefs_I18N.getLayout()).setHGap(5);
		((TableLayout) panelPrefs_I18N.getLayout()).setVGap(5);

		// ---- checkBoxEscape_I18N ----
		checkBoxEscape_I18N.setText("Enable ESCAPE to hide windows");
		// These preselected states are only defaults shown until configureUnit restores saved
		// values.
		checkBoxEscape_I18N.setSelected(true);
		checkBoxEscape_I18N.setToolTipText("Active docking windows may be hidden by pressing the ESCAPE button");
		checkBoxEscape_I18N.setName("checkBoxEscape_I18N");
		panelPrefs_I18N.add(checkBoxEscape_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		add(panelPrefs_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		// ======== panelCloseAction_I18N ========
		panelCloseAction_I18N.setBorder(new TitledBorder("Separate Window Close Action"));
		panelCloseAction_I18N.setName("panelCloseAction_I18N");
		panelCloseAction_I18N.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } }));

		// ---- radioButtonDockShow_I18N ----
		radioButtonDockShow_I18N.setText("Move window to dock and show");
		// Show is the preselected close action; the ButtonGroup below keeps only one of the three
		// selected.
		radioButtonDockShow_I18N.setSelected(true);
		radioButtonDockShow_I18N.setToolTipText("The docking window is moved to the dock and becomes visible");
		radioButtonDockShow_I18N.setName("radioButtonDockShow_I18N");
		panelCloseAction_I18N.add(radioButtonDockShow_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		// ---- radioButtonDockHide_I18N ----
		radioButtonDockHide_I18N.setText("Move window to dock and hide");
		radioButtonDockHide_I18N.setToolTipText("The docking window is moved to the dock and is hidden");
		radioButtonDockHide_I18N.setName("radioButtonDockHide_I18N");
		panelCloseAction_I18N.add(radioButtonDockHide_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

		// ---- radioButtonClose_I18N ----
		radioButtonClose_I18N.setText("Close window completely");
		radioButtonClose_I18N.setToolTipText("The docking window is closed so that it is not shown any longer");
		radioButtonClose_I18N.setName("radioButtonClose_I18N");
		panelCloseAction_I18N.add(radioButtonClose_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

		add(panelCloseAction_I18N, new TableLayoutConstraints(0, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

		// ======== panelMainAction_I18N ========
		panelMainAction_I18N.setBorder(new TitledBorder("Main Window Actions"));
		panelMainAction_I18N.setName("panelMainAction_I18N");
		panelMainAction_I18N.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		((TableLayout) panelMainAction_I18N.getLayout()).setHGap(10);

		// ---- labelMainIconify_I18N ----
		labelMainIconify_I18N.setText("Iconify");
		// The bold labels in column 0 name each action; the checkbox beside each one in column 1
		// holds its setting.
		labelMainIconify_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
		labelMainIconify_I18N.setName("labelMainIconify_I18N");
		panelMainAction_I18N.add(labelMainIconify_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		// ---- checkBoxMainIconify_I18N ----
		checkBoxMainIconify_I18N.setText("Automatically iconify separate windows");
		checkBoxMainIconify_I18N.setSelected(true);
		checkBoxMainIconify_I18N.setName("checkBoxMainIconify_I18N");
		// LEFT alignment keeps this checkbox at its preferred width, while the other checkboxes
		// fill their cells.
		panelMainAction_I18N.add(checkBoxMainIconify_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

		// ---- labelMainDeiconify_I18N ----
		labelMainDeiconify_I18N.setText("Deiconify");
		labelMainDeiconify_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
		labelMainDeiconify_I18N.setName("labelMainDeiconify_I18N");
		panelMainAction_I18N.add(labelMainDeiconify_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

		// ---- checkBoxMainDeiconify_I18N ----
		checkBoxMainDeiconify_I18N.setText("Automatically deiconify (restore) separate windows");
		checkBoxMainDeiconify_I18N.setSelected(true);
		checkBoxMainDeiconify_I18N.setName("checkBoxMainDeiconify_I18N");
		panelMainAction_I18N.add(checkBoxMainDeiconify_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

		// ---- labelMainToFront_I18N ----
		labelMainToFront_I18N.setText("To Front");
		labelMainToFront_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
		labelMainToFront_I18N.setName("labelMainToFront_I18N");
		panelMainAction_I18N.add(labelMainToFront_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

		// ---- checkBoxMainToFront_I18N ----
		checkBoxMainToFront_I18N.setText("Automatically bring separate windows to front");
		checkBoxMainToFront_I18N.setSelected(true);
		checkBoxMainToFront_I18N.setName("checkBoxMainToFront_I18N");
		panelMainAction_I18N.add(checkBoxMainToFront_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

		add(panelMainAction_I18N, new TableLayoutConstraints(0, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));
		
		// Define button group for radio buttons
		ButtonGroup group = new ButtonGroup();
		group.add(radioButtonDockShow_I18N);
		group.add(radioButtonDockHide_I18N);
		group.add(radioButtonClose_I18N);
	}

}
