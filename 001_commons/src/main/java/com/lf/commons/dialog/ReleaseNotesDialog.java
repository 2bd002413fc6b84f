package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.link.HyperlinkLabel;
import com.lf.commons.ui.table.CellRenderer;
import com.lf.commons.ui.cells.DateCellRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * A dialog for showing release notes.
 *
 */
public class ReleaseNotesDialog extends JDialog implements ConfigurableUnit, ActionListener, ItemListener, ListSelectionListener {



	/** Icon for the New type entry */
	public static final URL ICON_ADD = ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/add_16.png");

	/** Icon for the Enhancement type entry */
	public static final URL ICON_LIGHTBULB = ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/lightbulb_on_16.png");

	/** Icon for the Bugfix type entry */
	public static final URL ICON_BUG = ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/bug_green_16.png");

	/** Icon for the Security type entry */
	public static final URL ICON_SHIELD = ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/shield_green_16.png");

	/** Icon for the Miscellaneous type entry */
	public static final URL ICON_ABOUT = ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/about_16.png");



	private ReleaseNotes notesSource = null;

	private String defaultProductId = null;
	private String defaultProductName = null;
	private Date defaultDate = null;
	private boolean usingDefaultId = false;

	// product data
	Object[][] productRows = new Object[0][3];

	// (currently selected - filtered) entry data
	Object[][] entryRows = new Object[0][9];

	private String helpId = null;



	private JSplitPane verticalSplitPane;
	private JSplitPane horizontalSplitPane;

	private JLabel labelProducts_I18N;
	JTable productTable;

	private JLabel labelNotes_I18N;
	JTable entryTable;

	private JLabel titleLabel;
	private JPanel linksPanel;

	private JTextArea textArea;

	private JLabel labelFilter_I18N;
	private JComboBox typeComboBox;
	private JComboBox categoryComboBox;
	private JComboBox editionComboBox;

	private JButton buttonClose_I18N;
	private JButton helpButton;



	/**
	 * This constructor is only intended for being able to create a non visual instance inside the IDE form editor. It throws an
	 * InstantiationException, as instantiating the dialog outside a form editor probably is an error, as you always want to give it a
	 * frame or dialog reference. To create a visual instance of the dialog, use instead the constructor that receives an owner dialog.
	 * 
	 * @exception InstantiationException
	 *                is always thrown outside design time
	 */
	@I18nBundle(entries = {@I18nEntry(key = "TITLE", value = "Release Notes Dialog"), @I18nEntry(key = "COL_PRODUCT_NAME", value = "Product"),
			@I18nEntry(key = "COL_PRODUCT_DATE", value = "Released"), @I18nEntry(key = "COL_ENTRY_TYPE", value = "Type"),
			@I18nEntry(key = "COL_ENTRY_TITLE", value = "Title"), @I18nEntry(key = "COL_ENTRY_DATE", value = "Date"),

			@I18nEntry(key = "TYPE_NEW", value = "New feature"), @I18nEntry(key = "TYPE_ENHANCEMENT", value = "Enhanced functionality"),
			@I18nEntry(key = "TYPE_BUGFIX", value = "Fixed bug"), @I18nEntry(key = "TYPE_SECURITY", value = "Security issue solved"),
			@I18nEntry(key = "TYPE_MISC", value = "Miscellaneous change"),

			@I18nEntry(key = "CATEGORIES", value = "Categories"), @I18nEntry(key = "EDITIONS", value = "Editions"),

			@I18nEntry(key = "FILTER_TYPES", value = "All types"), @I18nEntry(key = "FILTER_CATEGORIES", value = "All categories"),
			@I18nEntry(key = "FILTER_EDITIONS", value = "All editions"), })
	public ReleaseNotesDialog() throws InstantiationException {
		// Outside a form editor this constructor always fails; an owner must be given through the
		// other constructors.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}

		initComponents();
	}



	/**
	 * Constructs a new ReleaseNotesDialog instance for the given owner frame. The frame is the one that should pop up this dialog.
	 * 
	 * @param ownerFrame
	 *            The owner frame of the dialog
	 * @exception NullPointerException
	 *                If owner frame is null
	 */
	public ReleaseNotesDialog(Frame ownerFrame) {
		// super runs before the null check because Java requires it first; the check then rejects
		// a null owner.
		super(ownerFrame);

		if (ownerFrame == null) {
			throw new NullPointerException("Frame owner must not be null");
		}

		super.setModal(true);

		initComponents();

		// At design time only the layout is built; localizing and listener wiring in initialize
		// are skipped.
		if (Beans.isDesignTime()) {
			return;
		}

		initialize();
	}



