/*
 * Provides an options-dialog page that lists file types in a table and edits each type's match
 * pattern, pattern mode and open or edit choice. Type names registered through putTypeLabel decide
 * which entries configureUnit and loadTypes read from a Configuration, under keys shaped
 * prefix:name.field. configureUnit builds the shared rows array that the table model, the edit
 * controls and storeUnit all use, and column 3 of each row holds the FileType itself. The controls
 * exist only after initialize has run (or at design time), so initialize must come before
 * configureUnit or any control method. Selecting a row loads its FileType into the controls
 * through valueChanged and updateControls, control and text changes write back into that same
 * object, and storeUnit later writes every row out; static helpers write or read the same keys
 * without a panel.
 */
package com.lf.commons.autooff.ui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.swing.VectorUtil;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ItemMap;
import com.lf.commons.util.StringUtils;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.view.renderer.StringCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;
import com.lf.commons.dialog.options.ConfigurablePanel;

/**
 * A panel to configure the various file types for this application.
 * 
 */
public class FileTypesPanel extends JPanel implements ConfigurablePanel, ConfigurableUnit, ActionListener, DocumentListener, ListSelectionListener {
	/**
	 * Resolved once, when the class is loaded, from the classpath; getIcon passes its string form
	 * to IconLoader.
	 */
	public static URL documentIconUrl = FileTypesPanel.class.getResource("/com/lf/commons/resource/document_music_16.png");
	
	/**
	 * Stays null until localize fills it with three localized headers; FileTypesTableModel uses
	 * its length as the column count, so only the first three entries of each row are ever shown.
	 */
	protected String[] columnNames = null;
	/**
	 * Indexed by column like rows; the fourth entry types the hidden column that holds each row's
	 * FileType object.
	 */
	protected Class[] columnTypes = { String.class, String.class, String.class, FileType.class };
	/**
	 * One row per loaded type: label, pattern, MIME and the FileType itself. configureUnit
	 * replaces the whole array, and applyPattern keeps column 1 equal to the FileType's pattern
	 * while it is edited.
	 */
	protected Object[][] rows = new Object[0][4];
	protected DefaultTreeModel treeModel = null;
	/**
	 * Set by localize on its first run and reported by isInitialized.
	 */
	protected boolean initialized = false;
	/**
	 * Holds the components gathered by the last search; null before any search and again after
	 * resetSearch.
	 */
	protected Vector filterItems = null;
	/**
	 * Maps type names to display labels; its keys decide which types configureUnit and loadTypes
	 * read, and it stays null until putTypeLabel is first called, so that call must come before
	 * them.
	 */
	protected ItemMap typeLabels = null;
	/**
	 * Passed to Localizer.showHelp when the help button is pressed; a null value keeps that button
	 * disabled.
	 */
	protected String helpId = null;


/**
 * Declares the default texts for the keys this class looks up through Localizer.getString;
 * OVERVIEW_TEXT serves getTitle and TITLE serves getDescription.
 */
@I18nBundle(entries = {
	@I18nEntry(key = "OVERVIEW_TEXT", value = "File Types"),
	@I18nEntry(key = "TITLE", value = "The tool to configure the various file types for this application"),
	@I18nEntry(key = "COLUMN_TYPE", value = "File Type"),
	@I18nEntry(key = "COLUMN_EXTENSIONS", value = "Extensions"),
	@I18nEntry(key = "COLUMN_MIME", value = "MIME"),
	@I18nEntry(key = "PATTERN_INVALID", value = "The pattern is not a valid regular expression"),
	@I18nEntry(key = "BORDER_PATTERN", value = "Pattern Options"),
	@I18nEntry(key = "BORDER_OPEN", value = "Open Options"),
	@I18nEntry(key = "BORDER_EDIT", value = "Edit Options") 
	})
	public FileTypesPanel() {
		// Outside a GUI builder the components are created lazily by initialize, so every method
		// touching the controls needs initialize to have run first.
		if (Beans.isDesignTime()) buildUi();
	}
	
