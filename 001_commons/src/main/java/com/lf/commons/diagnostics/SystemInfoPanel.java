package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.keys.KeyDatabase;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.net.NetworkInfo;
import com.lf.commons.printing.PrintingSupport;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.ThreadEnumerator;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import java.awt.Component;
import java.awt.print.PrinterJob;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel which displays various information about the system such
 * as the host name, i/p address and connectivity status.
 */
public class SystemInfoPanel extends JPanel implements Page, ConfigurableUnit {

	private boolean ready;

	private Properties properties;
	private PropertySource propertySource;


	/**
	 * Initializes system information panel.
	 */
	@I18nBundle({
		@I18nEntry(key = "TITLE", value = "Application"),
		@I18nEntry(key = "INTERNET", value = "Internet Connection"),
		@I18nEntry(key = "NO", value = "No"),
		@I18nEntry(key = "OK", value = "OK"),
		@I18nEntry(key = "PCNAME", value = "Computer Name"),
		@I18nEntry(key = "IPADDRESS", value = "IP Address"),
		@I18nEntry(key = "NOT_READY", value = "(not ready)"),
		@I18nEntry(key = "READY", value = "(ready)"),
		@I18nEntry(key = "PRINTER_NO", value = "Printer No."),
		@I18nEntry(key = "PRINTERS", value = "Printers"),
		@I18nEntry(key = "PROCESSORS", value = "Processors"),
		@I18nEntry(key = "SETTING", value = "Setting"),
		@I18nEntry(key = "VALUE", value = "Value"),
		@I18nEntry(key = "KEY_STRENGTH", value = "Crypographic Key Strength"),
		@I18nEntry(key = "KEY_STRENGTH_UNLIMITED", value = "Unlimited"),
		@I18nEntry(key = "KEY_STRENGTH_STRONG", value = "<= 128 bits (strong encryption only)"),
		@I18nEntry(key = "PRINTING_ENGINE", value = "Printing Engine"),
		@I18nEntry(key = "PDF_ENGINE", value = "PDF Engine")
	})
	public SystemInfoPanel() {
		initComponents();

		if ( Beans.isDesignTime() )
			return;

		ready = false;

		// Localization
		String[] headers = { Localizer.getString(SystemInfoPanel.class, "SETTING"),
				Localizer.getString(SystemInfoPanel.class, "VALUE") };
		PropertyTableModel2 model = new PropertyTableModel2(this, headers);

		try {
			// The model and header setting are applied on the event thread. When called from that
			// thread they run directly, because invokeAndWait would throw there. If the handoff
			// fails, the table keeps its generated model.
			Runnable setter = () -> {
				table.setModel(model);
				table.getTableHeader().setReorderingAllowed(false);	
			};
			
			if ( SwingUtilities.isEventDispatchThread() ) 
				setter.run();
			else 
				SwingUtilities.invokeAndWait(setter);
		}
		catch ( Exception exc ) {
			// iterrupted?!
		}

		// make room for key/value
		table.getColumnModel().getColumn(0).setPreferredWidth(250);
		// Preferred widths for the key and value columns, 250 and 380 px.
		table.getColumnModel().getColumn(1).setPreferredWidth(380);

		table.setDefaultRenderer(String.class, new com.lf.commons.ui.table.CellRenderer());
	}

