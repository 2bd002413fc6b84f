/*
 * Shows a program's usage text in a read-only monospaced area and its command-line arguments on
 * one label below it. setArguments fills both, and fromDataSource restores a saved page by passing
 * the stored usage and args back through it. toDataSource saves the area's current text together
 * with the arguments array kept from the last setArguments call. refresh and release do nothing,
 * and the page reports refreshable only after setReady(true).
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;
import javax.swing.text.DefaultCaret;

/**
 * Panel that shows the argument usage information and the actual
 * argument values.
 */
public class ArgumentsPanel extends JPanel implements Page {
	// Internal use.
	private boolean ready = false;

	// Snapshot of arguments
	private String[] arguments = null;


	/**
	 * Creates new form panel.
	 */
	@I18nBundle({
		@I18nEntry(key = "TITLE", value = "Arguments"),
		@I18nEntry(key = "NONE", value = "(none)")
	})
	public ArgumentsPanel() {
		initComponents();

		if ( Beans.isDesignTime() )
			return;

		Localizer.bind(this, ArgumentsPanel.class);
		// isRefreshable therefore returns false until setReady(true) is called.
		ready = false;

		// Caret does not move when the text changes
		((DefaultCaret) usageArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
	}

	/**
	 * Initializes the panel with usage and command line arguments.
	 *
	 * @param usage Usage information to display.
	 * @param args Arguments to display.
	 */
	public void setArguments( String usage, String[] args ) {
		usageArea.setText(usage);
		// The array reference itself is kept and is later written out by toDataSource.
		this.arguments = args;

		// form argument string
		StringBuilder argString = new StringBuilder(0);

		// Each argument gets a leading space, so {"-a", "x y"} becomes " -a x y" and the boundary
		// inside "x y" is lost; a null or empty array leaves the builder empty.
		if ( args != null ) {
			for ( String arg : args ) {
				argString.append(' ').append(arg);
			}
		}

		String defArguments = Localizer.getString(ArgumentsPanel.class, "NONE");
		// An empty joined string, from null or zero arguments, shows the localized NONE text
		// instead.
		argsLabel.setText(argString.length() > 0 ? argString.toString() : defArguments);
		// The tooltip carries the same text, including the NONE text when there are no arguments.
		argsLabel.setToolTipText(argsLabel.getText());

		com.lf.commons.ui.ComponentUtils
				.installTextProvider(argsLabel, new ComponentTextProvider(this));
	}

	// PAGE
	@Override
	public String getTitle() {
		return Localizer.getString(ArgumentsPanel.class, "TITLE");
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
		// Empty.
	}

	@Override
	public void release() {
		// Empty.
	}

	@Override
	public DataSourceUnit toDataSource() {
		// Saves the text currently shown in the area, which is what setArguments last put there.
		return createDataSource(usageArea.getText(), arguments);
	}

	public static DataSourceUnit createDataSource( String usage, String[] arguments ) {
		try {
			// The id is the default text of the TITLE key, not the localized title returned by
			// getTitle.
			String id = Localizer.getDefault(ArgumentsPanel.class, "TITLE");
			Configuration config = new Configuration();

			config.setComment(Localizer.getString(UnitRegistry.class, "CONFIG_COMMENT"));
			config.setCompression("UNCOMPRESSED");
			config.setEncoding(StandardCharsets.UTF_8.toString());
			config.setSorted(true);

			config.setObject("usage", usage);
			config.setObject("args", arguments);

			return new ConfigurationDataSource(id, null, new java.util.Date(), null, config, -1);
		}
		catch ( Exception exc ) {
			// Any failure is printed and reported as a null result instead of being thrown.
			exc.printStackTrace();
			return null;
		}
	}

	@Override
	public void fromDataSource( DataSourceUnit value ) {
		// A null source fails before the try, while a wrong source type or unreadable entries
		// surface as IllegalArgumentException.
		if ( value == null ) {
			throw new NullPointerException();
		}

		try {
			Configuration config = ((ConfigurationDataSource) value).getConfiguration();
			// Going through setArguments rebuilds the label and keeps the arguments snapshot in
			// step with the restored data; a null args value shows the NONE text.
			setArguments((String) config.getObject("usage", String.class),
					(String[]) config.getObject("args", String[].class));
		}
		catch ( Exception exc ) {
			exc.printStackTrace();
			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	@Override
	public void setDialog( StatusDialog owner ) {
		// Unused
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
		usageArea = new javax.swing.JTextArea();
		javax.swing.JPanel panel1 = new javax.swing.JPanel();
		labelArguments_I18N = new javax.swing.JLabel();
		argsLabel = new javax.swing.JLabel();

		setName("this"); // NOI18N
		setLayout(new java.awt.BorderLayout());

		scrollPane.setName("scrollPane"); // NOI18N

		// The monospaced font keeps column-aligned usage text lined up.
		usageArea.setFont(new java.awt.Font("Monospaced", 0, 12));
		usageArea.setEditable(false);
		usageArea.setName("textArea"); // NOI18N
		scrollPane.setViewportView(usageArea);

		add(scrollPane, java.awt.BorderLayout.CENTER);

		panel1.setBorder(new javax.swing.border.EmptyBorder(5, 10, 5, 0));
		panel1.setName("panel1"); // NOI18N
		// The columns are the caption sized to its content, a 10-pixel gap, and a fill column that
		// gives long argument strings the remaining width.
		panel1.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.PREFERRED, 10, TableLayout.FILL}, {TableLayout.PREFERRED}}));

		labelArguments_I18N.setText("Arguments:"); // NOI18N
		labelArguments_I18N.setName("labelArguments_I18N"); // NOI18N
		panel1.add(labelArguments_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		argsLabel.setText("-loglevel CONFIG"); // NOI18N
		argsLabel.setName("labelArgs"); // NOI18N
		panel1.add(argsLabel, new info.clearthought.layout.TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		add(panel1, java.awt.BorderLayout.SOUTH);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	javax.swing.JLabel argsLabel;
	private javax.swing.JLabel labelArguments_I18N;
	private javax.swing.JTextArea usageArea;
	// End of variables declaration//GEN-END:variables
}