	/**
	 * Builds the real UI once, on first initialize, rather than in the constructor; repeated calls
	 * return at once because the flag is set before any work.
	 */
	protected void localize() {
		if (initialized) return;
		initialized = true;
		
		// Creates every control; all statements below dereference those fields, so it has to come
		// first.
		buildUi();
		
		Localizer.localize(this, FileTypesPanel.class);
		
		// Replaces the English titles of the TitledBorders made in buildUi with localized ones.
		I18nBorders.setTitle(panelPattern, Localizer.getString(getClass(), "BORDER_PATTERN"));
		I18nBorders.setTitle(panelOpen, Localizer.getString(getClass(), "BORDER_OPEN"));
		I18nBorders.setTitle(panelEdit, Localizer.getString(getClass(), "BORDER_EDIT"));

		// Must be filled before the model is installed below, because JTable reads the new model's
		// column count and names, which FileTypesTableModel takes from this array.
		columnNames = new String[] {
				Localizer.getString(FileTypesPanel.class, "COLUMN_TYPE"),
				Localizer.getString(FileTypesPanel.class, "COLUMN_EXTENSIONS"),
				Localizer.getString(FileTypesPanel.class, "COLUMN_MIME")
		};
		// The model wraps this panel rather than copying rows, so a replaced rows array shows up
		// once a table event is fired.
		final FileTypesTableModel tableModel = new FileTypesTableModel(this);
		try {
			Runnable runnable = () -> tableTypes.setModel(tableModel);
			// Swaps the model on the event dispatch thread; invokeAndWait blocks until that is
			// done, so the column model used by the width settings below already has the three new
			// columns. An exception from the swap is ignored and setup goes on.
			if (SwingUtilities.isEventDispatchThread()) runnable.run();
			else SwingUtilities.invokeAndWait(runnable);
		}
		catch (Exception x) {
		}
		// Widths of 180, 130 and 141 pixels for label, pattern and MIME; with auto-resize turned
		// off in buildUi they are kept as set, and the scroll pane scrolls sideways when the view
		// is narrower.
		tableTypes.getColumnModel().getColumn(0).setPreferredWidth(180);
		tableTypes.getColumnModel().getColumn(1).setPreferredWidth(130);
		tableTypes.getColumnModel().getColumn(2).setPreferredWidth(141);
		tableTypes.setShowGrid(true);
		tableTypes.setIntercellSpacing(new Dimension(0, 0));
		tableTypes.getTableHeader().setReorderingAllowed(false);
		// Each completed row selection reaches valueChanged, which loads that type into the
		// controls.
		tableTypes.getSelectionModel().addListSelectionListener(this);
		tableTypes.setDefaultRenderer(String.class, new StringCellRenderer());
		// All eight toggle controls share actionPerformed, which dispatches on the event source.
		radioButtonSimple_I18N.addActionListener(this);
		checkBoxCase_I18N.addActionListener(this);
		radioButtonRegex_I18N.addActionListener(this);
		checkBoxOnTheFly_I18N.addActionListener(this);
		radioButtonOpenApp_I18N.addActionListener(this);
		radioButtonOpenSystem_I18N.addActionListener(this);
		radioButtonEditApp_I18N.addActionListener(this);
		radioButtonEditSystem_I18N.addActionListener(this);
		// Every insertion or removal in the pattern field goes to insertUpdate or removeUpdate,
		// which write the text into the selected FileType.
		textFieldPattern_I18N.getDocument().addDocumentListener(this);
		// Has to follow buildUi because setHelpId also enables or disables buttonHelp.
		setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_REGEX"));
		buttonHelp.addActionListener(this);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		// Empties the search and label collections when the panel is collected; either may still
		// be null.
		if (filterItems != null) filterItems.removeAllElements();
		if (typeLabels != null) typeLabels.clear();
	}
	
	/**
	 * Creates the label map on first use; a null label raises NullPointerException, but only after
	 * the map already exists.
	 */
	public synchronized void putTypeLabel(String typeName, String label) {
		if (typeLabels == null) typeLabels = new ItemMap(1);
		if (label == null) throw new NullPointerException();
		typeLabels.put(typeName, label);
	}
	
