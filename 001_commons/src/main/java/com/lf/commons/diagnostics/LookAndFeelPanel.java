/*
 * Shows a diagnostics page listing the registered Swing look and feels, with the themes of the
 * selected one and the properties of the selected theme. Data flows from the look-and-feel
 * registry through collectLookAndFeels into a map of per-name Configuration records, which both
 * the on-screen lists and the exported data source are built from. fromDataSource goes the other
 * way, rebuilding that map from numbered keys and redisplaying it. The two list-selection
 * listeners read the map to fill the detail fields and the properties table. The map and the
 * tableData array are the state the UI methods share.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.laf.LookAndFeelInfo;
import com.lf.commons.laf.LookAndFeelRegistry;
import com.lf.commons.laf.LookAndFeels;
import com.lf.commons.ui.table.CellRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ItemMap;
import com.lf.commons.util.StringUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class LookAndFeelPanel
		extends JPanel
		implements Page, ConfigurableUnit, ListSelectionListener {

	/**
	 * Written only by the constructor and setSuppressEvents; its one reader is isRefreshable.
	 */
	private boolean suppressEvents;
	/**
	 * Rows of the properties table, each {key, value}; starts with zero rows and is replaced whole
	 * by valueChanged, never resized in place.
	 */
	Object[][] tableData = new Object[0][2];
	/**
	 * Maps a look-and-feel display name, without HTML, to its Configuration record; null until
	 * refresh or fromDataSource first runs.
	 */
	private ItemMap lookAndFeelInfos;

	/**
	 * Builds the components, then, outside design time, localizes them, installs the properties
	 * model and starts listening to both lists. A failure to install the model is swallowed, so
	 * the panel still opens with the placeholder table model from initComponents.
	 */
	@I18nBundle(entries = {
			@I18nEntry(key = "TITLE", text = "Look & Feels"),
			@I18nEntry(key = "PROPERTY", text = "Property"),
			@I18nEntry(key = "YES", text = "Yes"),
			@I18nEntry(key = "NO", text = "No"),
			@I18nEntry(key = "VALUE", text = "Value")
	})
	public LookAndFeelPanel() {
		initComponents();

		// In a GUI builder the method stops here, so no localization, listeners or custom model
		// are set up.
		if (Beans.isDesignTime()) return;
		Localizer.localize(this, LookAndFeelPanel.class);

		String p = Localizer.getString(LookAndFeelPanel.class, "PROPERTY"),
				v = Localizer.getString(LookAndFeelPanel.class, "VALUE");
		// Column headers come from the localized strings, replacing the fixed English headers set
		// in initComponents.
		PropertiesTableModel model = new PropertiesTableModel(this, new String[] {p, v});

		try {
			ThemesUpdater tu = new ThemesUpdater(this, 1, model);
			tu.update();
		} catch (Exception e) {
			// ignore
		}

		// Listeners are added only after the lists are built, and the detail panel stays hidden
		// until a look and feel is selected.
		suppressEvents = false;
		lookAndFeelList.addListSelectionListener(this);
		themesList.addListSelectionListener(this);
		dataPanel.setVisible(false);
		propertiesTable.setDefaultRenderer(String.class, new CellRenderer());
	}

	/** Frees resources. */
	@Override
	protected void finalize()
			throws Throwable {
		// Clearing drops the per-look-and-feel records when the panel is collected.
		super.finalize();
		if (lookAndFeelInfos != null) lookAndFeelInfos.clear();
	}

	@Override
	public String getTitle() {
		return Localizer.getString(LookAndFeelPanel.class, "TITLE");
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Reads the same flag that setSuppressEvents writes; apart from the constructor resetting it
	 * to false, nothing else in this class touches it.
	 */
	@Override
	public boolean isRefreshable() {
		return suppressEvents;
	}

	public void setSuppressEvents(boolean b) {
		suppressEvents = b;
	}

	/**
	 * Rebuilds the record map from the registry, then shows the sorted names with the active one
	 * in italics. The map must be replaced before the list is updated, because selecting the
	 * active entry fires valueChanged at once, and that reads the map.
	 */
	@Override
	public synchronized void refresh() {
		LookAndFeelRegistry registry = LookAndFeels.getRegistry();
		LookAndFeelInfo activeLaf = registry.getActive();
		if (lookAndFeelInfos != null) lookAndFeelInfos.clear();
		lookAndFeelInfos = collectLookAndFeels();

		String[] itemIds = registry.getIds();
		Vector itemNames = new Vector(itemIds.length);
		for (String itemId : itemIds)
			itemNames.addElement(registry.get(itemId).getName());
		// Sorting by name means list order does not follow registry order.
		Collections.sort(itemNames);

		updateLookAndFeelList(itemNames, activeLaf.getName());
	}

	/**
	 * Creates a fresh map with one entry per registry id, keyed by the look and feel's name. Each
	 * class is instantiated by reflection to read its description and flags. Theme properties go
	 * under "themeprops.N", where N is the theme's 1-based position in the "themes" array.
	 */
	protected static ItemMap collectLookAndFeels() {
		ItemMap result = new ItemMap(0);
		LookAndFeelRegistry registry = LookAndFeels.getRegistry();
		String[] itemIds = registry.getIds();
		for (String itemId : itemIds) {
			LookAndFeelInfo laf = registry.get(itemId);
			Configuration laConf = new Configuration();
			// The record is put into the map before the reflective work, so a look and feel whose
			// class fails still gets an entry.
			result.put(laf.getName(), laConf);

			try {
				LookAndFeel lnf = (LookAndFeel) Class.forName(laf.getClassName()).newInstance();

				String[] themeIds = laf.getThemeIds();
				laConf.putEntry("name", laf.getName());
				laConf.putEntry("desc", lnf.getDescription());
				laConf.putEntry("class", lnf.getClass().getName());
				laConf.setBoolean("supported", lnf.isSupportedLookAndFeel());
				laConf.setBoolean("native", lnf.isNativeLookAndFeel());
				laConf.setObject("themes", themeIds);

				// Keeps the first theme reported active; for theme ids {a, b, c} with b and c
				// active, "activetheme" becomes "b".
				String activeTheme = null;
				for (int i = 0; i < themeIds.length; i++) {
					if (activeTheme == null && laf.isThemeActive(themeIds[i]))
						activeTheme = themeIds[i];
					Properties themeProps = laf.getThemeProperties(themeIds[i]);
					laConf.setObject("themeprops." + (i + 1), ConfigurationHelper.fromProperties(themeProps));
				}
				laConf.putEntry("activetheme", activeTheme != null ? activeTheme : "");

			} catch (Throwable e) {
				System.out.println(e);
				laConf.putEntry("name", "");
				laConf.putEntry("desc", "");
				laConf.putEntry("class", "");
				laConf.setBoolean("supported", true);
				laConf.setBoolean("native", true);
				laConf.setObject("themes", new String[0]);
				laConf.putEntry("activetheme", "");
			}
		}

		return result;
	}

	@Override
	public void release() {

	}

	/**
	 * Selection is set after the data is in place, so the listener sees the new list contents.
	 */
	private void updateLookAndFeelList(Vector itemNames, String activeLaf) {
		lookAndFeelList.removeAll();
		// The list model built from a Vector reads that Vector directly, so replacing the active
		// name below changes what the list shows without another setListData call.
		lookAndFeelList.setListData(itemNames);
		int selindex = itemNames.indexOf(activeLaf);
		if (selindex != -1) {
			// The active entry is wrapped in HTML italics at the same index. valueChanged strips
			// the HTML again before looking up the map.
			itemNames.remove(selindex);
			itemNames.insertElementAt("<html><i>" + activeLaf + "</i></html>", selindex);
		}
		if (selindex != -1)
			lookAndFeelList.setSelectedIndex(selindex);
	}

	@Override
	public DataSourceUnit toDataSource() {
		return buildConfiguration();
	}


	/** Returns configuration for current look and feels. */
	public static DataSourceUnit buildConfiguration() {
		// Flattens the current registry state into one Configuration with keys "count", "active"
		// and, per look and feel N from 1, "N.name", "N.desc", "N.class", "N.supported",
		// "N.native", "N.themes", "N.themeprops.M" and "N.activetheme". For example, a second
		// entry with three themes writes "2.themeprops.1" to "2.themeprops.3". Any exception is
		// printed and the method returns null.
		try {
			// Default rather than localized strings are used, so the exported YES/NO text matches
			// what fromDataSource compares against.
			final String UNNAME = Localizer.getDefaultString(LookAndFeelPanel.class, "TITLE");
			final String YES = Localizer.getDefaultString(LookAndFeelPanel.class, "YES");
			final String NO = Localizer.getDefaultString(LookAndFeelPanel.class, "NO");

			Configuration conf = new Configuration();
			conf.setComment(Localizer.getString(UnitRegistry.class, "CONFIG_COMMENT"));
			conf.setCompression("UNCOMPRESSED");
			conf.setEncoding(String.valueOf(StandardCharsets.UTF_8));
			conf.setSorted(true);

			LookAndFeelInfo activeLaf = LookAndFeels.getRegistry().getActive();
			ItemMap lafMap = collectLookAndFeels();
			// "count" equals the number of map entries, and the loop below writes exactly that
			// many numbered groups.
			conf.setInt("count", lafMap.size());
			conf.putEntry("active", activeLaf.getName());

			int i = 1;
			// Numbering follows the map's enumeration order, not sorted order; fromDataSource
			// sorts the names again on import.
			Enumeration ei = lafMap.keys();
			while (ei.hasMoreElements()) {
				Configuration lafConf = (Configuration) lafMap.get(ei.nextElement());

				conf.putEntry((i) + ".name", lafConf.getObject("name", String.class));
				conf.putEntry((i) + ".desc", lafConf.getObject("desc", String.class));
				conf.putEntry((i) + ".class", lafConf.getObject("class", String.class));
				conf.putEntry((i) + ".supported", lafConf.getBoolean("supported") ? YES : NO);
				conf.putEntry((i) + ".native", lafConf.getBoolean("native") ? YES : NO);

				String[] themes = (String[]) lafConf.getObject("themes", String[].class);
				conf.setObject((i) + ".themes", themes);
				for (int j = 0; j < themes.length; j++) {
					Configuration themeConf = (Configuration)
							lafConf.getObject("themeprops." + (j + 1), Configuration.class);
					conf.setObject((i) + ".themeprops." + (j + 1), themeConf);
				}
				conf.putEntry((i) + ".activetheme", lafConf.getObject("activetheme", String.class));
				i++;
			}

			// The map is local to this call, so clearing it here does not affect the panel's own
			// map.
			lafMap.clear();
			return new ConfigurationDataSource(UNNAME, null, new Date(), null, conf, -1);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reverses buildConfiguration: it reads groups 1 through "count" into a new map, then replaces
	 * the panel's map and list. The map is swapped only after every group has been parsed. So a
	 * bad source leaves the previous display unchanged and throws IllegalArgumentException.
	 */
	@Override
	public void fromDataSource(DataSourceUnit ds) {
		// Null is rejected before the try, so it surfaces as NullPointerException rather than
		// IllegalArgumentException.
		if (ds == null) throw new NullPointerException();

		try {
			// A source that is not a ConfigurationDataSource fails this cast and ends up as
			// IllegalArgumentException.
			Configuration conf = ((ConfigurationDataSource) ds).getConfiguration();
			ItemMap lafMap = new ItemMap(0);
			Vector vLAFNames = new Vector(0);

			// A missing "count" gives 0, which yields an empty map and an empty list.
			int count = conf.getInt("count", 0);
			String activeLaF = (String) conf.getObject("active", String.class);
			final String YES = Localizer.getDefaultString(LookAndFeelPanel.class, "YES");

			for (int i = 1; i <= count; i++) {
				String lafName = (String) conf.getObject((i) + ".name", String.class);
				vLAFNames.addElement(lafName);

				Configuration lafConf = new Configuration();

				lafConf.putEntry("name",      conf.getObject((i) + ".name", String.class));
				lafConf.putEntry("desc",      conf.getObject((i) + ".desc", String.class));
				lafConf.putEntry("class",     conf.getObject((i) + ".class", String.class));
				// A flag is true only if the stored text equals the default YES string; any other
				// text, or a missing key, makes it false.
				lafConf.setBoolean("supported", YES.equals(conf.getObject((i) + ".supported", String.class)));
				lafConf.setBoolean("native",    YES.equals(conf.getObject((i) + ".native", String.class)));

				// A group without "N.themes" makes themes null, and the loop then fails, which
				// rejects the whole source.
				String[] themes = (String[]) conf.getObject((i) + ".themes", String[].class);
				lafConf.setObject("themes", themes);
				for (int j = 0; j < themes.length; j++) {
					Configuration themeConf = (Configuration)
							conf.getObject((i) + ".themeprops." + (j + 1), Configuration.class);
					lafConf.setObject("themeprops." + (j + 1), themeConf);
				}
				lafConf.putEntry("activetheme", conf.getObject((i) + ".activetheme", String.class));

				// Records are keyed by "N.name", so two groups with the same name leave only the
				// later record in the map.
				lafMap.put(lafName, lafConf);
			}

			if (lookAndFeelInfos != null) lookAndFeelInfos.clear();
			lookAndFeelInfos = lafMap;

			Collections.sort(vLAFNames);
			updateLookAndFeelList(vLAFNames, activeLaF);

		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	/**
	 * Restores table and divider settings under the same sub-keys that storeUnit writes; the two
	 * lists of keys must stay in step.
	 */
	@Override
	public void configureUnit(String recId, Configuration conf) {
		UnitConfigs.configure(recId, conf, propertiesTable, "tableProps");
		UnitConfigs.configure(recId, conf, mainSplitPane, "splitPane");
		UnitConfigs.configure(recId, conf, rightSplitPane, "splitPane2");
		UnitConfigs.configure(recId, conf, themesSplitPane, "splitPane3");
	}

	@Override
	public void storeUnit(String recId, Configuration conf) {
		UnitConfigs.store(recId, conf, propertiesTable, "tableProps");
		UnitConfigs.store(recId, conf, mainSplitPane, "splitPane");
		UnitConfigs.store(recId, conf, rightSplitPane, "splitPane2");
		UnitConfigs.store(recId, conf, themesSplitPane, "splitPane3");
	}

	@Override
	public void setDialog(StatusDialog sd) {
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String recId) {}
	@Override
	public void unitUnregistered(UnitRegistry registry, String recId) {}

	// *****************************************************************
	// Component Initialization
	// *****************************************************************

	/** Builds the components of the form. */
	private void initComponents() {
		// Layout: the look-and-feel list sits left of a vertical split. Its top half splits the
		// themes list from the properties table, and its bottom half holds the scrollable detail
		// panel.
		mainSplitPane = new JSplitPane();
		JPanel panel2 = new JPanel();
		labelTitle_I18N = new JLabel();
		JScrollPane scrollPane1 = new JScrollPane();
		lookAndFeelList = new JList();
		rightSplitPane = new JSplitPane();
		themesSplitPane = new JSplitPane();
		JPanel panel1 = new JPanel();
		labelThemes_I18N = new JLabel();
		JScrollPane scrollPane2 = new JScrollPane();
		themesList = new JList();
		JScrollPane scrollPane3 = new JScrollPane();
		propertiesTable = new JTable();
		JScrollPane panel3 = new JScrollPane();
		dataPanel = new JPanel();
		labelLaF_I18N = new JLabel();
		JLabel label7 = new JLabel();
		nameField = new JTextField();
		labelDescription_I18N = new JLabel();
		descriptionField = new JTextField();
		labelClass_I18N = new JLabel();
		classField = new JTextField();
		labelSupported_I18N = new JLabel();
		supportedField = new JTextField();
		labelNative_I18N = new JLabel();
		nativeField = new JTextField();

		setName("this"); // NOI18N
		setLayout(new BorderLayout());

		mainSplitPane.setResizeWeight(0.3);
		mainSplitPane.setContinuousLayout(true);
		mainSplitPane.setDividerLocation(130);
		mainSplitPane.setName("splitPane"); // NOI18N

		panel2.setName("panel2"); // NOI18N
		panel2.setLayout(new BorderLayout());

		labelTitle_I18N.setText("Look & Feels");
		labelTitle_I18N.setName("labelTitle_I18N"); // NOI18N
		panel2.add(labelTitle_I18N, BorderLayout.NORTH);

		scrollPane1.setName("scrollPane1"); // NOI18N

		lookAndFeelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lookAndFeelList.setName("listLookAndFeels"); // NOI18N
		scrollPane1.setViewportView(lookAndFeelList);

		panel2.add(scrollPane1, BorderLayout.CENTER);

		mainSplitPane.setLeftComponent(panel2);

		rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		rightSplitPane.setDividerLocation(200);
		rightSplitPane.setName("splitPane2"); // NOI18N

		themesSplitPane.setDividerLocation(130);
		themesSplitPane.setName("splitPane3"); // NOI18N

		panel1.setName("panel1"); // NOI18N
		panel1.setLayout(new BorderLayout());

		labelThemes_I18N.setText("Themes");
		labelThemes_I18N.setName("labelThemes_I18N"); // NOI18N
		panel1.add(labelThemes_I18N, BorderLayout.NORTH);

		scrollPane2.setName("scrollPane2"); // NOI18N

		themesList.setName("listThemes"); // NOI18N
		scrollPane2.setViewportView(themesList);

		panel1.add(scrollPane2, BorderLayout.CENTER);

		themesSplitPane.setLeftComponent(panel1);

		scrollPane3.setName("scrollPane3"); // NOI18N

		// Placeholder model with one empty row; the constructor replaces it through ThemesUpdater
		// outside design time.
		propertiesTable.setModel(new DefaultTableModel(
			new Object [][] {
				{null, null}
			},
			new String [] {
				"Property", "Value"
			}
		));
		propertiesTable.setName("tableProps"); // NOI18N
		scrollPane3.setViewportView(propertiesTable);

		themesSplitPane.setRightComponent(scrollPane3);

		rightSplitPane.setTopComponent(themesSplitPane);

		panel3.setName("panel3"); // NOI18N

		dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		dataPanel.setName("panelData"); // NOI18N
		// Three columns (label, a spacer label, a field that fills the width) and six rows. The
		// first five rows hold the detail fields, and the last row absorbs extra height.
		dataPanel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
			TableLayout.PREFERRED, TableLayout.FILL}}));
		((TableLayout) dataPanel.getLayout()).setVGap(2);

		labelLaF_I18N.setText("Look & Feel:");
		labelLaF_I18N.setName("labelLaF_I18N"); // NOI18N
		dataPanel.add(labelLaF_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		label7.setText("   ");
		label7.setName("label7"); // NOI18N
		dataPanel.add(label7, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		nameField.setEditable(false);
		nameField.setName("textFieldName"); // NOI18N
		dataPanel.add(nameField, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		labelDescription_I18N.setText("Description:");
		labelDescription_I18N.setName("labelDescription_I18N"); // NOI18N
		dataPanel.add(labelDescription_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

		descriptionField.setEditable(false);
		descriptionField.setName("textFieldDesc"); // NOI18N
		dataPanel.add(descriptionField, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

		labelClass_I18N.setText("Class:");
		labelClass_I18N.setName("labelClass_I18N"); // NOI18N
		dataPanel.add(labelClass_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

		classField.setEditable(false);
		classField.setName("textFieldClass"); // NOI18N
		dataPanel.add(classField, new TableLayoutConstraints(2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

		labelSupported_I18N.setText("Supported:");
		labelSupported_I18N.setName("labelSupported_I18N"); // NOI18N
		dataPanel.add(labelSupported_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

		supportedField.setEditable(false);
		supportedField.setName("textFieldSupported"); // NOI18N
		dataPanel.add(supportedField, new TableLayoutConstraints(2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

		labelNative_I18N.setText("Native:");
		labelNative_I18N.setName("labelNative_I18N"); // NOI18N
		dataPanel.add(labelNative_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

		nativeField.setEditable(false);
		nativeField.setName("textFieldNative"); // NOI18N
		dataPanel.add(nativeField, new TableLayoutConstraints(2, 4, 2, 4, TableLayout.FULL, TableLayout.FULL));

		panel3.setViewportView(dataPanel);

		rightSplitPane.setBottomComponent(panel3);

		mainSplitPane.setRightComponent(rightSplitPane);

		add(mainSplitPane, BorderLayout.CENTER);
	}

	/**
	 * Handles selection in both lists. A look-and-feel selection fills the detail fields and the
	 * themes list, with the active theme in italics and preselected. A theme selection loads that
	 * theme's properties into the table.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object src = e.getSource();
		if (src == lookAndFeelList) {
			String value = (String) lookAndFeelList.getSelectedValue();
			// Clearing the selection empties the themes list and hides the details.
			if (value == null) {
				themesList.setListData(new Vector(0));
				dataPanel.setVisible(false);
				return;
			}
			// Removes the italic markup that updateLookAndFeelList adds, so the name matches a map
			// key.
			String laf = StringUtils.stripHtml(value);

			final String YES = Localizer.getString(LookAndFeelPanel.class, "YES");
			final String NO = Localizer.getString(LookAndFeelPanel.class, "NO");
			Configuration lafConf = (Configuration) lookAndFeelInfos.get(laf);
			try {
				nameField.setText((String) lafConf.getObject("name", String.class));
				descriptionField.setText((String) lafConf.getObject("desc", String.class));
				classField.setText((String) lafConf.getObject("class", String.class));
				supportedField.setText(lafConf.getBoolean("supported") ? YES : NO);
				nativeField.setText(lafConf.getBoolean("native") ? YES : NO);
				dataPanel.setVisible(true);

				String[] themes = (String[]) lafConf.getObject("themes", String[].class);
				String activeTheme = (String) lafConf.getObject("activetheme", String.class);
				int activeTheamIndex = -1;
				// Marks only the first match of the active theme id; when "activetheme" is empty,
				// normally no entry is marked and nothing is selected.
				for (int i = 0; i < themes.length; i++) {
					if (themes[i].equals(activeTheme)) {
						themes[i] = "<html><i>" + themes[i] + "</i></html>";
						activeTheamIndex = i;
						break;
					}
				}

				themesList.setListData(themes);
				if (activeTheamIndex != -1)
					themesList.setSelectedIndex(activeTheamIndex);

			} catch (Exception exc) {
				exc.printStackTrace();
			}

		} else if (src == themesList) {
			// Stays null if either list has no selection or the theme is not found. The table is
			// then emptied rather than left with the previous theme's rows.
			Configuration lookAndFeelConf = null;
			String value = (String) lookAndFeelList.getSelectedValue();
			if (value != null) {
				String laf = StringUtils.stripHtml(value);

				value = (String) themesList.getSelectedValue();
				if (value != null) {
					String theme = StringUtils.stripHtml(value);

					Configuration lafConf = (Configuration) lookAndFeelInfos.get(laf);
					try {
						// The theme's position in the "themes" array gives the N of its
						// "themeprops.N" key; for example, the third theme reads "themeprops.3".
						String[] themeIds = (String[]) lafConf.getObject("themes", String[].class);
						for (int i = 0; i < themeIds.length; i++) {
							if (themeIds[i].equals(theme)) {
								lookAndFeelConf = (Configuration) lafConf.getObject("themeprops." + (i + 1), Configuration.class);
								break;
							}
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
			}

			if (lookAndFeelConf == null)
				lookAndFeelConf = new Configuration();

			// A new array is assigned rather than the old one reused, so the model's supplier
			// returns the new rows once the change is fired.
			tableData = new Object[lookAndFeelConf.size2()][2];
			int i = 0;
			for (String key : (Vector<String>) ConfigurationHelper.getKeys(lookAndFeelConf)) {
				// Values missing or not readable as String show as "".
				String val = (String) lookAndFeelConf.getObject(key, String.class, "");
				// Every character of this value is replaced by "*", so a value "ab12" is shown as
				// "****" (the regex dot skips line terminators).
				if (key.equals("licenseKey"))
					val = val.replaceAll(".", "*");
				tableData[i][0] = key;
				tableData[i][1] = val;
				i++;
			}

			((AbstractTableModel) propertiesTable.getModel()).fireTableDataChanged();
			// The table is invalidated and repainted after the model event so it is laid out again
			// for the new row count.
			propertiesTable.invalidate();
			propertiesTable.repaint();
		}
	}

	private JSplitPane mainSplitPane;
	private JLabel labelTitle_I18N;
	private JList lookAndFeelList;
	private JSplitPane rightSplitPane;
	private JSplitPane themesSplitPane;
	private JLabel labelThemes_I18N;
	private JList themesList;
	/**
	 * Package-private so ThemesUpdater can install the model.
	 */
	JTable propertiesTable;
	private JPanel dataPanel;
	private JLabel labelLaF_I18N;
	private JTextField nameField;
	private JLabel labelDescription_I18N;
	private JTextField descriptionField;
	private JLabel labelClass_I18N;
	private JTextField classField;
	private JLabel labelSupported_I18N;
	private JTextField supportedField;
	private JLabel labelNative_I18N;
	private JTextField nativeField;

	/** The properties of the selected theme: key and value. */
	static class PropertiesTableModel extends SettingsTableModel {
		/**
		 * Passes a supplier that reads page.tableData each time it is called, so reassigning that
		 * field in valueChanged changes what the supplier returns.
		 */
		PropertiesTableModel(LookAndFeelPanel page, String[] columnNames) {
			super(() -> page.tableData, new Class[] { String.class, String.class }, columnNames);
		}
	}

	/** Puts the properties table's model in place on the event thread. */
	static class ThemesUpdater {
		/**
		 * The panel whose table gets the model.
		 */
		private final LookAndFeelPanel page;
		private final int priority;
		private final PropertiesTableModel model;

		/** @param priority the priority of the event thread's work, unused there */
		ThemesUpdater(LookAndFeelPanel page, int priority, PropertiesTableModel model) {
			this.page = page;
			this.priority = priority;
			this.model = model;
		}

		/**
		 * Sets the model and locks column reordering on the event thread. On that thread it runs
		 * directly; elsewhere invokeAndWait blocks until the setter has run. The checked
		 * interruption and invocation exceptions of invokeAndWait are why it declares Exception.
		 */
		void update() throws Exception {
			Runnable setter = () -> {
				page.propertiesTable.setModel(model);
				page.propertiesTable.getTableHeader().setReorderingAllowed(false);
			};
			if (javax.swing.SwingUtilities.isEventDispatchThread()) setter.run();
			else javax.swing.SwingUtilities.invokeAndWait(setter);
		}
	}
}
