/*
 * Runs the table maintenance panel against a test database, checking the table list it scans and
 * then the job that empties those tables. The test fills three tables, one of which references
 * another, and waits for the panel's background scan to list them with row counts. It then runs
 * ClearTablesTask to completion and counts the rows left. The program's database connection must
 * still be open afterwards.
 */
package com.lf.commons.g.webservice;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.BackupJobsTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Database > Tables...: the tables listed with their row counts, then their contents deleted. */
public class SchemaTablesJobsTest {

    @Test
    void listsTablesWithRowCountsAndDeletesTheirContents(@TempDir File dir) throws Exception {
        // The helper returns a database in the temporary folder that already has BATTERY and
        // MEASUREMENT tables, since rows go into them without creating them here.
        AbstractDatabase db = BackupJobsTest.database(dir);
        try (Connection con = db.openConnection(); Statement st = con.createStatement()) {
            // ALARM references MEASUREMENT, so it is emptied before it, whatever their names
            st.execute("create table ALARM (ALID int primary key, MEID int references MEASUREMENT(MEID))");
            st.execute("insert into BATTERY (BAID, NAME) values (1, 'AA'), (2, 'AAA')");
            st.execute("insert into MEASUREMENT (MEID, BAID) values (10, 1)");
            st.execute("insert into ALARM values (20, 10)");
        }
        // This entry of schema APP with pattern SEQ_.* is added to the dialect's table list before
        // the panel is given the connection.
        db.getDialect().getTables().add(new String[] {"APP", null, "SEQ_.*"});
        SchemaTablesPanel panel = new SchemaTablesPanel();
        panel.setConnection(db);
        // The panel fills rows in the background, so the test polls every 50 ms for up to 200
        // rounds, about 10 seconds, until three rows are there.
        for (int i = 0; i < 200 && panel.rows.length < 3; i++) Thread.sleep(50);
        // Column 1 holds the table name and column 4 its row count; the expected order is BATTERY
        // 2, MEASUREMENT 1, ALARM 1.
        assertEquals("BATTERY 2, MEASUREMENT 1, ALARM 1",
                panel.rows[0][1] + " " + panel.rows[0][4] + ", " + panel.rows[1][1] + " " + panel.rows[1][4] + ", " + panel.rows[2][1] + " " + panel.rows[2][4]);
        SchemaTablesPanel.ClearTablesTask clear = new SchemaTablesPanel.ClearTablesTask(panel, 1);
        // execute starts the job and waitFor blocks until it is done, so the counts below see its
        // result.
        clear.execute();
        clear.waitFor();
        assertTrue(db.isConnected(), "the program's connection stays open for the next scan");
        try (Connection con = db.openConnection(); Statement st = con.createStatement()) {
            // SYSIBM.SYSDUMMY1 is a one-row table, so the query returns the sum of the three row
            // counts, which must be 0.
            ResultSet rs = st.executeQuery("select (select count(*) from BATTERY) + (select count(*) from MEASUREMENT) + (select count(*) from ALARM) from SYSIBM.SYSDUMMY1");
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }
}
