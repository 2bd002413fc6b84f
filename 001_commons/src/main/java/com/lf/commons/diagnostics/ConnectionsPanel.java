/*
 * Lists the SQL connections that DatabaseDialect reports, narrowed by a DBMS name prefix chosen in
 * a combo box. For the selected connection it shows the open state, the pool flag, the JDBC URL
 * and the stack trace in a read-only text area. The same list can be written to a flat
 * Configuration and read back, so a saved snapshot can be viewed instead of the live list. refresh
 * picks the source: live entries when a StatusDialog host has been set through setDialog,
 * otherwise the vector loaded by fromDataSource. Both paths end in updateList, and
 * m_filteredConnections is both what the list shows and what valueChanged indexes into.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.ConnectionDef;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.combo.ComboItem;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultCaret;

/**
 *	All currently open SQL connections.
 */
public class ConnectionsPanel
	extends JPanel implements Page, ConfigurableUnit, ActionListener, ListSelectionListener
{
	/**
	 *	Constructor.
	 */
	@I18nBundle ({
		@I18nEntry (key = "TITLE", text = "Connections"),
		@I18nEntry (key = "DMBS_ALL", text = "All DBMS"),
		@I18nEntry (key = "MSG_CONN_COUNT", text = "Found %count% connection(s) currently in use"),
		@I18nEntry (key = "MSG_NO_CONNS", text = "No open connections found for selection")})
	public ConnectionsPanel ()
	{
		// Initialize components.
		initComponents();

		// Initialize localization.
		if (Beans.isDesignTime () == true)
		{
			// In a GUI builder no localization or listeners are installed and m_initialized stays
			// false, so isRefreshable reports false.
			return;
		}
		Localizer.localize (this, ConnectionsPanel.class);
		// Set before the listeners are wired; from here on the host may call refresh.
		m_initialized = true;

		// Set renderers before inserting data.
		connectionList.setCellRenderer (new ConnectionCellRenderer ());
		((JList) connectionList).addListSelectionListener (this);

		// Create filter combo.
		ComboBoxes.addDatabaseItems (comboBoxFilter_I18N, (DatabaseInfo) null, false, true);
		// An entry with an empty value is placed at index 0 as the all-DBMS choice;
		// filterConnections treats an empty filter as matching every connection.
		ComboItem si = new ComboItem ("", Localizer.getString (ConnectionsPanel.class, "DMBS_ALL"));
		comboBoxFilter_I18N.insertItemAt (si, 0);
		comboBoxFilter_I18N.setSelectedIndex (0);
		// The listener is added after index 0 is selected, so building the combo does not trigger
		// a refresh.
		comboBoxFilter_I18N.addActionListener (this);

		// Keep the caret from following text updates.
		((DefaultCaret) detailsArea.getCaret ()).setUpdatePolicy (DefaultCaret.NEVER_UPDATE);
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public String getTitle ()
	{
		return Localizer.getString (ConnectionsPanel.class, "TITLE");
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public Component getComponent ()
	{
		return this;
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public boolean isRefreshable ()
	{
		// False for a design-time instance; otherwise whatever the constructor or the last
		// setInitialized call stored.
		return m_initialized;
	}

	/**
	 *	Set initialization flag.
	 */
	public void setInitialized (boolean a_initialized)
	{
		m_initialized = a_initialized;
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public synchronized void refresh ()
	{
		// Clear previous result.
		if (m_filteredConnections != null)
		{
			// Empties the vector shown so far before a new one replaces it.
			m_filteredConnections.removeAllElements ();
		}

		// Filter new result.
		String filter = (String) ((ComboItem) comboBoxFilter_I18N.getSelectedItem ()).getValue ();
		// With a host dialog the page shows the live connection registry; without one it filters
		// the snapshot that fromDataSource stored in m_allConnections.
		if (m_host != null)
		{
			m_filteredConnections = filterConnections (filter, DatabaseDialect.getSqlConnectionEntries ());
		}
		else
		{
			m_filteredConnections = filterConnections (filter, m_allConnections);
		}
		updateList ();
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public void release ()
	{
	}

	/**
	 * Pushes m_filteredConnections into the list and posts a five-second status message with the
	 * match count, but only when hosted and visible.
	 */
	private void updateList ()
	{
		// Populate filtered.
		((JList) connectionList).setListData (m_filteredConnections);
		connectionList.invalidate ();
		connectionList.repaint ();

		// Without a host there is no status bar, and a hidden page posts nothing.
		if (m_host != null && isShowing () == true)
		{
			// Update status.
			String status;
			// An empty result gets the MSG_NO_CONNS text; otherwise the size is passed to
			// Localizer.format as the value for the count placeholder.
			if (m_filteredConnections.isEmpty () == true)
			{
				// Tell that no connections found.
				status = Localizer.getString (ConnectionsPanel.class, "MSG_NO_CONNS");
			}
			else
			{
				// Tell how many connection found.
				status = Localizer.format (ConnectionsPanel.class, "MSG_CONN_COUNT",
					new String[] {"(%count%)"}, new String[] {String.valueOf (m_filteredConnections.size ())});
			}

			// Post message.
			m_host.getStatusBar ().showMessage (status, MessageType.INFO, 5000);
		}
	}

	/**
	 *	Filter connections by the DBMS name.
	 */
	protected static Vector filterConnections (String a_filter, Vector a_connections)
	{
		// A new vector is built, so the source vector is never modified.
		Vector result = new Vector (0);
		// Walks from the last element to the first, so the result is reversed: for A, B, C and an
		// empty filter the result is C, B, A.
		for (int i = a_connections.size () - 1; i >= 0; --i)
		{
			ConnectionDef ci = (ConnectionDef) a_connections.elementAt (i);
			// A null or empty filter keeps every connection; otherwise a connection is kept when
			// its name starts with the filter text, compared case-sensitively by
			// String.startsWith.
			if (a_filter == null || a_filter.isEmpty () == true)
			{
				result.addElement (ci);
			}
			else if (ci.getName ().startsWith (a_filter) == true)
			{
				result.addElement (ci);
			}
		}
		return result;
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public DataSourceUnit toDataSource ()
	{
		// Always snapshots the live registry, not a list that may have been loaded from a data
		// source.
		return createDataSource ();
	}

	/**
	 *	Create data source from the currently open connections.
	 */
	public static DataSourceUnit createDataSource ()
	{
		try
		{
			// The default-language title is used, so the stored title does not depend on the
			// current locale.
			String title = Localizer.getDefaultString (ConnectionsPanel.class, "TITLE");
			Configuration config = new Configuration ();
			config.setComment (Localizer.getString (UnitRegistry.class, "CONFIG_COMMENT"));
			config.setCompression ("UNCOMPRESSED");
			config.setEncoding (String.valueOf (StandardCharsets.UTF_8));
			config.setSorted (true);

			// Collect all connections.
			Vector rows = filterConnections (null, DatabaseDialect.getSqlConnectionEntries ());
			// "count" tells fromDataSource how many numbered connection groups to read.
			config.setInt ("count", rows.size ());

			// Store each connection.
			int con = 1;
			// Connections are numbered from 1 in the order filterConnections returns, which is the
			// registry order reversed.
			for (ConnectionDef ci : (Vector<ConnectionDef>) rows)
			{
				config.putEntry (con + ".type", ci.getDriverClass ());
				config.putEntry (con + ".name", ci.getName ());
				config.putEntry (con + ".jdbcurl", ci.getJdbcUrl ());
				config.setBoolean (con + ".open", ci.isOpen ());
				// The pool flag is stored as text, so a null flag is written as "null", and
				// fromDataSource reads that back as null.
				config.putEntry (con + ".poolregistered", String.valueOf (ci.getPoolRegistered ()));

				// Store each stack level.
				config.setInt (con + ".count", ci.getStackTrace ().length);
				// Frames are stored 1-based under the connection number: a second connection with
				// three frames writes 2.count=3 and the keys 2.1, 2.2 and 2.3 from array indices 0
				// to 2.
				for (int str = 1; str <= ci.getStackTrace ().length; ++str)
				{
					config.putEntry (con + "." + str, ci.getStackTrace () [str-1]);
				}
				++con;
			}

			// If anything in the block fails, the stack trace is printed and null is returned
			// instead of a data source.
			return new ConfigurationDataSource (title, null, new Date (), null, config, -1);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			return null;
		}
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public void fromDataSource (final DataSourceUnit a_storage)
	{
		if (a_storage == null)
		{
			throw new NullPointerException ();
		}
		try
		{
			// The cast fails if the storage is not a ConfigurationDataSource; every exception in
			// this block surfaces as IllegalArgumentException.
			Configuration config = ((ConfigurationDataSource) a_storage).getConfiguration ();
			Vector allConnections = new Vector (0);
			Vector filteredConnections = new Vector (0);
			// A missing "count" yields zero connections and an empty list.
			int connCount = config.getInt ("count", 0);

			// Read each entry.
			for (int con = 1; con <= connCount; ++con)
			{
				// Missing entries fall back to "?", so partial snapshots still load.
				String type = (String) config.getObject (con + ".type", String.class, "?");
				String dbName = (String) config.getObject (con + ".name", String.class, "?");
				String jdbcUrl = (String) config.getObject (con + ".jdbcurl", String.class, "?");
				boolean open = config.getBoolean (con + ".open", false);
				String poolRegisteredStr = (String) config.getObject (con + ".poolregistered", String.class, null);
				Boolean poolRegistered = null;
				// The pool flag has three values: exactly "true" or "false" sets it, and anything
				// else, including the stored text "null", leaves it null.
				if (poolRegisteredStr != null && poolRegisteredStr.equals ("true") == true)
				{
					poolRegistered = true;
				}
				else if (poolRegisteredStr != null && poolRegisteredStr.equals ("false") == true)
				{
					poolRegistered = false;
				}

				// Obtain stack trace.
				String[] stackTrace = new String [0];
				int count = config.getInt (con + ".count", 0);
				for (int str = 1; str <= count; ++str)
				{
					// The array grows by one element per frame through ArrayUtil.append; a missing
					// frame becomes "?".
					stackTrace = (String[]) ArrayUtil.append (stackTrace,
						(String) config.getObject (con + "." + str, String.class, "?"));
				}

				// Create connection info and populate list.
				ImageIcon icon = DBUtils.getConnectorForDriverClass (type).getIcon ();
				// Falls back to the default icon when the connector for the stored driver class
				// has none.
				if (icon == null)
				{
					icon = IconLoader.loadIcon (String.valueOf (IconLoader.DEFAULT_ICON));
				}
				ConnectionDef ci = new ConnectionDef (type, dbName, jdbcUrl, icon, open, stackTrace, poolRegistered);
				allConnections.addElement (ci);
				// Both vectors get the same connection; the combo filter is not applied until the
				// next refresh.
				filteredConnections.addElement (ci);
			}

			// Fill collection.
			m_allConnections = allConnections;
			// The fields are replaced only after every entry has been read, so a snapshot that
			// fails to load leaves the current list as it was.
			m_filteredConnections = filteredConnections;
			updateList ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			throw new IllegalArgumentException ("Data source is invalid");
		}
	}

	/**
	 *	<CODE>ConfigurableUnit</CODE> implementation.
	 */
	@Override
	public void configureUnit (String a_unitName, Configuration a_configuration)
	{
		// Set up valid configuration.
		UnitConfigs.restoreSplitPane (a_unitName, a_configuration, splitPane, "splitPane");
		// Restores the splitter position and the filter selection that storeUnit saved under the
		// same keys.
		UnitConfigs.restoreComboBox (a_unitName, a_configuration, comboBoxFilter_I18N, "comboBoxFilter");
	}

	/**
	 *	<CODE>ConfigurableUnit</CODE> implementation.
	 */
	@Override
	public void storeUnit (String a_unitName, Configuration a_configuration)
	{
		// Store configuration.
		UnitConfigs.storeSplitPane (a_unitName, a_configuration, splitPane, "splitPane");
		UnitConfigs.storeComboBox (a_unitName, a_configuration, comboBoxFilter_I18N, "comboBoxFilter");
	}

	/**
	 *	<CODE>ConfigurableUnit</CODE> implementation.
	 */
	@Override
	public void unitRegistered (UnitRegistry a_registry, String a_unitName)
	{
	}

	/**
	 *	<CODE>ConfigurableUnit</CODE> implementation.
	 */
	@Override
	public void unitUnregistered (UnitRegistry a_registry, String a_unitName)
	{
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public void setDialog (StatusDialog a_host)
	{
		// A non-null host switches refresh to the live registry and lets updateList post status
		// messages.
		m_host = a_host;
	}

	/**
	 * 	Method for auto-generated components.
	 */
	private void initComponents ()
	{
		splitPane = new JSplitPane ();
		JPanel panel2 = new JPanel ();
		JScrollPane scrollPane1 = new JScrollPane ();
		connectionList = new JList ();
		labelConnections_I18N = new JLabel ();
		JPanel panel3 = new JPanel ();
		comboBoxFilter_I18N = new JComboBox ();
		JPanel panel1 = new JPanel ();
		JScrollPane scrollPane2 = new JScrollPane ();
		detailsArea = new JTextArea ();
		labelParams_I18N = new JLabel ();

		//======== this ========
		setName ("this");
		setLayout (new BorderLayout ());

		//======== splitPane ========
		{
			// The connection list on the left gets 30 percent of any extra width when the split
			// pane is resized.
			splitPane.setResizeWeight (0.3);
			splitPane.setContinuousLayout (true);
			splitPane.setName ("splitPane");

			//======== panel2 ========
			{
				panel2.setName ("panel2");
				panel2.setLayout (new BorderLayout ());

				//======== scrollPane1 ========
				{
					scrollPane1.setName ("scrollPane1");

					//---- listConnections ----
					connectionList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
					connectionList.setName ("listConnections");
					scrollPane1.setViewportView (connectionList);
				}
				panel2.add (scrollPane1, BorderLayout.CENTER);

				//---- labelConnections_I18N ----
				labelConnections_I18N.setText ("Database Connections");
				labelConnections_I18N.setName ("labelConnections_I18N");
				panel2.add (labelConnections_I18N, BorderLayout.NORTH);

				//======== panel3 ========
				{
					panel3.setBorder (new EmptyBorder (5, 5, 5, 0));
					panel3.setName ("panel3");
					panel3.setLayout (new TableLayout (new double[][] {
						{TableLayout.FILL},
						{TableLayout.FILL}}));

					//---- comboBoxFilter_I18N ----
					comboBoxFilter_I18N.setName ("comboBoxFilter_I18N");
					// The single filling cell holds the combo aligned left horizontally and
					// stretched vertically.
					panel3.add (comboBoxFilter_I18N, new TableLayoutConstraints (0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));
				}
				panel2.add (panel3, BorderLayout.SOUTH);
			}
			splitPane.setLeftComponent (panel2);

			//======== panel1 ========
			{
				panel1.setName ("panel1");
				panel1.setLayout (new BorderLayout ());

				//======== scrollPane2 ========
				{
					scrollPane2.setName ("scrollPane2");

					//---- textAreaData ----
					detailsArea.setFont (new Font ("Monospaced", Font.PLAIN, 12));
					detailsArea.setEditable (false);
					detailsArea.setName ("textAreaData");
					scrollPane2.setViewportView (detailsArea);
				}
				panel1.add (scrollPane2, BorderLayout.CENTER);

				//---- labelParams_I18N ----
				labelParams_I18N.setText ("Properties");
				labelParams_I18N.setName ("labelParams_I18N");
				panel1.add (labelParams_I18N, BorderLayout.NORTH);
			}
			splitPane.setRightComponent (panel1);
		}
		add (splitPane, BorderLayout.CENTER);
	}

	private boolean m_initialized;
	/**
	 * Shown in the list and indexed by valueChanged; replaced by refresh and by fromDataSource.
	 */
	private Vector m_filteredConnections = null;
	/**
	 * Snapshot read by fromDataSource; refresh filters it when no host is set.
	 */
	private Vector m_allConnections = null;
	private StatusDialog m_host = null;
	private JSplitPane splitPane;
	private JList connectionList;
	private JLabel labelConnections_I18N;
	private JComboBox comboBoxFilter_I18N;
	private JTextArea detailsArea;
	private JLabel labelParams_I18N;

	/**
	 *	<CODE>ListSelectionListener</CODE> implementation.
	 */
	@Override
	public void valueChanged (ListSelectionEvent a_se)
	{
		// The selected index is looked up in m_filteredConnections, which matches the list
		// contents because updateList passes that vector as list data.
		int index = connectionList.getSelectedIndex ();
		if (index == -1)
		{
			// Clear selection.
			detailsArea.setText ("");
		}
		else
		{
			// Show the selected stack details.
			ConnectionDef ci = (ConnectionDef) ((Vector) m_filteredConnections).elementAt (index);
			String[] stackTrace = ci.getStackTrace ();
			if (stackTrace != null)
			{
				// Lists the open state, the pool flag and the JDBC URL first, then stack frames
				// one per line.
				StringBuilder buffer = new StringBuilder (0);
				buffer.append ("open=").append (ci.isOpen ()).append ('\n');
				buffer.append ("poolregistered=" + ci.getPoolRegistered () + "\n");
				buffer.append ("jdbcurl=" + ci.getJdbcUrl () + "\n");
				for (int i = 1; i < stackTrace.length; ++i)
				{
					if (buffer.length () > 0)
					{
						buffer.append ('\n');
					}
					buffer.append (stackTrace [i]);
				}
				// When the connection has no stack trace this is not reached and the text area
				// keeps its previous text.
				detailsArea.setText (buffer.toString ());
			}
		}
	}

	/**
	 * 	<CODE>ActionListener</CODE> implementation.
	 */
	@Override
	public void actionPerformed (ActionEvent event)
	{
		// The refresh is queued to run later on the event dispatch thread, after the combo has
		// finished handling its selection change.
		SwingUtilities.invokeLater (() -> {
			if (event.getSource () == comboBoxFilter_I18N)
			{
				refresh ();
			}
		});
	}

	/**
	 *	Shows a connection with its DBMS icon and name, greyed while it is closed.
	 */
	static class ConnectionCellRenderer extends javax.swing.DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent (JList a_list, Object a_value, int a_index, boolean a_selected, boolean a_focus)
		{
			super.getListCellRendererComponent (a_list, a_value, a_index, a_selected, a_focus);
			// Assumes each list element is a ConnectionDef, which holds because only connection
			// vectors are set as list data.
			ConnectionDef ci = (ConnectionDef) a_value;
			setIcon (ci.getIcon ());
			// A closed connection is drawn disabled, which greys out its icon and text.
			setEnabled (ci.isOpen ());
			return this;
		}
	}
}