	/**
	 * Gathers system information (internet connectivity, host name,
	 * IP address, printing and PDF engine availability, printers,
	 * processor count, key strength) plus any deploy properties into
	 * a single key/value property set.
	 *
	 * <p>A missing host name or IP address is reported as "?".
	 */
	public static Properties collectProperties(DeployConfig deploy) {
		Properties props = new Properties();
		String prefix = "[commons] "; // non-i18n.

		// internet
		String key = Localizer.getString(SystemInfoPanel.class, "INTERNET");
		props.setProperty(key, Localizer.getString(SystemInfoPanel.class, "NO"));

		// The tester may overwrite the "No" value set just above. The wait is capped at 10 s, and
		// after that the current value is used whatever the tester's state.
		Thread t = new ConnectionTester(prefix + "Internet Connection Test", props, key);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		ThreadEnumerator.waitFor(10000, t, 1);

		// host name and address
		String pcName = NetworkInfo.getHostName();

		// A missing host name or address is shown as "?" so the row is always present.
		if ( pcName == null )
			pcName = "?";

		String ip = NetworkInfo.getIpAddress();

		if ( ip == null )
			ip = "?";

		props.setProperty(Localizer.getString(SystemInfoPanel.class, "PCNAME"), pcName);
		props.setProperty(Localizer.getString(SystemInfoPanel.class, "IPADDRESS"), ip);

		// jasper
		PrintingSupport psm = (PrintingSupport) Localizer.lookup("PrintingManager", (Object) null);
		boolean jasperOK = (psm != null) && psm.isJasperAvailable();
		key = Localizer.getString(SystemInfoPanel.class, "PRINTING_ENGINE");

		if ( jasperOK )
			props.setProperty(key, Localizer.getString(SystemInfoPanel.class, "OK"));
		else
			props.setProperty(key, Localizer.getString(SystemInfoPanel.class, "NO"));

		// pdf renderer status
		boolean pdfOK = (psm != null) && psm.isPdfAvailable();
		key = Localizer.getString(SystemInfoPanel.class, "PDF_ENGINE");

		if ( pdfOK )
			props.setProperty(key, Localizer.getString(SystemInfoPanel.class, "OK"));
		else
			props.setProperty(key, Localizer.getString(SystemInfoPanel.class, "NO"));

		// printers
		String printerCount = "0";

		// Each printer gets its own row, keyed by its 1-based number and ready status, with the
		// printer name as the value. A printer counts as ready only if it reports
		// printer-is-accepting-jobs with the value accepting-jobs.
		try {
			PrintService[] printers = PrinterJob.lookupPrintServices();
			printerCount = String.valueOf(printers.length);

			// enumerate printers
			for ( int i = 0; i < printers.length; i++ ) {
				String printer = printers[i].getName();
				String status = " " + Localizer.getString(SystemInfoPanel.class, "NOT_READY");
				Object[] attributes = printers[i].getAttributes().toArray();

				for ( Object attribute : attributes ) {
					Attribute a = (Attribute) attribute;

					if ( a.getName().equals("printer-is-accepting-jobs")
							&& a.toString().equals("accepting-jobs") ) {
						status = " " + Localizer.getString(SystemInfoPanel.class, "READY");
					}
				}

				String no = Localizer.getString(SystemInfoPanel.class, "PRINTER_NO");
				props.setProperty(no + " " + (i + 1) + status, printer);
			}
		}
		catch ( Exception exc ) {
			// no printers, void printerCount
		}

		// If the printer lookup fails, the count is written as "0", although rows added before the
		// failure stay in the set.
		props.setProperty(Localizer.getString(SystemInfoPanel.class, "PRINTERS"), printerCount);

		// number of processors
		props.setProperty(Localizer.getString(SystemInfoPanel.class, "PROCESSORS"),
				String.valueOf(Runtime.getRuntime().availableProcessors()));

		// key strength
		key = Localizer.getString(SystemInfoPanel.class, "KEY_STRENGTH");

		String value;

		if ( KeyDatabase.isUnlimited() )
			value = Localizer.getString(SystemInfoPanel.class, "KEY_STRENGTH_UNLIMITED");
		else
			value = Localizer.getString(SystemInfoPanel.class, "KEY_STRENGTH_STRONG");

		props.setProperty(key, value);

		// deploy properties (if any)
		if ( deploy != null ) {
			// Deploy keys get a "(Deploy) " prefix so they cannot replace the built-in rows. The
			// prefixed keys also sort together.
			Properties deployProperties = deploy.getProperties();

			Enumeration keys = deployProperties.keys();

			while ( keys.hasMoreElements() ) {
				key = (String) keys.nextElement();
				value = deployProperties.getProperty(key);
				props.setProperty("(Deploy) " + key, value);
			}
		}

		return props;
	}

	public void setProperties( Properties value ) {
		properties = value;
	}

	/**
	 * Installs the source of application-specific properties.
	 *
	 * @param value The source of properties.
	 */
	public void setPropertySource( PropertySource value ) {
		propertySource = value;
	}