	@Override
	public void configureUnit(String prefix, Configuration config) {
		// Requires the controls built by initialize; restores the table and on-the-fly checkbox
		// state that storeUnit saves under the same names.
		UnitConfigs.loadState(prefix, config, tableTypes, "tableTypes");
		UnitConfigs.loadState(prefix, config, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");
		
		Vector fileTypes = new Vector(0);
		// Reads six entries per registered type name; for prefix types and name mp3 the pattern
		// key is types:mp3.pattern. A missing type or appmask falls back to -1 and the two flags
		// to false. A type whose reading throws is printed and left out, so the table may hold
		// fewer rows than there are labels.
		for (Enumeration keys = typeLabels.keys();keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			try {
				String pattern = (String) config.getObject(prefix + ":" + key + ".pattern", String.class);
				int type = config.getInt(prefix + ":" + key + ".type", -1);
				String mime = (String) config.getObject(prefix + ":" + key + ".mime", String.class);
				int appMask = config.getInt(prefix + ":" + key + ".appmask", -1);
				boolean appOpen = config.getBoolean(prefix + ":" + key + ".appopen", false);
				boolean appEdit = config.getBoolean(prefix + ":" + key + ".appedit", false);
				fileTypes.addElement(new FileType(key, pattern, type, mime, appMask, appOpen, appEdit));
			}
			catch (Exception x) {
				x.printStackTrace();
			}
		}
		// Row order follows the enumeration order of typeLabels.
		int count = fileTypes.size();
		rows = new Object[count][4];
		for (int i = 0; i < count; i++) {
			FileType ft = (FileType) fileTypes.elementAt(i);
			try {
				// Column 0 shows the registered label, not the type name.
				rows[i][0] = typeLabels.get(ft.typeName);
				rows[i][1] = ft.pattern;
				rows[i][2] = ft.mime;
				rows[i][3] = ft;
			}
			catch (Exception x) {
				x.printStackTrace();
			}
		}
		// The FileType objects live on in column 3, so clearing the temporary vector loses
		// nothing.
		fileTypes.removeAllElements();
		
		// The model reads rows directly, so it must be told the array was replaced; the cast holds
		// both for the placeholder DefaultTableModel from buildUi and for FileTypesTableModel.
		AbstractTableModel model = (AbstractTableModel) tableTypes.getModel();
		model.fireTableDataChanged();
		tableTypes.invalidate();
		tableTypes.repaint();
	}
	
	@Override
	public void storeUnit(String prefix, Configuration config) {
		// Writes exactly the keys configureUnit reads, so storing and then configuring with the
		// same prefix restores each row; types that failed to load are not in rows and are not
		// written.
		UnitConfigs.storeState(prefix, config, tableTypes, "tableTypes");
		UnitConfigs.storeState(prefix, config, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");
		
		for (int i = 0, count = rows.length; i < count; i++) {
			FileType ft = (FileType) rows[i][3];
			String key = ft.typeName;
			config.putEntry(prefix + ":" + key + ".pattern", ft.pattern);
			config.setInt(prefix + ":" + key + ".type", ft.type);
			config.putEntry(prefix + ":" + key + ".mime", ft.mime);
			config.setInt(prefix + ":" + key + ".appmask", ft.appMask);
			config.setBoolean(prefix + ":" + key + ".appopen", ft.appOpen);
			config.setBoolean(prefix + ":" + key + ".appedit", ft.appEdit);
		}
	}
	
	/**
	 * Writes the same per-type keys as storeUnit from a name-to-FileType map, with no panel
	 * needed; the on-the-fly flag goes to prefix:checkBoxOnTheFly.selected.
	 */
	public static void storeOptions(String prefix, Configuration config, boolean onTheFly, ItemMap types) {
		if (prefix == null) throw new NullPointerException();
		config.setBoolean(prefix + ':' + "checkBoxOnTheFly.selected", onTheFly);
		
		// Appending the colon once gives keys of the form prefix:name.field, the same form
		// configureUnit and storeUnit use.
		prefix += ':';
		for (Enumeration keys = types.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			FileType ft = (FileType) types.get(key);
			config.putEntry(prefix + key + ".pattern", ft.pattern);
			config.setInt(prefix + key + ".type", ft.type);
			config.putEntry(prefix + key + ".mime", ft.mime);
			config.setInt(prefix + key + ".appmask", ft.appMask);
			config.setBoolean(prefix + key + ".appopen", ft.appOpen);
			config.setBoolean(prefix + key + ".appedit", ft.appEdit);
		}
	}
	
	/**
	 * Stores the mime and application settings of the given file types. Note:
	 * does _not_ store the pattern; the open and edit flags are only written
	 * when the application mask has changed.
	 */
	public static void storeAppOptions(String prefix, Configuration config, ItemMap types) {
		if (prefix == null) throw new NullPointerException();
		
		prefix += ':';
		for (Enumeration keys = types.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			FileType ft = (FileType) types.get(key);
			config.putEntry(prefix + key + ".mime", ft.mime);			
			// A missing mask reads as 0 here, unlike the -1 used when loading. Example: stored
			// mask 1 and new mask 3 differ, so both flags are written; stored 3 and new 3 leave
			// the stored flags alone, while MIME and mask are written every time.
			int oldMask = config.getInt(prefix + key + ".appmask", 0);
			config.setInt(prefix + key + ".appmask", ft.appMask);
			if (ft.appMask != oldMask) {
				config.setBoolean(prefix + key + ".appopen", ft.appOpen);
				config.setBoolean(prefix + key + ".appedit", ft.appEdit);
			}
		}
	}
	
	/**
	 * Registration and unregistration need no work on this panel.
	 */
	@Override
	public void unitRegistered(UnitRegistry registry, String id) {
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String id) {
	}
	
	/**
	 * Mirrors the selected row's FileType into the controls, or disables them and falls back to
	 * the system choices when nothing is selected.
	 */
	protected void updateControls() {
		FileType ft = null;
		int selected = tableTypes.getSelectedRow();
		if (selected != -1) {
			ft = (FileType) rows[selected][3];
		}
		// The listener is detached around setText because replacing the text fires remove and
		// insert events, which would otherwise run applyPattern and write the text back with a
		// type code taken from whatever the radios show at that moment.
		textFieldPattern_I18N.getDocument().removeDocumentListener(this);
		textFieldPattern_I18N.setText(ft != null ? ft.pattern : "");
		textFieldPattern_I18N.getDocument().addDocumentListener(this);
		textFieldPattern_I18N.setEnabled(selected != -1);
		// With a null argument this rechecks the field only in regex mode with on-the-fly
		// checking; otherwise it just restores the normal background.
		validatePattern(null);
		radioButtonSimple_I18N.setEnabled(selected != -1);
		// Case sensitivity is offered only in simple mode.
		checkBoxCase_I18N.setEnabled(selected != -1 && radioButtonSimple_I18N.isSelected());
		radioButtonRegex_I18N.setEnabled(selected != -1);
		// Bit 1 of appMask enables the open choice and bit 2 the edit choice: mask 3 enables both,
		// mask 2 only edit, and the -1 default for a missing entry has every bit set and enables
		// both.
		boolean open = ft != null && ((ft.appMask & 1) == 1);
		radioButtonOpenApp_I18N.setEnabled(selected != -1 && open);
		radioButtonOpenSystem_I18N.setEnabled(selected != -1 && open);
		// JToggleButton.setSelected fires no ActionEvent, so these calls do not loop back into
		// actionPerformed.
		radioButtonOpenApp_I18N.setSelected(ft != null && ft.appOpen);
		radioButtonOpenSystem_I18N.setSelected(ft != null ? !ft.appOpen : true);
		boolean edit = ft != null && ((ft.appMask & 2) == 2);
		radioButtonEditApp_I18N.setEnabled(selected != -1 && edit);
		radioButtonEditSystem_I18N.setEnabled(selected != -1 && edit);
		radioButtonEditApp_I18N.setSelected(ft != null && ft.appEdit);
		radioButtonEditSystem_I18N.setSelected(ft != null ? !ft.appEdit : true);
	}
	
	/**
	 * Runs on every keystroke through the document listener as well as after mode changes, so the
	 * FileType and its table cell always hold the current field text.
	 */
	protected void applyPattern() {
		int selected = tableTypes.getSelectedRow();
		if (selected == -1) return;
		FileType ft = (FileType) rows[selected][3];
		ft.pattern = textFieldPattern_I18N.getText();
		rows[selected][1] = ft.pattern;
		// 1 = simple, 2 = simple and case sensitive, 4 = regular expression
		int type = 1;
		// Example: regex selected gives 4 whatever the case box shows; simple with case ticked
		// gives 2.
		if (radioButtonSimple_I18N.isSelected()) {
			if (checkBoxCase_I18N.isSelected()) type = 2;
		}
		else type = 4;
		ft.type = type;
		// Repainting shows the edited pattern in column 1 at once, without a model event.
		tableTypes.repaint();
	}
	
	/**
	 * A non-null pattern is checked whatever the mode; null means the field itself is checked only
	 * when a row is selected, regex mode is on and on-the-fly checking is ticked.
	 */
	protected boolean validatePattern(String pattern) {
		// Read before any branch so every outcome can restore the look-and-feel default.
		Color defaultBackground = UIManager.getDefaults().getColor("TextField.background");
		
		if ((pattern == null) && (tableTypes.getSelectedRow() != -1)
			&& radioButtonRegex_I18N.isSelected() && checkBoxOnTheFly_I18N.isSelected()) pattern = textFieldPattern_I18N.getText();
		if (pattern != null) {
			// Validity is decided by StringUtils.isValidPattern; an invalid pattern makes the
			// field opaque and pink, with the localized message as its tooltip.
			if (!StringUtils.isValidPattern(pattern)) {
				textFieldPattern_I18N.setOpaque(true);
				textFieldPattern_I18N.setBackground(Color.PINK);
				 String message = Localizer.getString(FileTypesPanel.class, "PATTERN_INVALID");
				 textFieldPattern_I18N.setToolTipText(message);

				return false;
			}
			else {
				textFieldPattern_I18N.setBackground(defaultBackground);
				textFieldPattern_I18N.setToolTipText(null);
				return true;
			}
		}
		// Reached when nothing was checked: returns true just for a non-empty field, so simple
		// mode with the text mp3 gives true and an empty field gives false.
		textFieldPattern_I18N.setBackground(defaultBackground);
		textFieldPattern_I18N.setToolTipText(null);
		return !textFieldPattern_I18N.getText().isEmpty();
	}
	
	/**
	 * Copies the two application radio buttons into the selected FileType; with no selection
	 * nothing changes.
	 */
	protected void applyOpenEditOptions() {
		int selected = tableTypes.getSelectedRow();
		if (selected == -1) return;
		FileType ft = (FileType) rows[selected][3];
		ft.appOpen = radioButtonOpenApp_I18N.isSelected();
		ft.appEdit = radioButtonEditApp_I18N.isSelected();
	}
	
	/**
	 * If the row was not already selected, the selection listener runs at once, so valueChanged
	 * loads the type into the controls before this returns.
	 */
	public void selectType(String type) {
		int pos = indexOfType(type);
		if (pos == -1) throw new IllegalArgumentException("Unknown file type: " + type);
		tableTypes.getSelectionModel().setSelectionInterval(pos, pos);
	}
	
	/**
	 * Linear search on the type name in column 3; the first match wins and -1 means not found.
	 */
	protected int indexOfType(String type) {
		for (int i = 0, count = rows.length; i < count; i++) {
			FileType ft = (FileType) rows[i][3];
			if (ft.typeName.equals(type)) return i;
		}
		return -1;
	}
	
	/**
	 * Counts loaded rows, which can be fewer than the registered labels.
	 */
	public int getTypeCount() {
		return rows.length;
	}
	
	@Override
	public String getTitle() {
		return Localizer.getString(FileTypesPanel.class, "OVERVIEW_TEXT");
	}
	
	/**
	 * Returns the icon from getIcon passed through ComponentUtils.scaleIcon with a size of 32.
	 */
	public javax.swing.ImageIcon getScaledIcon() {
		return ComponentUtils.scaleIcon(getIcon(), 32);
	}
	
	@Override
	public javax.swing.ImageIcon getIcon() {
		// Loads by the string form of documentIconUrl, which must resolve on the classpath.
		return (ImageIcon) IconLoader.getInstance().loadIcon(documentIconUrl.toString());
	}
	
	@Override
	public String getDescription() {
		return Localizer.getString(FileTypesPanel.class, "TITLE");
	}
	
	@Override
	public Component getPanel() {
		return this;
	}
	
	/**
	 * Keeps the panel's components that match the filter until resetSearch is called with the same
	 * filter; the count returned is the number kept.
	 */
	@Override
	public synchronized int search(String filter) {
		// Each call starts a new vector, dropping any components held from an earlier search.
		filterItems = new Vector(0);
		ComponentUtils.collectComponents(this, filterItems, null);
		VectorUtil.register(filterItems, filter);
		return filterItems.size();
	}
	
	@Override
	public synchronized void resetSearch(String filter) {
		// Must follow a search, since filterItems is null otherwise.
		VectorUtil.unregister(filterItems, filter);
		filterItems.removeAllElements();
		filterItems = null;
	}
	
	@Override
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Only rows with type code 4 and a pattern are checked, so simple patterns pass untested; the
	 * first invalid row is selected and false returned.
	 */
	@Override
	public boolean isInputValid() {
		for (int i = 0, count = rows.length; i < count; i++) {
			FileType ft = (FileType) rows[i][3];
			if (ft.type == 4) {
				if (ft.pattern != null) {
					// validatePattern marks the field pink first; the selection then runs
					// updateControls, whose null-argument recheck keeps the mark only when
					// on-the-fly checking is ticked, since valueChanged has already switched the
					// radios to regex.
					if (!validatePattern(ft.pattern)) {
						selectType(ft.typeName);
						return false;
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public void addedTo(OptionsDialog dialog, String dialogId) {
	}
	
	@Override
	public void removedFrom(OptionsDialog dialog, String dialogId) {
	}
	
	/**
	 * Order matters: localize builds the controls, updateControls then reads them, and
	 * applyOpenEditOptions copies the radio state into the selected type, if any.
	 */
	@Override
	public void initialize() {
		localize();
		updateControls();
		applyOpenEditOptions();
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
	
	/**
	 * Reads only the pattern and type of one entry, type defaulting to -1, and wraps them with the
	 * given texts in a FileEntry. Any failure prints the entry id and stack trace and yields null,
	 * which callers must handle.
	 */
	public static FileEntry createFilter(final Configuration config, final String prefix, final String entry, final String extendedText, final boolean isRegexSupported, final String patternDescription) {
		try {
			String pattern = (String) config.getObject(new StringBuilder(prefix).append(':').append(entry).append(".pattern").toString(), String.class);
			int type = config.getInt(prefix + ":" + entry + ".type", -1);
			return new FileEntry(pattern, type, extendedText, isRegexSupported, patternDescription);
		}
		catch (Exception x) {
			System.out.println("filterid=" + entry);
			x.printStackTrace();
			return null;
		}
	}
	
	public JTable getTable() {
		return tableTypes;
	}
	
	/**
	 * Reads the same keys as configureUnit but returns the types as an array, leaving rows and the
	 * table untouched; a type that fails to read is printed and skipped, and result is reassigned
	 * from each append.
	 */
	public FileType[] loadTypes(Configuration config, String prefix) {
		FileType[] result = new FileType[0];

		for (Enumeration keys = typeLabels.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			try {
				String pattern = (String) config.getObject(prefix + ":" + key + ".pattern", String.class);
				int type = config.getInt(prefix + ":" + key + ".type", -1);
				String mime = (String) config.getObject(prefix + ":" + key + ".mime", String.class);
				int appMask = config.getInt(prefix + ":" + key + ".appmask", -1);
				boolean appOpen = config.getBoolean(prefix + ":" + key + ".appopen", false);
				boolean appEdit = config.getBoolean(prefix + ":" + key + ".appedit", false);
				result = (FileType[]) ArrayUtil.append(result, new FileType(key, pattern, type, mime, appMask, appOpen, appEdit));
			}
			catch (Exception x) {
				x.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Falls back to defaultLabel when the type name has no registered label.
	 */
	public String getTypeLabel(FileType ft, String defaultLabel) {
		String result = (String) typeLabels.get(ft.typeName);
		return result != null ? result : defaultLabel;
	}

	/**
	 * @param helpId the helpId to set
	 */
	public void setHelpId(String helpId) {
		// Requires buildUi to have run, since it also updates the help button.
		this.helpId = helpId;
		buttonHelp.setEnabled(this.helpId != null);
	}
	
	
	
	


	/*
	 * *****************************************************
	 * *                                                  **
	 * *  GUI stuff                                       **
	 * *                                                  **
	 * *****************************************************
	 */
	
	private javax.swing.JLabel labelPattern_I18N;

	/**
	 * Edits the selected row's pattern; its document listener is detached in updateControls while
	 * text is set from code.
	 */
	private javax.swing.JTextField textFieldPattern_I18N;

	/**
	 * Single-selection table; every control method finds its FileType through getSelectedRow and
	 * column 3 of rows.
	 */
	private javax.swing.JTable tableTypes;

	private javax.swing.JPanel panelPattern;

	private javax.swing.JRadioButton radioButtonSimple_I18N;

	private javax.swing.JCheckBox checkBoxCase_I18N;

	private javax.swing.JRadioButton radioButtonRegex_I18N;

	private javax.swing.JButton buttonHelp;

	private javax.swing.JCheckBox checkBoxOnTheFly_I18N;

	private javax.swing.JPanel panelOpen;

	private javax.swing.JRadioButton radioButtonOpenApp_I18N;

	private javax.swing.JRadioButton radioButtonOpenSystem_I18N;

	private javax.swing.JPanel panelEdit;

	private javax.swing.JRadioButton radioButtonEditApp_I18N;

	private javax.swing.JRadioButton radioButtonEditSystem_I18N;


	/**
	 * Creates and lays out every control with English defaults that localize later overrides; it
	 * runs from the constructor only at design time and otherwise from localize.
	 */
	private void buildUi() {
		javax.swing.JPanel panel3 = new javax.swing.JPanel();
		labelPattern_I18N = new javax.swing.JLabel();
		textFieldPattern_I18N = new javax.swing.JTextField();
		javax.swing.JPanel panel1 = new javax.swing.JPanel();
		javax.swing.JScrollPane scrollPane1 = new javax.swing.JScrollPane();
		tableTypes = new javax.swing.JTable();
		javax.swing.JPanel panel4 = new javax.swing.JPanel();
		javax.swing.JPanel panel2 = new javax.swing.JPanel();
		panelPattern = new javax.swing.JPanel();
		radioButtonSimple_I18N = new javax.swing.JRadioButton();
		javax.swing.JLabel label1 = new javax.swing.JLabel();
		checkBoxCase_I18N = new javax.swing.JCheckBox();
		javax.swing.JPanel panel5 = new javax.swing.JPanel();
		radioButtonRegex_I18N = new javax.swing.JRadioButton();
		javax.swing.JToolBar toolBar1 = new javax.swing.JToolBar();
		buttonHelp = new javax.swing.JButton();
		checkBoxOnTheFly_I18N = new javax.swing.JCheckBox();
		panelOpen = new javax.swing.JPanel();
		radioButtonOpenApp_I18N = new javax.swing.JRadioButton();
		radioButtonOpenSystem_I18N = new javax.swing.JRadioButton();
		panelEdit = new javax.swing.JPanel();
		radioButtonEditApp_I18N = new javax.swing.JRadioButton();
		radioButtonEditSystem_I18N = new javax.swing.JRadioButton();
			
		setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 5, 5, 5)));
		
		setName("this");
		// In these TableLayout size arrays -1.0 means fill the remaining space and -2.0 means
		// preferred size: the table column and row fill, while the pattern row and the option
		// column keep their preferred size.
		setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-1.0,-2.0}, {-2.0,-1.0}}));
		((info.clearthought.layout.TableLayout)this.getLayout()).setHGap(10);
		((info.clearthought.layout.TableLayout)this.getLayout()).setVGap(5);
		
		panel3.setName("panel3");
		panel3.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-2.0,-1.0}, {-2.0}}));
		((info.clearthought.layout.TableLayout)panel3.getLayout()).setHGap(5);
		((info.clearthought.layout.TableLayout)panel3.getLayout()).setVGap(5);
		
		labelPattern_I18N.setText("Extensions");
		labelPattern_I18N.setName("labelPattern_I18N");
		// Constraints give the column and row range, then horizontal and vertical alignment, where
		// 2 stretches across the cell and 0 aligns left.
		panel3.add(labelPattern_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));
		