	/**
	 * Constructs a new ReleaseNotesDialog instance for the given owner dialog. The dialog is the one that should pop up this dialog.
	 * 
	 * @param ownerDialog
	 *            The owner dialog of the dialog
	 * @exception NullPointerException
	 *                If owner dialog is null
	 */
	public ReleaseNotesDialog(Dialog ownerDialog) {
		super(ownerDialog);

		if (ownerDialog == null) {
			throw new NullPointerException("Dialog owner must not be null");
		}

		super.setModal(true);

		initComponents();

		if (Beans.isDesignTime()) {
			return;
		}

		initialize();
	}



	private void initialize() {
		Localizer.localize(this, ReleaseNotesDialog.class);
		super.setTitle(Localizer.getString(ReleaseNotesDialog.class, "TITLE"));

		// A single space keeps the title label's height when no entry is selected.
		titleLabel.setText(" ");

		// register listeners
		buttonClose_I18N.addActionListener(this);
		helpButton.addActionListener(this);

		// populate table models
		String[] tableHeaders1 = {Localizer.getString(ReleaseNotesDialog.class, "COL_PRODUCT_NAME"),
				Localizer.getString(ReleaseNotesDialog.class, "COL_PRODUCT_DATE")};
		String[] tableHeaders2 = {Localizer.getString(ReleaseNotesDialog.class, "COL_ENTRY_TYPE"),
				Localizer.getString(ReleaseNotesDialog.class, "COL_ENTRY_TITLE"), Localizer.getString(ReleaseNotesDialog.class, "COL_ENTRY_DATE")};

		ProductTableModel model1 = new ProductTableModel(this, tableHeaders1);
		productTable.setModel(model1);
		productTable.getTableHeader().setReorderingAllowed(false);
		productTable.getColumnModel().getColumn(0).setPreferredWidth(160);
		productTable.getColumnModel().getColumn(1).setPreferredWidth(80);

		// The date locale comes from a StatusBar resource, so both tables share the status bar's
		// date language.
		Locale locale = new Locale(Localizer.getString(StatusBar.class, "DATE_TIME_LOCALE"));
		DateFormat formatShort = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		DateFormat formatLong = DateFormat.getDateInstance(DateFormat.FULL, locale);
		DateCellRenderer dateRenderer = new DateCellRenderer(formatShort, formatLong);
		productTable.setDefaultRenderer(Date.class, dateRenderer);

		CellRenderer textRenderer = new CellRenderer();
		productTable.setDefaultRenderer(String.class, textRenderer);

		productTable.getSelectionModel().addListSelectionListener(this);

		EntryTableModel model2 = new EntryTableModel(this, tableHeaders2);
		entryTable.setModel(model2);
		entryTable.getTableHeader().setReorderingAllowed(false);
		// These widths only take effect as set because auto resize is off for both tables.
		entryTable.getColumnModel().getColumn(0).setPreferredWidth(35);
		entryTable.getColumnModel().getColumn(1).setPreferredWidth(310);
		entryTable.getColumnModel().getColumn(2).setPreferredWidth(80);
		entryTable.setDefaultRenderer(Date.class, dateRenderer);

		IconLoader imageLoader = IconLoader.getInstance();
		entryTable.setDefaultRenderer(ImageIcon.class, new IconCellRenderer(this, imageLoader));
		entryTable.setDefaultRenderer(String.class, textRenderer);
		entryTable.getSelectionModel().addListSelectionListener(this);

		// register the filter listeners
		typeComboBox.addItemListener(this);
		categoryComboBox.addItemListener(this);
		editionComboBox.addItemListener(this);

		// store the help topic id
		helpId = Localizer.getHelpId("COMMONS_HELP_ID_NOTES_DIALOG");
	}



