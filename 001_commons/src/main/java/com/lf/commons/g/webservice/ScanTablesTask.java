/*
 * Runs the table scan for a SchemaTablesPanel. doInBackground resets the panel's table list,
 * builds a DatabaseExporter on the panel's connection, reads the tables with their row counts and
 * appends one panel row per table through addTableRow. done then reports the outcome on the
 * panel's status bar, if there is one, and redraws the JTable and sets the two buttons' enabled
 * state. The panel's tables, tableCollector and rows fields are the state both methods share with
 * the panel.
 */
package com.lf.commons.g.webservice;

import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.db.export.SequenceInfo;
import com.lf.commons.core.Localizer;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.swing.status.MessageType;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Background task that reads the tables of the panel's database together with their row counts.
 */
class ScanTablesTask extends BackgroundTask {
	/**
	 * When false, the scanning and found-tables messages are skipped; errors are still shown.
	 */
	final boolean showMessages;
	final SchemaTablesPanel owner;
	/**
	 * Written by doInBackground and read by done; volatile so the value stays visible if the two
	 * run on different threads.
	 */
	private volatile Exception failure;
	ScanTablesTask(SchemaTablesPanel owner, int parameter, boolean showMessages) {
		super(parameter);
		this.owner = owner;
		this.showMessages = showMessages;
	}
	/* (non-Javadoc)
	 * @see com.lf.commons.ui.BackgroundTask#doInBackground()
	 */
	@Override
	public Object doInBackground() {
		Connection connection = null;
		Hashtable hashtable = null;
		DatabaseDialect dialect = this.owner.connection.getDialect();
		// Starts empty, so every entry read in the loop below comes from readTableRowCounts.
		this.owner.tables = new Vector(0);
		try {
		if (this.owner.messenger != null) {
		if (this.showMessages) {
		String message = Localizer.getString(SchemaTablesPanel.class, "SCANNING");
		this.owner.messenger.showMessage(message, MessageType.PROGRESS);
		}
		this.owner.messenger.getProgressPanel().getProgressBar().setIndeterminate(true);
		}
		this.owner.tableCollector = new DatabaseExporter(this.owner.connection, dialect.getCatalog(),
				null, 
				dialect.getSchema(), null, null, true, true, true, null);
				// row counts keyed by "schema.table"
				hashtable = this.owner.tableCollector.readTableRowCounts(this.owner.tables);
				final int size = this.owner.tables.size();
				SequenceInfo sequence;
				String key;
				for (int i = 0; i < size; i++) {
		sequence = (SequenceInfo)this.owner.tables.elementAt(i);
		// Must match the key format of the row-count table, for example schema "S" and table "T"
		// give "S.T".
		key = sequence.getSchema() + "." + sequence.getName();
		this.owner.addTableRow(sequence.getName(), ((Integer)hashtable.get(key)).intValue(), sequence.getDefaultSchema(), sequence.getSchema());
		}
		} catch (Exception e) {
				e.printStackTrace();
				// Kept so done can show it; rows appended before the failure stay in the panel.
				this.failure = e;
		} finally {
		if (hashtable != null) {
		hashtable.clear();
		}
		DBUtils.close(connection);
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see com.lf.commons.ui.BackgroundTask#done()
	 */
	@Override
	public void done() {
		if (this.owner.messenger != null) {
		this.owner.messenger.getProgressPanel().getProgressBar().setIndeterminate(false);
		if (this.failure != null) {
		this.owner.messenger.showTimedMessage(this.failure.toString(), MessageType.ERROR,
				10000);
		} else if (this.showMessages) {
		// rows.length counts the rows that addTableRow appended during this scan.
		if (this.owner.rows.length == 0) {
		String message = Localizer.getString(SchemaTablesPanel.class, "NO_TABLES");
		this.owner.messenger.showTimedMessage(message, MessageType.INFO,
				10000);
		} else {
		String message = Localizer.getFormattedString(SchemaTablesPanel.class, "FOUND_TABLES",
				new String[] {"(%count%)"},
				new String[] {String.valueOf(this.owner.rows.length)});
		this.owner.messenger.showTimedMessage(message, MessageType.INFO,
				5000);
		}
		}
		}
		((AbstractTableModel)this.owner.schemaTable.getModel()).fireTableDataChanged();
		this.owner.schemaTable.invalidate();
		this.owner.schemaTable.repaint();
		// Both buttons are enabled only when at least one table row exists.
		this.owner.buttonClear_I18N.setEnabled(this.owner.rows.length >= 1);
		this.owner.buttonClipboard_I18N.setEnabled(this.owner.rows.length >= 1);
	}
}