	// PAGE
	@Override
	public String getTitle() {
		return Localizer.getString(SystemInfoPanel.class, "TITLE");
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public boolean isRefreshable() {
		return ready;
	}

	public void setReady( boolean value ) {
		this.ready = value;
	}

	@Override
	public void refresh() {
		// Fetch the current property set from the source, if any.
		if ( propertySource != null )
			properties = propertySource.getProperties();

		// Substitute an empty set so the table still renders.
		if ( properties == null )
			properties = new Properties();

		// The row array is replaced entirely rather than modified in place, and the model is then
		// told that all rows changed.
		tableData = toTableData(properties);
		((javax.swing.table.AbstractTableModel) table.getModel()).fireTableDataChanged();
		table.invalidate();
		table.repaint();
	}

	/**
	 * Helper that sorts the source properties bag by key (A..Z) and
	 * returns a 2D array where each row holds the setting key in
	 * column 0 and the property value in column 1.
	 *
	 * @param source Source properties bag.
	 * @return Array of properties.
	 */
	protected static Object[][] toTableData( Properties source ) {
		// Sort using a sorted vector.
		Vector v = new Vector(source.size());
		Enumeration e = source.keys();

		while ( e.hasMoreElements() )
			v.addElement((String) e.nextElement());

		java.util.Collections.sort(v);

		// There is one row per key. The keys are cast to String, so a non-String key makes this
		// throw ClassCastException. An empty set gives a 0x2 array.
		Object[][] data = new Object[source.size()][2];
		Object key;
		int sz = v.size();

		for ( int i = 0; i < sz; i++ ) {
			key = v.elementAt(i);
			data[i][0] = key;
			data[i][1] = source.getProperty((String) key);
		}

		v.removeAllElements();

		return data;
	}

	@Override
	public void release() {
		// Unused
	}

	// CUSTOM SETTINGS TABLE MODEL
	Object[][] tableData = new Object[0][2];
	Class[] columnTypes = { String.class, String.class };

	// ENCODING
	@Override
	public DataSourceUnit toDataSource() {
		return createDataSource(properties);
	}

	public static DataSourceUnit createDataSource( Properties source ) {
		try {
			String id = Localizer.getDefault(SystemInfoPanel.class, "TITLE");
			Configuration config = new Configuration();

			config.setComment(Localizer.getString(UnitRegistry.class, "CONFIG_COMMENT"));
			config.setCompression("UNCOMPRESSED");
			config.setEncoding(StandardCharsets.UTF_8.toString());
			config.setSorted(true);

			// Rows are written in sorted key order, the same order the table shows.
			Object[][] tableData = toTableData(source);
			ConfigurationHelper.writeRows(config, tableData);

			return new ConfigurationDataSource(id, null, new java.util.Date(), null, config, -1);
		}
		catch ( Exception exc ) {
			exc.printStackTrace();
			return null;
		}
	}

	@Override
	public void fromDataSource( DataSourceUnit value ) {
		if ( value == null ) {
			throw new NullPointerException();
		}

		try {
			Configuration config = ((ConfigurationDataSource) value).getConfiguration();
			// Columns are decoded as String, String. The restored rows replace the current ones,
			// but the properties field is left as it was.
			tableData = ConfigurationHelper.readRows(config, columnTypes);

			((javax.swing.table.AbstractTableModel) table.getModel()).fireTableDataChanged();
			table.invalidate();
			table.repaint();
		}
		catch ( Exception exc ) {
			exc.printStackTrace();
			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	@Override
	public void configureUnit( String id, Configuration configuration ) {
		// Table layout settings are stored under the "tableSettings" name, which is also the
		// table's component name.
		UnitConfigs.loadTable(id, configuration, table, "tableSettings");
	}

	@Override
	public void storeUnit( String id, Configuration configuration ) {
		UnitConfigs.storeTable(id, configuration, table, "tableSettings");
	}

	@Override
	public void unitRegistered( UnitRegistry owner, String title ) {
		// Ignored
	}

	@Override
	public void unitUnregistered( UnitRegistry owner, String id ) {
		// Ignored
	}

	@Override
	public void setDialog( StatusDialog owner ) {
		// Ignored
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		javax.swing.JPanel panel1 = new javax.swing.JPanel();
		javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
		table = new javax.swing.JTable();

		setName("this"); // NOI18N
		setLayout(new java.awt.BorderLayout());

		panel1.setName("panel1"); // NOI18N
		panel1.setLayout(new java.awt.BorderLayout());

		scrollPane.setName("scrollPane"); // NOI18N

		table.setRowSelectionAllowed(false);
		table.setModel(new com.lf.commons.diagnostics.SettingsTableModel(this, new Object[][] {}, new String [] {"Parameter", "Value"}));
		table.setName("tableSettings"); // NOI18N
		scrollPane.setViewportView(table);

		panel1.add(scrollPane, java.awt.BorderLayout.CENTER);

		add(panel1, java.awt.BorderLayout.CENTER);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JTable table;
	// End of variables declaration//GEN-END:variables

	/** The page's rows under the localized column names. */
	static class PropertyTableModel2 extends SettingsTableModel {
		PropertyTableModel2(SystemInfoPanel page, String[] columnNames) {
			super(() -> page.tableData, page.columnTypes, columnNames);
		}
	}

	/** Gives the application's properties each time the page is refreshed. */
	public interface PropertySource {
		Properties getProperties();
	}

	/**
	 * Sets the key to OK when the program's update server (the update URL of its deploy
	 * configuration) answers over the network.
	 */
	static class ConnectionTester extends Thread {
		private final Properties properties;
		private final String key;

		ConnectionTester(String name, Properties properties, String key) {
			super(name);
			this.properties = properties;
			this.key = key;
		}

		@Override
		public void run() {
			try {
				java.net.URLConnection connection = new java.net.URL(Localizer.getContext().getDeployConfig().getUpdateUrl()).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.getInputStream().close();
				properties.setProperty(key, Localizer.getString(SystemInfoPanel.class, "OK"));
			}
			catch ( Exception exc ) {
				// not reachable: stays "No"
			}
		}
	}
}
