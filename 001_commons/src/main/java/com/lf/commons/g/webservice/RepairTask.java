package com.lf.commons.g.webservice;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.db.export.SequenceInfo;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.swing.status.MessageType;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * {@link BackgroundTask} zum Auslesen der aktuellen Sequenzen der Datenbank.
 * Prüft dabei die Sequenzen auf korrekte Werte.
 */
class RepairTask extends BackgroundTask
{
    // Error counting and miscellaneous data.
    private int errorCount = 0;
    // The exception that ended the scan early, or null if the scan completed.
    private Exception failure = null;
    /**
     * When false, the status bar still gets the indeterminate progress bar, but no scanning or
     * result text is shown.
     */
    final boolean showProgress;
    final SequenceRepairPanel owner;


    /**
     * Erzeugt eine neue {@link RepairTask} zum Auslesen der aktuellen Sequenzen
     * der Datenbank.
     * 
     * @param repairPanel
     *      Das Panel, für welches der Task ausgeführt werden soll.
     * @param mode
     *      The operation mode of the task.
     * @param showProgress
     *      True to show the progress in the status bar; false otherwise.
     */
    RepairTask(SequenceRepairPanel repairPanel, int mode, boolean showProgress)
    {
        super(mode);
        this.owner = repairPanel;
        this.showProgress = showProgress;
    }

    @Override
    public Object doInBackground()
    {
        Connection dbConn = null;
        Hashtable maximums = null;

        DatabaseDialect dialect = owner.connection.getDialect();
        // A fresh list is passed to sequenceMaxima, which fills it with SequenceInfo entries; the
        // loop below depends on that.
        owner.sequences = new Vector(0);

        try
        {
            // Show the progress in the status bar.
            if (owner.messenger != null)
            {
                if (showProgress)
                {
                    String message = Localizer.getString(SequenceRepairPanel.class, "SCANNING");
                    owner.messenger.showMessage(message, MessageType.BUSY);
                }

                owner.messenger.getProgressPanel().getProgressBar().setIndeterminate(true);
            }

            // Create an exporter only to fetch table data without creating a file.
            owner.sequenceChecker = new DatabaseExporter(
                owner.connection,
                dialect.getSchemaPattern(),
                null,
                dialect.getTablePattern(),
                null,
                null,
                true,
                true,
                true,
                null);

            // Zunächst die Maxima der Sequenzen isolieren.
            maximums = owner.sequenceChecker.sequenceMaxima(owner.sequences);

            // Jetzt die augenblickliche Sequenzwerte anfordern.
            int count = owner.sequences.size();
            for (int i = 0; i < count; i++)
            {
                SequenceInfo seqInfo = (SequenceInfo)owner.sequences.elementAt(i);

                // Get the current sequence value and the sequence maximum...
                String usedSchema = seqInfo.getUsedSchema();
                String sequence = seqInfo.getSequenceName();
                int currentValue = owner.connection.getCurrentValue(usedSchema, sequence);
                // Maxima are keyed "schema.sequence"; a sequence with no entry makes the cast
                // unbox null and throw, which ends the scan through the catch below and leaves
                // only the rows added so far.
                int maxValue = ((Integer)maximums.get(seqInfo.getUsedSchema() + "." + seqInfo.getSequenceName())).intValue();

                // If we encountered an error, increase the counter.
                if ((maxValue != -1) && (currentValue != -1) && (maxValue > currentValue))
                    errorCount++;

                // Now create a table entry.
                owner.addRow("SEQ_" + sequence,
                    currentValue, seqInfo.getDefaultSchema(), usedSchema, maxValue);
            }
        }

        // Could not retrieve the data, so print the error.
        catch (Exception ex)
        {
            // On failure the rows collected so far are kept, and done() reports the failure and
            // updates the buttons.
            ex.printStackTrace();
            failure = ex;
            return null;
        }

        // Und die Datenbankverbindung wieder zurückschicken.
        finally
        {
            if (maximums != null)
                maximums.clear();
            // dbConn is never assigned in this method, so this always receives null.
            DBUtils.closeConnection(dbConn);
        }

        // Nothing to return, the rows are stored in the panel.
        return null;
    }

    @Override
    public void done()
    {
        // Stop the progress in the status bar.
        if (owner.messenger != null)
        {
            owner.messenger.getProgressPanel().getProgressBar().setIndeterminate(false);

            // Create a message describing the total size and counts of the database analysis.
            if (showProgress)
            {
                // A failed scan takes priority; otherwise an empty result takes priority over the
                // counts, so zero rows shows "no sequences".
                if (failure != null)
                {
                    owner.messenger.showMessage(failure.toString(), MessageType.ERROR);
                }
                else if (owner.rows.length == 0)
                {
                    String message = Localizer.getString(SequenceRepairPanel.class, "NO_SEQUENCES");
                    owner.messenger.showMessage(message, MessageType.INFO, 10000);
                }
                else if (errorCount >= 1)
                {
                    String message = Localizer.getFormattedString(
                            SequenceRepairPanel.class, "FOUND_SEQUENCES_ERROR",
                            new String[] { "(%count%)", "(%errors%)" },
                            new String[] { String.valueOf(owner.rows.length), String.valueOf(errorCount) });

                    // The error message has no timeout, unlike the info messages, so it stays
                    // visible until it is replaced.
                    owner.messenger.showMessage(message, MessageType.ERROR);
                }
                else
                {
                    String message = Localizer.getFormattedString(
                            SequenceRepairPanel.class, "FOUND_SEQUENCES_OK",
                            new String[] { "(%count%)" },
                            new String[] { String.valueOf(owner.rows.length) });

                    owner.messenger.showMessage(message, MessageType.INFO, 5000);
                }
            }
        }

        // Now force the table to update itself.
        ((AbstractTableModel)owner.table.getModel()).fireTableDataChanged();
        owner.table.invalidate();
        owner.table.repaint();

        // Enable the buttons if there is something to show.
        owner.buttonRepair_I18N.setEnabled(errorCount >= 1);
        owner.buttonClipboard_I18N.setEnabled(owner.rows.length >= 1);
    }
}
