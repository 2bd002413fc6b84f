/*
 * Lists the character sets available to the running JVM in a two-column table and can save that
 * list to a Configuration and load it back. buildRows fills an Object[][] from
 * Charset.availableCharsets, and both refresh and createDataSource use it. The table model reads
 * the rows field through a supplier, so refresh and fromDataSource only reassign rows and fire a
 * data change.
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
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 *	Character encodings.
 */
public class EncodingsPanel extends JPanel implements Page, ConfigurableUnit
{
	/**
	 *	Constructor.
	 */
	@I18nBundle ({
		@I18nEntry (key = "TITLE", text = "Encodings"),
		@I18nEntry (key = "ENCODING", text = "Encoding"),
		@I18nEntry (key = "IANA", text = "IANA Name")})
	public EncodingsPanel ()
	{
		// Initialize components.
		initComponents();

		// Initialize localization.
		if (Beans.isDesignTime () == true)
		{
			// Design-time instances keep the empty placeholder model and are not localized.
			return;
		}
		Localizer.localize (this, EncodingsPanel.class);
		// The flag is set to false here, so isRefreshable reports false until setInitialized(true)
		// is called.
		m_initialized = false;

		// Create table model.
		final String[] columnNames =
		{
			Localizer.getString (EncodingsPanel.class, "ENCODING"),
			Localizer.getString (EncodingsPanel.class, "IANA"),
		};
		// The model reads the page's rows field on every access, so reassigning rows takes effect
		// after fireTableDataChanged.
		final EncodingTableModel tableModel = new EncodingTableModel (this, columnNames);

		// Set model after internals have been created.
		try
		{
			Runnable action = () -> 
			{
				encodingTable.setModel (tableModel);
				encodingTable.getTableHeader ().setReorderingAllowed (false);
			};
			// invokeAndWait cannot be called from the event dispatch thread itself, so in that
			// case the model is set directly.
			if (SwingUtilities.isEventDispatchThread () == true)
			{
				action.run ();
			}
			else
			{
				SwingUtilities.invokeAndWait (action);
			}
		}
		catch (Exception e)
		{
		}

		// Set default cell renderer.
		encodingTable.setDefaultRenderer (String.class, new com.lf.commons.ui.table.CellRenderer ());
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public String getTitle ()
	{
		return Localizer.getString (EncodingsPanel.class, "TITLE");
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
	public void refresh ()
	{
		// Get result rows.
		rows = buildRows ();
		((AbstractTableModel) (encodingTable.getModel ())).fireTableDataChanged ();
		encodingTable.invalidate ();
		encodingTable.repaint ();
	}

	/**
	 *	Build result rows.
	 */
	protected static Object[][] buildRows ()
	{
		// Get all encodings.
		SortedMap encodingMap = Charset.availableCharsets ();
		// availableCharsets returns a map sorted by canonical name, so there is one row per
		// charset, in that order.
		Object[][] rows = new Object [encodingMap.size ()][2];

		// Create columns.
		int index = 0;
		Iterator encodings = encodingMap.keySet ().iterator ();
		while (encodings.hasNext () == true)
		{
			// Populate columns.
			String encoding = (String) encodings.next ();
			// Column 1 gets the canonical name used as the map key.
			rows [index][1] = encoding;
			Charset ainf = (Charset) encodingMap.get (encoding);
			// Column 0 gets the fully qualified class name of the Charset implementation behind
			// that name.
			rows [index][0] = ainf.getClass ().getName (); 
			++index;
		}
		return rows;
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public void release ()
	{
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public DataSourceUnit toDataSource ()
	{
		// Always lists the current JVM's charsets, not rows that may have been loaded from a data
		// source.
		return createDataSource ();
	}

	/**
	 *	Create data source from the available encodings.
	 */
	public static DataSourceUnit createDataSource ()
	{
		try
		{
			String title = Localizer.getDefaultString (EncodingsPanel.class, "TITLE");
			Configuration config = new Configuration ();
			config.setComment (Localizer.getString (UnitRegistry.class, "CONFIG_COMMENT"));
			config.setCompression ("UNCOMPRESSED");
			config.setEncoding (String.valueOf (StandardCharsets.UTF_8));
			config.setSorted (true);

			// Store entries.
			ConfigurationHelper.writeRows (config, buildRows ());

			// If anything in the block fails, the stack trace is printed and null is returned
			// instead.
			return new ConfigurationDataSource (title, null, new Date(), null, config, -1);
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
		// Storage that is not a ConfigurationDataSource fails the cast and, like any read error,
		// surfaces as IllegalArgumentException.
		try
		{
			// Read rows from the configuration.
			Configuration config = ((ConfigurationDataSource) a_storage).getConfiguration ();
			// Reads the rows back as the two String columns declared in columnClasses.
			rows = ConfigurationHelper.readRows (config, columnClasses);

			// Set result rows.
			((AbstractTableModel) (encodingTable.getModel ())).fireTableDataChanged ();
			encodingTable.invalidate ();
			encodingTable.repaint ();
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
		UnitConfigs.restoreTable (a_unitName, a_configuration, encodingTable, "tableEncodings");
	}

	/**
	 *	<CODE>ConfigurableUnit</CODE> implementation.
	 */
	@Override
	public void storeUnit (String a_unitName, Configuration a_configuration)
	{
		// Store configuration.
		UnitConfigs.storeTable (a_unitName, a_configuration, encodingTable, "tableEncodings");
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
	}

	/**
	 * 	Method for auto-generated components.
	 */
	private void initComponents ()
	{
		JScrollPane scrollPane = new JScrollPane ();
		encodingTable = new JTable ();

		//======== this ========
		setName ("this");
		setLayout (new BorderLayout ());

		//======== scrollPane ========
		{
			scrollPane.setName ("scrollPane");

			//---- tableEncodings ----
			encodingTable.setRowSelectionAllowed (false);
			// The placeholder model has no rows and English headers until the constructor installs
			// the localized one.
			encodingTable.setModel (new EncodingDesignTableModel (this,
				new Object[][] {
				},
				new String[] {
					"Encoding", "IANA Name"
				}
			));
			encodingTable.setName ("tableEncodings");
			scrollPane.setViewportView (encodingTable);
		}
		add (scrollPane, BorderLayout.CENTER);
	}

	private boolean m_initialized;
	/**
	 * Zero rows of two columns until refresh or fromDataSource assigns real rows.
	 */
	Object[][] rows = new Object [0][2];
	Class[] columnClasses =
	{
		String.class,
		String.class
	};
	private JTable encodingTable;

	/**
	 *	The page's rows under the localized column names.
	 */
	static class EncodingTableModel extends SettingsTableModel
	{
		EncodingTableModel (EncodingsPanel a_page, String[] a_columnNames)
		{
			// The supplier reads a_page.rows at each call, so the model always sees the latest
			// array.
			super (() -> a_page.rows, a_page.columnClasses, a_columnNames);
		}
	}

	/**
	 *	The table shown until the page has built its own.
	 */
	static class EncodingDesignTableModel extends SettingsTableModel
	{
		EncodingDesignTableModel (EncodingsPanel a_page, Object[][] a_data, String[] a_columnNames)
		{
			super (a_page, a_data, a_columnNames);
		}
	}
}
