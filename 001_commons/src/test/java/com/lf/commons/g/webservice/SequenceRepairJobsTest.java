/*
 * Runs the sequence repair panel against a test database in which a sequence lags behind its
 * table's highest id. The panel lists the sequence with its current value and the table's maximum
 * after a background scan. SequenceRepairTask then sets the sequence to that maximum.
 */
package com.lf.commons.g.webservice;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.BackupJobsTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Database > Repair Sequences...: a sequence below its table's highest id is found and set to it. */
public class SequenceRepairJobsTest {

    @Test
    void repairsASequenceBelowItsTablesMaximum(@TempDir File dir) throws Exception {
        AbstractDatabase db = BackupJobsTest.database(dir);
        try (Connection con = db.openConnection(); Statement st = con.createStatement()) {
            // The highest id is 7, so a sequence started at 2 is behind it.
            st.execute("insert into BATTERY (BAID, NAME) values (1, 'AA'), (7, 'AAA')");
        }
        assertTrue(db.createSequence("APP", "BATTERY", 2));
        db.getDialect().getTables().add(new String[] {"APP", null, "SEQ_.*"});
        SequenceRepairPanel panel = new SequenceRepairPanel();
        panel.setConnection(db);
        // The scan runs in the background, so the test polls every 50 ms for up to about 10
        // seconds for the first row.
        for (int i = 0; i < 200 && panel.rows.length < 1; i++) Thread.sleep(50);
        // Column 1 is the sequence name, column 4 its current value and column 5 the table's
        // maximum: SEQ_BATTERY, 2 and 7.
        assertEquals("SEQ_BATTERY 2 7", panel.rows[0][1] + " " + panel.rows[0][4] + " " + panel.rows[0][5]);
        SequenceRepairPanel.SequenceRepairTask repair = new SequenceRepairPanel.SequenceRepairTask(panel, 1);
        repair.execute();
        repair.waitFor();
        // After the repair the sequence value equals the table's highest id of 7.
        assertEquals(7, db.getSequenceValue("APP", "BATTERY"));
    }
}