		textFieldPattern_I18N.setName("textFieldPattern_I18N");
		panel3.add(textFieldPattern_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, 2, 2));
		
		// Spans both columns so the pattern field runs across the top.
		add(panel3, new info.clearthought.layout.TableLayoutConstraints(0, 0, 1, 0, 2, 2));
		
		panel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 0, 0, 0)));
		panel1.setName("panel1");
		panel1.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-1.0}, {-1.0}}));
		((info.clearthought.layout.TableLayout)panel1.getLayout()).setHGap(10);
		((info.clearthought.layout.TableLayout)panel1.getLayout()).setVGap(10);
		
		scrollPane1.setName("scrollPane1");
		
		// Placeholder model with English headers and no rows, replaced by FileTypesTableModel in
		// localize.
		tableTypes.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {
				
			},
			new String [] {
				"File Type", "Extensions", "MIME"
			}
		));
		tableTypes.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		tableTypes.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		tableTypes.setName("tableTypes");
		scrollPane1.setViewportView(tableTypes);
		
		panel1.add(scrollPane1, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));
		
		add(panel1, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, 2, 2));
		
		panel4.setName("panel4");
		panel4.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-2.0}, {-2.0,-2.0,-2.0,-1.0}}));
		((info.clearthought.layout.TableLayout)panel4.getLayout()).setHGap(10);
		((info.clearthought.layout.TableLayout)panel4.getLayout()).setVGap(5);
		
		panel2.setName("panel2");
		panel2.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-2.0,-1.0}, {-2.0}}));
		((info.clearthought.layout.TableLayout)panel2.getLayout()).setHGap(10);
		((info.clearthought.layout.TableLayout)panel2.getLayout()).setVGap(10);
		
		panelPattern.setBorder(new javax.swing.border.TitledBorder(null, "Pattern Options", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
		panelPattern.setName("panelPattern");
		// The fixed 10-pixel row separates the simple-mode group from the regex row.
		panelPattern.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-2.0,-1.0}, {-2.0,-2.0,10.0,-2.0,-2.0}}));
		
		radioButtonSimple_I18N.setText("Simple extensions");
		radioButtonSimple_I18N.setSelected(true);
		radioButtonSimple_I18N.setToolTipText("SPACE separated list of extensions, the pattern is matched directly (no wildcards)");
		radioButtonSimple_I18N.setName("radioButtonSimple_I18N");
		panelPattern.add(radioButtonSimple_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 1, 0, 0, 2));
		
		// Blank label that indents the case checkbox beneath the simple radio button.
		label1.setText("      ");
		label1.setName("label1");
		panelPattern.add(label1, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, 2, 2));
		
		checkBoxCase_I18N.setText("Case sensitive");
		checkBoxCase_I18N.setToolTipText("The case of the pattern elements matters");
		checkBoxCase_I18N.setName("checkBoxCase_I18N");
		panelPattern.add(checkBoxCase_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, 0, 2));
		
		panel5.setName("panel5");
		panel5.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-2.0,-2.0,-2.0}, {-2.0}}));
		
		radioButtonRegex_I18N.setText("Regular expression");
		radioButtonRegex_I18N.setToolTipText("The pattern requires to be a valid regular expression");
		radioButtonRegex_I18N.setName("radioButtonRegex_I18N");
		panel5.add(radioButtonRegex_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 1, 0, 0, 2));
		
		toolBar1.setFloatable(false);
		toolBar1.setName("toolBar");
		
		buttonHelp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
		// Stays disabled until setHelpId receives a non-null id.
		buttonHelp.setEnabled(false);
		buttonHelp.setName("buttonHelp");
		toolBar1.add(buttonHelp);
		
		panel5.add(toolBar1, new info.clearthought.layout.TableLayoutConstraints(2, 0, 2, 0, 2, 2));
		
		panelPattern.add(panel5, new info.clearthought.layout.TableLayoutConstraints(0, 3, 1, 3, 2, 2));
		
		checkBoxOnTheFly_I18N.setText("Check on-the-fly");
		checkBoxOnTheFly_I18N.setToolTipText("The pattern is checked on-the-fly while it is entered");
		checkBoxOnTheFly_I18N.setSelected(true);
		checkBoxOnTheFly_I18N.setName("checkBoxOnTheFly_I18N");
		panelPattern.add(checkBoxOnTheFly_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 4, 1, 4, 0, 2));
		
		panel2.add(panelPattern, new info.clearthought.layout.TableLayoutConstraints(0, 0, 1, 0, 2, 2));
		
		panel4.add(panel2, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));
		
		panelOpen.setBorder(new javax.swing.border.TitledBorder(null, "Open Options", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
		panelOpen.setName("panelOpen");
		panelOpen.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-2.0,-1.0,-2.0}, {-2.0,-2.0}}));
		
		radioButtonOpenApp_I18N.setText("Application");
		radioButtonOpenApp_I18N.setToolTipText("Shall files of this type be opened by this application?");
		radioButtonOpenApp_I18N.setName("radioButtonOpenApp_I18N");
		panelOpen.add(radioButtonOpenApp_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 2, 0, 0, 2));
		
		radioButtonOpenSystem_I18N.setText("System");
		radioButtonOpenSystem_I18N.setToolTipText("Shall files of this type be opened by the operating system?");
		radioButtonOpenSystem_I18N.setSelected(true);
		radioButtonOpenSystem_I18N.setName("radioButtonOpenSystem_I18N");
		panelOpen.add(radioButtonOpenSystem_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 1, 2, 1, 0, 2));
		
		panel4.add(panelOpen, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, 2, 2));
		
		panelEdit.setBorder(new javax.swing.border.TitledBorder(null, "Edit Options", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
		panelEdit.setName("panelEdit");
		panelEdit.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-2.0,-1.0,-2.0}, {-2.0,-2.0}}));
		
		radioButtonEditApp_I18N.setText("Application");
		radioButtonEditApp_I18N.setToolTipText("Shall files of this type be edited by this application?");
		radioButtonEditApp_I18N.setName("radioButtonEditApp_I18N");
		panelEdit.add(radioButtonEditApp_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 2, 0, 0, 2));
		
		radioButtonEditSystem_I18N.setText("System");
		radioButtonEditSystem_I18N.setToolTipText("Shall files of this type be edited by the operating system?");
		radioButtonEditSystem_I18N.setSelected(true);
		radioButtonEditSystem_I18N.setName("radioButtonEditSystem_I18N");
		panelEdit.add(radioButtonEditSystem_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 1, 2, 1, 0, 2));
		
		panel4.add(panelEdit, new info.clearthought.layout.TableLayoutConstraints(0, 2, 0, 2, 2, 2));
		
		add(panel4, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, 2, 2));
		
		// Each group makes its pair exclusive, so selecting one radio button clears the other;
		// buttonGroupOpen1 holds the edit pair.
		final javax.swing.ButtonGroup buttonGroupPattern = new javax.swing.ButtonGroup();
		buttonGroupPattern.add(radioButtonSimple_I18N);
		buttonGroupPattern.add(radioButtonRegex_I18N);
		
		final javax.swing.ButtonGroup buttonGroupOpen = new javax.swing.ButtonGroup();
		buttonGroupOpen.add(radioButtonOpenApp_I18N);
		buttonGroupOpen.add(radioButtonOpenSystem_I18N);
		
		final javax.swing.ButtonGroup buttonGroupOpen1 = new javax.swing.ButtonGroup();
		buttonGroupOpen1.add(radioButtonEditApp_I18N);
		buttonGroupOpen1.add(radioButtonEditSystem_I18N);
	}

	@Override
	public void actionPerformed(final java.awt.event.ActionEvent e) {
		// Handling is deferred with invokeLater, and every source ends in updateControls, which
		// reloads the field and enablement from the selected type.
		SwingUtilities.invokeLater(() -> {
			Object source = e.getSource();
			// Pattern mode changes first store the new type code, then revalidate the field under
			// the new mode.
			if (source == radioButtonSimple_I18N) {
				applyPattern();
				validatePattern(null);
			}
			else if (source == checkBoxCase_I18N) {
				applyPattern();
				validatePattern(null);
			}
			else if (source == radioButtonRegex_I18N) {
				applyPattern();
				validatePattern(null);
			}
			else if (source == checkBoxOnTheFly_I18N) {
				// Toggling on-the-fly checking only rechecks or clears the field mark.
				validatePattern(null);
			}
			else if (source == radioButtonOpenApp_I18N) applyOpenEditOptions();
			else if (source == radioButtonOpenSystem_I18N) applyOpenEditOptions();
			else if (source == radioButtonEditApp_I18N) applyOpenEditOptions();
			else if (source == radioButtonEditSystem_I18N) applyOpenEditOptions();
			else if (source == buttonHelp) {
				Localizer.showHelp(helpId);
			}
			updateControls();
		});
	}

	@Override
	public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		// Ignores intermediate events while the selection is still being dragged.
		if (e.getValueIsAdjusting()) return;
		int selected = tableTypes.getSelectedRow();
		if (selected != -1) {
			FileType ft = (FileType) rows[selected][3];
			// Maps the stored code to the mode controls: 1 or 2 selects simple, 2 also ticks case,
			// 4 selects regex. For another code, such as the -1 default, neither radio is switched
			// on, and since setSelected(false) cannot clear a button in a ButtonGroup, the
			// previous row's mode stays shown.
			radioButtonSimple_I18N.setSelected((ft.type == 1) || (ft.type == 2));
			checkBoxCase_I18N.setSelected(ft.type == 2);
			radioButtonRegex_I18N.setSelected(ft.type == 4);
		}
		updateControls();
		// Copies the radios, just set from this same type, back into it.
		applyOpenEditOptions();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Stores the text on every insertion; the field is rechecked live only in regex mode with
		// on-the-fly checking.
		applyPattern();
		if (radioButtonRegex_I18N.isSelected() && checkBoxOnTheFly_I18N.isSelected()) {
			validatePattern(null);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		// Deletions are handled exactly like insertions.
		applyPattern();
		if (radioButtonRegex_I18N.isSelected() && checkBoxOnTheFly_I18N.isSelected()) {
			validatePattern(null);
		}
	}

	/** The table of the file types: label, pattern and MIME type; the pattern is edited below it. */
	static class FileTypesTableModel extends AbstractTableModel {
		/**
		 * The owning panel, whose rows, columnNames and columnTypes are read on every call, so the
		 * model holds no data of its own.
		 */
		private final FileTypesPanel panel;

		FileTypesTableModel(FileTypesPanel panel) {
			this.panel = panel;
		}

		@Override
		public int getRowCount() {
			return panel.rows.length;
		}

		@Override
		public int getColumnCount() {
			// Three, from the headers, which hides the FileType in column 3 of each row.
			return panel.columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return panel.columnNames[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return panel.columnTypes[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Cells are read-only because isCellEditable keeps its AbstractTableModel default of
			// false; patterns are edited in the text field instead.
			return panel.rows[row][column];
		}
	}
}
