/*
 * Builds embedded Derby databases with a two-table schema, fills one, exports it into a zip
 * through DatabaseExporter and restores that zip into a second, empty database. The restore runs
 * once through ImportBackupTask and once through the BackupTask schema update, which loads the zip
 * as a class-path resource. rows renders a database's contents as one text, so source and target
 * compare in a single assertEquals. database and backup are public because the restore dialog's
 * test builds its fixtures with them.
 */
package com.lf.commons.db;

import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.printing2.ImportBackupTask;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.util.DeployConfig;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Backup and restore of an embedded Derby database (Database > Backup... and Restore...). */
public class BackupJobsTest {

    /**
     * database splits this text on ';', so no statement may contain a semicolon; MEASUREMENT
     * references BATTERY, so a restore must insert batteries before measurements.
     */
    static final String SCHEMA_SQL = "create table BATTERY (BAID int primary key, NAME varchar(40), BOUGHT date, PHOTO blob);"
            + "create table MEASUREMENT (MEID int primary key, BAID int references BATTERY(BAID), VOLTS decimal(6,3), NOTE varchar(40))";

    public static AbstractDatabase database(File dir) throws Exception {
        AbstractDatabase db = DerbyJobsTest.connector(new DefaultDialect(), dir);
        try (Connection con = db.openConnection(); Statement st = con.createStatement()) {
            for (String sql : SCHEMA_SQL.split(";")) st.execute(sql);
        }
        // connect2 must return 0 before the database is handed out.
        assertEquals(0, db.connect2(db.getUrl()));
        return db;
    }

    /** The exporter of the schema's tables, the sequences' and the schema update's own tables aside (as the program has it). */
    public static DatabaseExporter exporter(AbstractDatabase db, String schema, TaskMonitor monitor) {
        Vector schemas = new Vector();
        // Each triple names a schema, a null, and a case-insensitive pattern of tables to leave
        // out; a table such as SYSSCHEMAPROPS matches it.
        schemas.add(new String[] {schema, null, "(?i)(SEQ_|SYS).*"});
        DeployConfig app = new DeployConfig("BattMan", "1.0");
        app.setHomepage(DeployConfig.class.getResource("/"));
        // 1.0.0 is the schema version written into the backup; the restore dialog's test stores
        // the same value in its target for a passing schema check and 1.1.0 for a failing one.
        app.setSchemaVersion("1.0.0");
        return new DatabaseExporter(db, schemas, null, new String[] {schema}, app, null, true, true, true, monitor);
    }

    static String rows(AbstractDatabase db) throws Exception {
        StringBuilder text = new StringBuilder();
        try (Connection con = db.openConnection(); Statement st = con.createStatement()) {
            // BATTERY is read with its columns named and both queries are ordered by key, so the
            // text does not depend on row order in storage.
            for (String sql : new String[] {"select BAID, NAME, BOUGHT, PHOTO from BATTERY order by 1", "select * from MEASUREMENT order by 1"}) {
                ResultSet rs = st.executeQuery(sql);
                while (rs.next()) {
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        // A blob is rendered as its first three bytes, enough for the three-byte
                        // photo inserted by backup; a null blob is not a Blob and is appended as
                        // null.
                        text.append(value instanceof java.sql.Blob ? new String(((java.sql.Blob) value).getBytes(1, 3)) : value).append('|');
                    }
                    text.append('\n');
                }
            }
        }
        return text.toString();
    }

    /** A database with rows (and a sequence), exported into dir/backup.zip. */
    public static AbstractDatabase backup(File dir) throws Exception {
        AbstractDatabase source = database(new File(dir, "a"));
        try (Connection con = source.openConnection(); Statement st = con.createStatement()) {
            // measurements first in the table list's order: the export puts batteries before them
            st.execute("insert into BATTERY values (1, 'AA ''Eneloop''', '2024-05-01', cast(X'414243' as blob)), (2, null, null, null)");
            // The note with markup characters and the empty note next to a null volt value check
            // that the XML export escapes text and keeps empty apart from null.
            st.execute("insert into MEASUREMENT values (10, 1, 1.234, 'full <charge> & more'), (11, 2, null, '')");
        }
        // The sequence starts at 0 and is advanced twice, which is why the restored target's
        // current value must be at least 2.
        assertTrue(source.createSequence("APP", "BATTERY", 0));
        source.nextSequenceValue("APP", "BATTERY");
        source.nextSequenceValue("APP", "BATTERY");
        File zip = new File(dir, "backup.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip holds a single entry; the restore side takes the first entry with
            // getNextEntry, whatever its name.
            out.putNextEntry(new ZipEntry("backup.xml"));
            exporter(source, "APP", null).exportTo(out, DatabaseExporter.defaultProperties());
        }
        return source;
    }

    @Test
    void aDatabaseExportedToZipIsRestoredIntoAnEmptyOneWithEqualRows(@TempDir File dir) throws Exception {
        AbstractDatabase source = backup(dir);
        File zip = new File(dir, "backup.zip");

        AbstractDatabase target = database(new File(dir, "b"));
        DatabaseExporter reader = exporter(target, "APP", null);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        in.getNextEntry();
        Properties props = new Properties();
        props.setProperty("PARAM_ENCODING", "UTF-8");
        reader.importFrom(in, props);
        assertEquals("BattMan", reader.applicationElement().getChildText("name"));
        // The license element is only fetched, so the test requires that the call does not throw.
        reader.licenseElement();
        assertEquals("Apache Derby", reader.databaseElement().getChild("product").getChildText("name"));
        Element tabledata = reader.tabledataElement();
        // 4 is the two batteries plus the two measurements inserted by backup.
        assertEquals("4", tabledata.getAttributeValue("rows"));
        // The task runs on its own thread once started, so the test waits for its end before
        // reading outcome and rows.
        TaskMonitor task = ImportBackupTask.create(null, null, null, zip.getPath(), target, reader, tabledata, false);
        task.start();
        DerbyJobsTest.awaitEnd(task);
        // The task's message is the assertion text, so a failed restore shows its reason.
        assertEquals(TaskMonitor.STATE_DONE, task.getOutcome(), task.getMessage());
        assertEquals(rows(source), rows(target));
        assertTrue(target.currentSequenceValue("APP", "BATTERY") >= 2);
    }

    @Test
    void aBackupOnTheClassPathIsRestoredAsAnUpdateTask(@TempDir File dir) throws Exception {
        AbstractDatabase source = backup(dir);
        // The zip is copied into the test class-path root so that the resource path
        // "/backup-task-test.zip" resolves; REPLACE_EXISTING lets a rerun overwrite the copy of an
        // earlier run.
        File resource = new File(new File(BackupJobsTest.class.getResource("/").toURI()), "backup-task-test.zip");
        java.nio.file.Files.copy(new File(dir, "backup.zip").toPath(), resource.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        AbstractDatabase target = database(new File(dir, "b"));
        // The target's dialect also leaves out tables matching SEQ_.*, the pattern the restore
        // uses here.
        target.getDialect().getTables().add(new String[] {"APP", null, "SEQ_.*"});
        Properties props = new Properties();
        props.setProperty(com.lf.commons.db.update.BackupTask.PARAM_LOCATOR, BackupJobsTest.class.getName());
        props.setProperty(com.lf.commons.db.update.BackupTask.PARAM_RESOURCE, "/backup-task-test.zip");
        try (Connection con = target.openConnection()) {
            // execute must report success before the rows are compared.
            assertTrue(new com.lf.commons.db.update.BackupTask().execute(target, con, props));
        }
        assertEquals(rows(source), rows(target));
    }
}