	/**
	 * Binds a specific key to the dialog's close function.
	 * 
	 * @param value
	 *            key code of closing shortcut key, e.g. <code>KeyEvent.VK_X</code>
	 */
	public void bindCloseKey(final int value) {
		// register the key for hiding the dialog
		KeyStroke k = KeyStroke.getKeyStroke(value, 0);
		// The key acts when the dialog window has focus; actionPerformed recognizes it by the root
		// pane as source.
		super.getRootPane().registerKeyboardAction(this, k, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Also, do not close the dialog automatically. Instead, just hide the
		// dialog through the close listener
		super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// With closing disabled, window close requests are left to this listener.
		super.addWindowListener(new InputWindowListener(this));
	}



	/**
	 * Specifies the product release notes to show.
	 * <p>
	 * The whole dialog presentation logic is based on the view generated by this specific release notes instance supplied here. However,
	 * the final contents presented does depend on the selections entered by the user later via the dialog ui. Based on the specified
	 * product id, certain details may or may not be pre-selected inside this dialog initially.
	 * 
	 * @param source
	 *            The (preloaded) release notes
	 * @param productId
	 *            Optional parameter, the id to use for the product entry without an id; that product is pre-selected initially
	 *            inside the dialog. If null, no product will be pre-selected
	 * @param productName
	 *            Optional parameter, the name to use for a product entry without a name
	 * @param date
	 *            Optional parameter, the release date to use for a product entry without a date
	 */
	public void setNotesSource(ReleaseNotes source, String productId, String productName, Date date) {
		// A null source is rejected before any field changes.
		if (source == null) {
			throw new NullPointerException();
		}

		notesSource = source;
		defaultProductId = productId;
		defaultProductName = productName;
		defaultDate = date;

		// An unarmed source leaves all four fields null and throws, so no half set state stays.
		if (notesSource.isArmed()) {
			populateProducts();
		}
		else {
			notesSource = null;
			defaultProductId = null;
			defaultProductName = null;
			defaultDate = null;

			throw new IllegalArgumentException("The release notes could not be loaded");
		}
	}



	private void populateProducts() {
		// leave if the notes source hasn't been loaded yet
		if (notesSource == null || !notesSource.isArmed()) {
			return;
		}

		// any products available?
		Vector productList = notesSource.getProducts();

		// A null product list is treated as empty, giving a zero-row table.
		if (productList == null) {
			productList = new Vector(0);
		}

		// create table data
		productRows = new Object[productList.size()][3];

		int rowIndex = -1;
		int productIndex = -1;
		int productCount = productList.size();

		while (++rowIndex < productCount) {
			Properties currProdInfo = (Properties) productList.elementAt(rowIndex);
			String currId = currProdInfo.getProperty("id", "");
			String currName = currProdInfo.getProperty("name", "");
			String currDate = currProdInfo.getProperty("date", "");
			Date currDateValue = null;

			// use the default name/date, if this is the current release/version (as specified "outside" by the application)
			if (currName.isEmpty() == true && defaultProductName != null) {
				currName = defaultProductName;
			}

			// prefer that current product by default
			if (currId.isEmpty() == true && defaultProductId != null) {
				currId = defaultProductId;
				// Once set, this flag is never cleared, even if a later call to setNotesSource has
				// no default id.
				usingDefaultId = true;
				productIndex = rowIndex;
			}

			// format the string date to a Date value
			if (currDate.isEmpty() == true && defaultDate != null) {
				currDateValue = defaultDate;
			}
			else {
				try {
					// Dates are expected as "yyyy-MM-dd", e.g. "2019-03-07"; anything else yields
					// a null date cell.
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					currDateValue = df.parse(currDate);
				}
				catch (Exception e) {
					currDateValue = null;
				}
			}

			productRows[rowIndex][0] = currName;
			productRows[rowIndex][1] = currDateValue;
			productRows[rowIndex][2] = currId;
		} // while rowIndex

		// add the product count information to the label (if needed any)
		String labelEntryText = Localizer.getString(ReleaseNotesDialog.class, "labelProducts.text");

		// The count is shown only when above zero, e.g. "Products  (3)".
		if (productCount > 0) {
			labelProducts_I18N.setText(labelEntryText + "  (" + productCount + ")");
		}
		else {
			labelProducts_I18N.setText(labelEntryText);
		}

		// maybe lots of data => just release the local data references
		productList.removeAllElements();

		// update the gui
		AbstractTableModel tableModel = (AbstractTableModel) productTable.getModel();
		tableModel.fireTableDataChanged();
		productTable.invalidate();
		productTable.repaint();

		// make the default product the initial selection
		if (productIndex != -1) {
			// Selecting the default product triggers valueChanged, which fills the entry table for
			// it.
			new EntrySelector(this, 1, productIndex).execute();
		}

		// fill the combo boxes (=filters) with available options
		populateFilters();
	}



	private void populateFilters() {

		IconLoader imageLoader = IconLoader.getInstance();

		Object[] line = new Object[2];

		// add "all"
		line[0] = Localizer.getString(ReleaseNotesDialog.class, "FILTER_TYPES");
		line[1] = null;
		typeComboBox.addItem(line);

		// add "NEW"
		line = new Object[2];
		line[0] = Localizer.getString(ReleaseNotesDialog.class, "TYPE_NEW");
		line[1] = imageLoader.getIcon(ICON_ADD.toString());
		typeComboBox.addItem(line);

		// add "ENHANCEMENT"
		line = new Object[2];
		line[0] = Localizer.getString(ReleaseNotesDialog.class, "TYPE_ENHANCEMENT");
		line[1] = imageLoader.getIcon(ICON_LIGHTBULB.toString());
		typeComboBox.addItem(line);

		// add "BUGFIX"
		line = new Object[2];
		line[0] = Localizer.getString(ReleaseNotesDialog.class, "TYPE_BUGFIX");
		line[1] = imageLoader.getIcon(ICON_BUG.toString());
		typeComboBox.addItem(line);

		// add "SECURITY"
		line = new Object[2];
		line[0] = Localizer.getString(ReleaseNotesDialog.class, "TYPE_SECURITY");
		line[1] = imageLoader.getIcon(ICON_SHIELD.toString());
		typeComboBox.addItem(line);

		// add "MISC"
		line = new Object[2];
		line[0] = Localizer.getString(ReleaseNotesDialog.class, "TYPE_MISC");
		line[1] = imageLoader.getIcon(ICON_ABOUT.toString());
		typeComboBox.addItem(line);

		TypeComboRenderer typeComboRenderer = new TypeComboRenderer(this);
		typeComboBox.setRenderer(typeComboRenderer);

		// add "all"
		line = new String[2];
		line[0] = null;
		line[1] = Localizer.getString(ReleaseNotesDialog.class, "FILTER_CATEGORIES");
		categoryComboBox.addItem(line);

		// add all available categories
		Vector categoryList = notesSource.getCategories(true);
		int catCount = categoryList.size();

		for (int i = 0; i < catCount; i++) {
			// Each category element is expected to be a String[2]; any other element type throws
			// ClassCastException here.
			line = (String[]) categoryList.elementAt(i);
			categoryComboBox.addItem(line);
		}

		FilterComboRenderer filterComboRenderer = new FilterComboRenderer(this);
		categoryComboBox.setRenderer(filterComboRenderer);

		// add "all"
		line = new String[2];
		line[0] = null;
		line[1] = Localizer.getString(ReleaseNotesDialog.class, "FILTER_EDITIONS");
		editionComboBox.addItem(line);

		// add all available editions
		Vector editionList = notesSource.getEditions();
		int edCount = editionList.size();

		for (int i = 0; i < edCount; i++) {
			line = (String[]) editionList.elementAt(i);
			editionComboBox.addItem(line);
		}

		editionComboBox.setRenderer(filterComboRenderer);
	}



	private void populateEntries() {
		// get the icon loader to be able to populate images for each row
		IconLoader imageLoader = IconLoader.getInstance();

		// get the selected product
		Vector entryList = null;
		int rows[] = productTable.getSelectedRows();

		// we expect exactly one table row selected
		if (rows != null && rows.length == 1) {
			try {
				// Column 2 of productRows holds the id; columns 0 and 1 are what the product table
				// shows as name and date.
				String prodId = (String) productRows[rows[0]][2];

				// empty the id, in case it's the product default = null
				// (otherwise, the product wouldn't be found below!)
				if (usingDefaultId == true) {
					if (prodId.equals(defaultProductId)) {
						prodId = "";
					}
				}

				entryList = notesSource.getEntries(prodId, true);
			}
			catch (Exception e) {
				// this should never happen
			}
		}

		if (entryList == null) {
			entryList = new Vector(0);
		}

		// apply filters to limit the number/set of retrieved release notes
		// entries; filters: type, category, edition
		for (int i = 0; i < entryList.size(); i++) {
			Properties currProps = (Properties) entryList.elementAt(i);

			// " type/category/edition" entries are included in specific categories
			// or are for a specific edition only - check, if these restrictions
			// would still allow displaying the current entry
			String change = currProps.getProperty("change", "");
			String categories = currProps.getProperty("categories", "");
			String editions = currProps.getProperty("editions", "");

			// Removing while iterating forward, so the index is stepped back to revisit the
			// element that shifted into slot i; without it every entry after a removed one would
			// skip its check.
			if (matchesFilters(change, categories, editions) == false) {
				entryList.remove(i);
				i--;
			}
		}

		// create new table data
		entryRows = new Object[entryList.size()][9];

		int rowIndex = -1;
		int entryCount = entryList.size();

		while (++rowIndex < entryCount) {
			Properties currEntryInfo = (Properties) entryList.elementAt(rowIndex);
			String release = currEntryInfo.getProperty("date", "");

			// format the string date to a Date value
			Date value;

			try {
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				value = formatter.parse(release);
			}
			catch (Exception e) {
				value = null;
			}

			String active = currEntryInfo.getProperty("active", "");
			String change = currEntryInfo.getProperty("change", "");

			// Any change value other than the four below, including "misc" and empty, shows the
			// miscellaneous icon.
			ImageIcon changeIcon;

			switch (change) {
				case "bugfix":
					changeIcon = (ImageIcon) imageLoader.getIcon(ICON_BUG.toString());
					break;

				case "enhancement":
					changeIcon = (ImageIcon) imageLoader.getIcon(ICON_LIGHTBULB.toString());
					break;

				case "new":
					changeIcon = (ImageIcon) imageLoader.getIcon(ICON_ADD.toString());
					break;

				case "security":
					changeIcon = (ImageIcon) imageLoader.getIcon(ICON_SHIELD.toString());
					break;

				default:
					changeIcon = (ImageIcon) imageLoader.getIcon(ICON_ABOUT.toString());
					break;
			}

			String categories = currEntryInfo.getProperty("categories", "");
			String editions = currEntryInfo.getProperty("editions", "");
			String title = currEntryInfo.getProperty("title", "");
			String text = currEntryInfo.getProperty("text", "");

			// collect all links of the entry
			Vector links = new Vector(0);
			String[] pair;
			int i = 1;
			String linkText;
			String linkTarget;

			// add a new array for every (non-null) url/text pair
			while ((linkText = currEntryInfo.getProperty("link_name_" + i)) != null
					&& (linkTarget = currEntryInfo.getProperty("link_url_" + i)) != null) {
				pair = new String[2];
				pair[0] = linkText;
				pair[1] = linkTarget;

				links.addElement(pair);
				i++;
			}

			// add the record
			entryRows[rowIndex][0] = changeIcon;
			entryRows[rowIndex][1] = title;
			entryRows[rowIndex][2] = value;
			entryRows[rowIndex][3] = active;
			entryRows[rowIndex][4] = change;
			entryRows[rowIndex][5] = categories;
			entryRows[rowIndex][6] = editions;
			entryRows[rowIndex][7] = text;
			entryRows[rowIndex][8] = links;
		}

		// add the entry count information to the label (if needed any)
		String labelEntryText = Localizer.getString(ReleaseNotesDialog.class, "labelNotes.text");

		// The count is shown only when above zero, e.g. "Notes  (12)".
		if (entryCount > 0) {
			labelNotes_I18N.setText(labelEntryText + "  (" + entryCount + ")");
		}
		else {
			labelNotes_I18N.setText(labelEntryText);
		}

		// maybe lots of data => just release the local data references
		entryList.removeAllElements();

		// update the gui
		AbstractTableModel tableModel = (AbstractTableModel) entryTable.getModel();
		tableModel.fireTableDataChanged();
		entryTable.invalidate();
		entryTable.repaint();
	}



	private boolean matchesFilters(String change, String categories, String editions) {
		// are we (on any) filtered?

		// entry type filtered?
		if (typeComboBox.getSelectedIndex() > 0) {
			IconLoader imageLoader = IconLoader.getInstance();
			Icon ownFilterIcon = (Icon) ((Object[]) typeComboBox.getSelectedItem())[1];

			if (change.equals("new") && ownFilterIcon != imageLoader.getIcon(ICON_ADD.toString())) {
				return false;
			}
			else if (change.equals("enhancement")
					&& ownFilterIcon != imageLoader.getIcon(ICON_LIGHTBULB.toString())) {
				return false;
			}
			else if (change.equals("bugfix") && ownFilterIcon != imageLoader.getIcon(ICON_BUG.toString())) {
				return false;
			}
			else if (change.equals("security") && ownFilterIcon != imageLoader.getIcon(ICON_SHIELD.toString())) {
				return false;
			}
			else if (change.equals("misc") && ownFilterIcon != imageLoader.getIcon(ICON_ABOUT.toString())) {
				return false;
			}
		}

		// category filtered?
		if (categoryComboBox.getSelectedIndex() > 0) {
			String ownFilter = ((String[]) categoryComboBox.getSelectedItem())[0]; // 0=id or 1=name
			// Ids are split on commas and spaces, e.g. "core, ui" gives the tokens "core" and
			// "ui".
			StringTokenizer st = new StringTokenizer(categories, ", ");
			boolean found = false;

			// check, whether this category (id) is contained inside the
			// list of current entry categories (ids)
			while (st.hasMoreTokens()) {
				if (st.nextToken().equals(ownFilter)) {
					found = true;
					break;
				}
			}

			// if the specified category was not found, we cannot return
			// the entry for the categoryComboBox filter
			if (found == false) {
				return false;
			}
		}

		// edition filtered?
		if (editionComboBox.getSelectedIndex() > 0) {
			String ownFilter = ((String[]) editionComboBox.getSelectedItem())[0]; // 0=id or 1=name
			StringTokenizer st = new StringTokenizer(editions, ", ");
			boolean found = false;

			// check, whether this edition (id) is contained inside the
			// list of current entry edition codes (ids)
			while (st.hasMoreTokens()) {
				if (st.nextToken().equals(ownFilter)) {
					found = true;
					break;
				}
			}

			// if the specified edition was not found, we cannot return
			// the entry for the editionComboBox filter
			if (found == false) {
				return false;
			}
		}

		return true;
	}



	private void showEntryDetails() {
		try {
			// do we have an entry right selected?
			int rows[] = entryTable.getSelectedRows();

			// we expect exactly one table row selected
			if (rows == null || rows.length != 1) {
				throw new Exception("apply default cleanup");
			}

			// show/assign entry data
			String text = (String) entryRows[rows[0]][7];

			// print the text
			text = "\n" + text;

			// print the names of the categories the entry belongs to
			// (by using specialied data model here, it makes no difference
			// concerning performance, if this is called for one concrete
			// table row only, or for all row data shown)
			Hashtable categoryData = notesSource.getCategoryMap(true);
			String categoryText = Localizer.getString(ReleaseNotesDialog.class, "CATEGORIES");
			String tmpCategories = (String) entryRows[rows[0]][5];
			categoryText += ": " + notesSource.resolveNames(tmpCategories, categoryData);
			// The tables from getCategoryTable and getEditionTable are cleared after use; if the
			// source hands out shared tables, this empties them there too.
			categoryData.clear();

			// print the names of the editions the entry belongs to
			// (by using specialied data model here, it makes no difference
			// concerning performance, if this is called for one concrete
			// table row only, or for all row data shown)
			Hashtable editionData = notesSource.getEditionMap();
			String editionText = Localizer.getString(ReleaseNotesDialog.class, "EDITIONS");
			String tmpEditions = (String) entryRows[rows[0]][6];
			editionText += ": " + notesSource.resolveNames(tmpEditions, editionData);
			editionData.clear();

			// set the text to the area, and scroll it to its start (otherwise,
			// it looks as before)
			textArea.setText(text + "\n" + categoryText + "\n" + editionText);

			// Scrolling is deferred so that it runs after setText has updated the layout; run at
			// once, the view could keep its old position.
			SwingUtilities.invokeLater(() -> {
				final Rectangle r = new Rectangle(0, 0, 0, 0);
				textArea.scrollRectToVisible(r);
			});

			// get feature icon and notes title
			Icon icon = (Icon) entryRows[rows[0]][0];
			String title = (String) entryRows[rows[0]][1];

			// add usable hyperlinks to this entry
			linksPanel.removeAll();
			Vector linksData = (Vector) entryRows[rows[0]][8];
			int linkCount = linksData.size();

			for (int i = 0; i < linkCount; i++) {
				String[] pair = (String[]) linksData.elementAt(i);
				String linkText = pair[0];
				String url = pair[1];
				HyperlinkLabel label = new HyperlinkLabel(linkText, null, url);

				linksPanel.add(label);
			}

			// assign it
			titleLabel.setText(title);
			titleLabel.setIcon(icon);
		}
		catch (Exception e) {
			// assign default title and text contents
			textArea.setText("");
			titleLabel.setText(" ");
			titleLabel.setIcon(null);
		}
	}



	@Override
	public void configureUnit(String id, Configuration config) {
		// These keys match the names in initComponents and storeUnit; renaming one loses saved
		// state.
		UnitConfigs.restoreState(id, config, this, "this");
		UnitConfigs.restoreState(id, config, verticalSplitPane, "splitPaneVertical");
		UnitConfigs.restoreState(id, config, horizontalSplitPane, "splitPaneHorizontal");
		UnitConfigs.restoreState(id, config, productTable, "tableProducts");
		UnitConfigs.restoreState(id, config, entryTable, "tableEntries");
		UnitConfigs.restoreState(id, config, typeComboBox, "comboBoxTypes");
		UnitConfigs.restoreState(id, config, categoryComboBox, "comboBoxCategories");
		UnitConfigs.restoreState(id, config, editionComboBox, "comboBoxEditions");
	}



	@Override
	public void storeUnit(String id, Configuration config) {
		UnitConfigs.storeState(id, config, this, "this");
		UnitConfigs.storeState(id, config, verticalSplitPane, "splitPaneVertical");
		UnitConfigs.storeState(id, config, horizontalSplitPane, "splitPaneHorizontal");
		UnitConfigs.storeState(id, config, productTable, "tableProducts");
		UnitConfigs.storeState(id, config, entryTable, "tableEntries");
		// For combo boxes only the selection is stored, while restoreState is used to read them
		// back.
		UnitConfigs.storeSelection(id, config, typeComboBox, "comboBoxTypes");
		UnitConfigs.storeSelection(id, config, categoryComboBox, "comboBoxCategories");
		UnitConfigs.storeSelection(id, config, editionComboBox, "comboBoxEditions");
	}



	@Override
	public void unitRegistered(UnitRegistry registry, String id) {
	}



	@Override
	public void unitUnregistered(UnitRegistry registry, String id) {
	}



	/**
	 * Assigns a help topic id to this dialog. The help topic will then be displayed, if the help button is clicked.
	 *
	 * @param helpId
	 *            A valid help id working on the Localizer target, or null to disable the help display here
	 */
	public void setHelpId(String helpId) {
		this.helpId = helpId;
		// A null id disables the help button; initialize sets helpId without touching the button,
		// so it stays disabled until this method is called.
		helpButton.setEnabled(this.helpId != null);
	}



	/**
	 * Make the dialog visible in the AWT Event Dispatch Thread.
	 * <p>
	 * Ensures thread safety for show requests.
	 */
	public void showDialog() {
		final Runnable showRunnable = () -> {
			setVisible(true);
		};

		// a request from another thread?
		if (SwingUtilities.isEventDispatchThread() == false) {
			try {
				// invokeAndWait blocks the calling thread until the modal dialog is closed.
				SwingUtilities.invokeAndWait(showRunnable);
			}
			catch (Exception e) {
				// A failure while showing is only printed, and the caller is not told.
				e.printStackTrace();
			}
		}
		// go and run it right here
		else {
			setVisible(true);
		}
	}



	@Override
	public void setVisible(boolean value) {
		// delegate
		super.setVisible(value);
	}



	private void initComponents() {
		JPanel dialogPane = new JPanel();
		verticalSplitPane = new JSplitPane();
		horizontalSplitPane = new JSplitPane();
		JPanel panel1 = new JPanel();
		labelProducts_I18N = new JLabel();
		JScrollPane scrollPane1 = new JScrollPane();
		productTable = new JTable();
		JPanel panel4 = new JPanel();
		labelNotes_I18N = new JLabel();
		JScrollPane scrollPane2 = new JScrollPane();
		entryTable = new JTable();
		JPanel panel6 = new JPanel();
		JPanel panel8 = new JPanel();
		titleLabel = new JLabel();
		linksPanel = new JPanel();
		JScrollPane scrollPane3 = new JScrollPane();
		textArea = new JTextArea();
		JPanel panel5 = new JPanel();
		labelFilter_I18N = new JLabel();
		typeComboBox = new JComboBox<>();
		categoryComboBox = new JComboBox<>();
		editionComboBox = new JComboBox<>();
		JPanel buttonBar = new JPanel();
		JPanel panel3 = new JPanel();
		JPanel panel2 = new JPanel();
		buttonClose_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		helpButton = new JButton();

		// ======== this ========
		setTitle("Release Notes Dialog");
		// Window closing does nothing until bindCloseKey adds a close listener.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 10, 5, 10));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			// ======== verticalSplitPane ========
			{
				verticalSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
				verticalSplitPane.setContinuousLayout(true);
				// Divider positions are in pixels and may be replaced by configureUnit.
				verticalSplitPane.setDividerLocation(220);
				verticalSplitPane.setName("splitPaneVertical");

				// ======== horizontalSplitPane ========
				{
					horizontalSplitPane.setContinuousLayout(true);
					horizontalSplitPane.setDividerLocation(250);
					horizontalSplitPane.setName("splitPaneHorizontal");

					// ======== panel1 ========
					{
						panel1.setName("panel1");
						panel1.setLayout(new BorderLayout());

						// ---- labelProducts_I18N ----
						labelProducts_I18N.setText("Products");
						labelProducts_I18N.setName("labelProducts_I18N");
						panel1.add(labelProducts_I18N, BorderLayout.NORTH);

						// ======== scrollPane1 ========
						{
							scrollPane1.setName("scrollPane1");

							// ---- productTable ----
							productTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "Product", "Released" }));
							productTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							productTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
							productTable.setName("tableProducts");
							scrollPane1.setViewportView(productTable);
						}
						panel1.add(scrollPane1, BorderLayout.CENTER);
					}
					horizontalSplitPane.setLeftComponent(panel1);

					// ======== panel4 ========
					{
						panel4.setName("panel4");
						panel4.setLayout(new BorderLayout());

						// ---- labelNotes_I18N ----
						labelNotes_I18N.setText("Notes");
						labelNotes_I18N.setName("labelNotes_I18N");
						panel4.add(labelNotes_I18N, BorderLayout.NORTH);

						// ======== scrollPane2 ========
						{
							scrollPane2.setName("scrollPane2");

							// ---- entryTable ----
							entryTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "Type", "Title", "Date" }));
							entryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							entryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
							entryTable.setName("tableEntries");
							scrollPane2.setViewportView(entryTable);
						}
						panel4.add(scrollPane2, BorderLayout.CENTER);
					}
					horizontalSplitPane.setRightComponent(panel4);
				}
				verticalSplitPane.setTopComponent(horizontalSplitPane);

				// ======== panel6 ========
				{
					panel6.setName("panel6");
					panel6.setLayout(new BorderLayout());

					// ======== panel8 ========
					{
						panel8.setBorder(new EmptyBorder(10, 5, 0, 0));
						panel8.setName("panel8");
						// One row of 25 pixels; the title fills the free width, and links take
						// their preferred width on the right.
						panel8.setLayout(new TableLayout(
								new double[][] { { TableLayout.FILL, TableLayout.PREFERRED }, { 25.0 } }));

						// ---- titleLabel ----
						titleLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
						titleLabel.setText("Title");
						titleLabel.setBorder(new EmptyBorder(0, 0, 3, 0));
						titleLabel.setName("labelTitle");
						panel8.add(titleLabel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));

						// ======== linksPanel ========
						{
							linksPanel.setName("panelLinks");
							linksPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
						}
						panel8.add(linksPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.TOP));
					}
					panel6.add(panel8, BorderLayout.NORTH);

					// ======== scrollPane3 ========
					{
						scrollPane3.setName("scrollPane3");

						// ---- textArea ----
						textArea.setEditable(false);
						textArea.setText("  ");
						textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
						textArea.setName("textAreaText");
						scrollPane3.setViewportView(textArea);
					}
					panel6.add(scrollPane3, BorderLayout.CENTER);

					// ======== panel5 ========
					{
						panel5.setBorder(new EmptyBorder(10, 5, 5, 5));
						panel5.setName("panel5");
						panel5.setLayout(new TableLayout(
								new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
						((TableLayout) panel5.getLayout()).setHGap(10);
						((TableLayout) panel5.getLayout()).setVGap(5);

						// ---- labelFilter_I18N ----
						labelFilter_I18N.setText("Filter");
						labelFilter_I18N.setName("labelFilter_I18N");
						panel5.add(labelFilter_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

						// ---- typeComboBox ----
						typeComboBox.setName("comboBoxTypes");
						panel5.add(typeComboBox, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

						// ---- categoryComboBox ----
						categoryComboBox.setName("comboBoxCategories");
						panel5.add(categoryComboBox, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

						// ---- editionComboBox ----
						editionComboBox.setName("comboBoxEditions");
						panel5.add(editionComboBox, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));
					}
					panel6.add(panel5, BorderLayout.SOUTH);
				}
				verticalSplitPane.setBottomComponent(panel6);
			}
			dialogPane.add(verticalSplitPane, BorderLayout.CENTER);

			// ======== buttonBar ========
			{
				buttonBar.setName("buttonBar");
				buttonBar.setLayout(new BorderLayout());

				// ======== panel3 ========
				{
					panel3.setName("panel3");
					panel3.setLayout(new FlowLayout());

					// ======== panel2 ========
					{
						panel2.setName("panel2");
						panel2.setLayout(

								new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
						((TableLayout) panel2.getLayout()).setHGap(5);

						// ---- buttonClose_I18N ----
						buttonClose_I18N.setText("Close");
						buttonClose_I18N.setName("buttonClose_I18N");
						panel2.add(buttonClose_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

						// ======== toolBar ========
						{
							toolBar.setFloatable(false);
							toolBar.setName("toolBar");

							// ---- helpButton ----
							helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
							helpButton.setEnabled(false);
							helpButton.setName("buttonHelp");
							toolBar.add(helpButton);
						}
						panel2.add(toolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));
					}
					panel3.add(panel2);
				}
				buttonBar.add(panel3, BorderLayout.EAST);
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Default size in pixels, before any restored state.
		setSize(520, 425);
		setLocationRelativeTo(getOwner());
	}

	//
	// ------------------------------------------------------------------------
	// ------------------ Listener Implementations --------------------
	// ------------------------------------------------------------------------
	//



	// ------ ActionListener ------



	@Override
	public void actionPerformed(final ActionEvent event) {
		// Deferred to the event thread; hiding a modal dialog returns control to the code that
		// showed it.
		javax.swing.SwingUtilities.invokeLater(() -> {
			Object source = event.getSource();

			if (source == getRootPane()) {
				setVisible(false);
			}
			else if (source == buttonClose_I18N) {
				setVisible(false);
			}
			else if (source == helpButton) {
				Localizer.showHelp(helpId);
			}
		});
	}



	// ------ ListSelectionListener ------



	@Override
	public void valueChanged(ListSelectionEvent event) {
		// don't perform on the initial event (=selection start)
		if (event.getValueIsAdjusting()) {
			return;
		}

		// find the table whose selection changed
		Object source = event.getSource();

		if (source == productTable.getSelectionModel()) {
			populateEntries();
		}
		else if (source == entryTable.getSelectionModel()) {
			showEntryDetails();
		}
	}



	// ------ ItemListener ------



	@Override
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();

		// Both select and deselect events call this, so one combo change may refill the entries
		// twice.
		if (source == typeComboBox || source == categoryComboBox || source == editionComboBox) {
			populateEntries();
		}
	}
}
