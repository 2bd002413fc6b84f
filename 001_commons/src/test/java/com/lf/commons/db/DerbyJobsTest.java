/*
 * Tests the database layer against embedded Derby in a JUnit temporary folder, building
 * connections the way the program does. unconnected puts a Derby configuration in a
 * ConnectionDescriptor, registers it in the dialect and lets the dialect make the connector.
 * connector then also creates the database through DerbyDatabaseAdmin, so that most tests only
 * have to connect. Each test connects with connect2, where 0 means success, does its work on
 * db.getConnection() and disconnects. The tests cover the creation task, binding form fields to a
 * row, sequence emulation with the change log, the queued dataset logger and the connection pool
 * with the static connection registry that DatabaseDialect keeps.
 */
package com.lf.commons.db;

import com.lf.commons.codec.Configuration;
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.db.derby.DerbyDatabaseAdmin;
import com.lf.commons.db.derby.DerbyDatabaseCreator;
import com.lf.commons.db.derby.DerbySequenceSupport;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.ui.search.SearchField;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.util.PoolRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * An embedded Derby database, created and connected the way the program does it: a connection
 * registered in the {@link DefaultDialect}, its connector made by DBUtils.createConnector.
 */
class DerbyJobsTest {

    /** A connection of the dialect to an embedded Derby database in the folder (created on first use). */
    static AbstractDatabase connector(DatabaseDialect dialect, File dir) {
        // unconnected runs first so that the descriptor is already registered in the dialect when
        // the admin creates the database files; if create returns false, the test fails here
        // instead of at a later connect.
        AbstractDatabase db = unconnected(dialect, dir);
        DerbyDatabaseAdmin admin = new DerbyDatabaseAdmin();
        admin.setDatabase(db);
        assertTrue(admin.create());
        return db;
    }

    /** The connector of a new connection of the dialect to an embedded Derby database in the folder. */
    static AbstractDatabase unconnected(DatabaseDialect dialect, File dir) {
        // The database lives in the subfolder battman of the test folder, with user app, an empty
        // password and the create flag set, so each test starts from an empty database of its own.
        Configuration config = new Configuration();
        config.putEntry("PARAM_DB_NAME", new File(dir, "battman").getPath());
        config.putEntry("PARAM_DB_USER", "app");
        config.putEntry("PARAM_DB_USER_PWD", "");
        config.putEntry("PARAM_DB_CREATE", "true");
        // newConnectionId gives each call a fresh id, so calling this twice with one dialect
        // registers two separate descriptors.
        ConnectionDescriptor descriptor = new ConnectionDescriptor(dialect.newConnectionId(), config, dialect);
        descriptor.setName("Test");
        // The type is the SequenceSql class name; the third test finds the connection again
        // through getConnectionsOfType with that same name.
        descriptor.setType(SequenceSql.class.getName());
        // Registering under the descriptor's id lets getAvailableConnector hand back this very
        // connector, which the third test checks with assertSame.
        dialect.addConnection(descriptor.getId(null), descriptor);
        return dialect.createConnector(descriptor, false);
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, and returns quietly on timeout, so callers
     * must assert the task's status afterwards.
     */
    static void awaitEnd(TaskMonitor task) throws InterruptedException {
        for (int i = 0; i < 200 && !task.isTerminated(); i++) Thread.sleep(50);
    }

    @Test
    void aNewDatabaseIsCreatedAsATaskAdministeredAndGivesSequenceValues(@TempDir File dir) throws Exception {
        // unconnected is used instead of connector because the creation task is the subject here
        // and must find no database yet.
        AbstractDatabase db = unconnected(new DefaultDialect(), dir);
        DerbyDatabaseAdmin admin = new DerbyDatabaseAdmin();
        admin.setDatabase(db);
        TaskMonitor create = DerbyDatabaseCreator.createTask(null, null, admin, true);
        create.start();
        awaitEnd(create);
        // The task's message is the failure text, so a failed creation reports why.
        assertEquals(TaskMonitor.STATE_DONE, create.getStatus(), create.getMessage());
        // service.properties is the file Derby writes into every database folder it creates, so
        // its presence proves the database exists on disk.
        assertTrue(new File(dir, "battman/service.properties").exists());
        // A second creation task on the same folder ends in STATE_WARNING, not STATE_DONE: an
        // existing database is left as it is.
        TaskMonitor again = DerbyDatabaseCreator.createTask(null, null, admin, true);
        again.start();
        awaitEnd(again);
        assertEquals(TaskMonitor.STATE_WARNING, again.getStatus(), "an existing database is not created again");

        assertTrue(admin.checkpoint());
        assertTrue(admin.createUser("bob", "secret"));
        assertEquals(0, db.connect2(db.getUrl()));
        // Derby keeps built-in users as database properties named derby.user plus the user name,
        // so the new user shows up as that property.
        assertNotNull(DBUtils.getDatabaseProperty(db.getConnection(), "derby.user.bob"));
        // The sequence is created as BATTERY with start 0 but read back as SEQ_BATTERY in schema
        // APP. The stored name therefore carries the SEQ_ prefix, and the first value handed out
        // is 1.
        assertTrue(db.createSequence(null, "BATTERY", 0));
        String name = new File(dir, "battman").getPath();
        assertEquals(1, DerbySequenceSupport.nextValue(db, name, "app", null, "APP", "SEQ_BATTERY"));
        assertEquals(2, DerbySequenceSupport.nextValue(db, name, "app", null, "APP", "SEQ_BATTERY"));
        // The connection is closed before shutdown so that the shutdown does not run while a
        // session of this test still holds the database.
        db.disconnect();
        assertTrue(admin.shutdown());
    }

    @Test
    void aRowIsLoadedIntoTheFormsFieldsAndSavedBack(@TempDir File dir) throws Exception {
        AbstractDatabase db = connector(new DefaultDialect(), dir);
        assertEquals(0, db.connect2(db.getUrl()));
        Connection con = db.getConnection();
        // Five columns, of which four have a form field below; ID has none.
        DBUtils.executeUpdate2(con, "create table BATTERY (ID int primary key, NAME varchar(40), ACTIVE char(1), KIND varchar(10), MAKER_NAME varchar(40))");
        DBUtils.executeUpdate2(con, "insert into BATTERY values (1, 'AA cell', 'Y', 'NIMH', 'Varta')");
        // Each component is named by a type prefix and the column name (textField_, checkBox_,
        // comboBox_, search_). The binding finds its components by these names, so renaming one
        // would unbind its column.
        JTextField name = new JTextField();
        name.setName("textField_NAME");
        JCheckBox active = new JCheckBox();
        active.setName("checkBox_ACTIVE");
        JComboBox<ComboItem> kind = new JComboBox<>(new ComboItem[] { new ComboItem("NIMH", "NiMH"), new ComboItem("LIION", "Li-Ion") });
        kind.setName("comboBox_KIND");
        // Nothing is selected at first, so the selection checked later can only have come from
        // load.
        kind.setSelectedIndex(-1);
        SearchField maker = new SearchField();
        maker.setName("search_MAKER_NAME");
        JPanel form = new JPanel();
        for (JComponent field : new JComponent[] { name, active, kind, maker }) form.add(field);

        // An updatable result set over a select for update is needed because save writes the field
        // values into the current row and updateRow then stores it.
        Statement st = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        ResultSet rs = st.executeQuery("select ID, NAME, ACTIVE, KIND, MAKER_NAME from BATTERY for update");
        assertTrue(rs.next());
        ResultSetBinding binding = new ResultSetBinding("battery");
        // bind returns one binding for each of the four named components; the ID column has none
        // and is not counted.
        assertEquals(4, binding.bind(db, rs, form).size());
        assertTrue(binding.load(rs));
        // The row is loaded once directly and once through loadOnEdt on the event thread; both
        // must report success.
        assertTrue(onEdt(() -> binding.loadOnEdt(rs)));
        // The stored Y shows as a ticked box, and the combo box selects the item whose value, not
        // its label, equals NIMH.
        assertEquals(List.of("AA cell", true, "NIMH", "Varta"), List.of(name.getText(), active.isSelected(), ((ComboItem) kind.getSelectedItem()).getValue(), maker.getText()));

        // The edits run on the event thread through invokeAndWait, so they are finished before
        // save reads the fields.
        SwingUtilities.invokeAndWait(() -> {
            name.setText("AA cell 2500");
            active.setSelected(false);
            kind.setSelectedIndex(1);
            maker.setText("Eneloop");
        });
        // An unticked box is saved as N and the second combo item as its value LIION; the fresh
        // query below proves that updateRow stored them.
        assertTrue(binding.save(rs));
        db.updateRow(rs);
        // The updatable statement is closed before the table is queried again on the same
        // connection.
        st.close();
        ResultSet saved = DBUtils.executeQuery2(con, "select NAME, ACTIVE, KIND, MAKER_NAME from BATTERY");
        assertTrue(saved.next());
        assertEquals(List.of("AA cell 2500", "N", "LIION", "Eneloop"), List.of(saved.getString(1), saved.getString(2), saved.getString(3), saved.getString(4)));
        DBUtils.closeResultSetAndStatement(saved);
        db.disconnect();
    }

    @Test
    void embeddedDerbyConnectsEmulatesASequenceAndWritesTheChangeLog(@TempDir File dir) throws Exception {
        DatabaseDialect dialect = new DefaultDialect();
        AbstractDatabase db = connector(dialect, dir);
        assertEquals(0, db.connect2(db.getUrl()));
        assertTrue(db.isConnected());
        // The dialect hands out the same connector object for the registered connection, not a new
        // one.
        assertSame(db, dialect.getAvailableConnector(dialect.getConnectionsOfType(SequenceSql.class.getName())[0].getId(null)));

        // With start 0 the emulated sequence gives 1 and then 2; currentSequenceValue returns the
        // last value handed out without advancing it.
        assertTrue(db.createSequence(null, "SYSCHANGELOG", 0));
        assertTrue(db.sequenceExists("APP", "SYSCHANGELOG"));
        assertEquals(1, db.nextSequenceValue(null, "SYSCHANGELOG"));
        assertEquals(2, db.nextSequenceValue(null, "SYSCHANGELOG"));
        assertEquals(2, db.currentSequenceValue(null, "SYSCHANGELOG"));

        Connection con = db.getConnection();
        DBUtils.setDatabaseProperty(con, "battman.schema.version", "3");
        assertEquals("3", DBUtils.getDatabaseProperty(con, "battman.schema.version"));
        // The table's columns all start with CL_, the prefix passed to logInsert below.
        DBUtils.executeUpdate2(con, "create table SYSCHANGELOG (CL_ID int, CL_TYPE char(1), CL_TABLE varchar(40), CL_ROWID int,"
                + " CL_AFTER varchar(2000), CL_CREATED timestamp, CL_CRUSER varchar(400), CL_ROWSTATE char(1))");
        ColumnAccessor row = new ColumnAccessor();
        row.setColumnValue("NAME", "AA cell");
        row.setColumnValue("CHARGE", new byte[] { 1, 2, 3 });
        row.setColumnValue("SECRET", "pw".toCharArray());
        // The log row gets CL_ID 3 because the SYSCHANGELOG sequence above has already handed out
        // 1 and 2; 7 is the logged row's id and arrives in CL_ROWID.
        assertTrue(ChangeLogWriter.logInsert(db, "BATTERY", row, 7, "CL_"));

        ResultSet rs = DBUtils.executeQuery2(con, "select CL_ID, CL_TYPE, CL_TABLE, CL_ROWID, CL_AFTER from SYSCHANGELOG");
        assertTrue(rs.next());
        assertEquals(3, rs.getInt(1));
        assertEquals("I", rs.getString(2));
        assertEquals("BATTERY", rs.getString(3));
        assertEquals(7, rs.getInt(4));
        // binary and character data are logged as their SHA-1 digests, not their contents
        assertEquals(java.util.Set.of("NAME=AA cell", "CHARGE=[SHA1=7037807198c22a7d2b0807371d763779a84fdfcf]", "SECRET=[SHA1=1a91d62f7ca67399625a4368a6ab5d4a3baa6073]"),
                java.util.Set.of(rs.getString(5).split(", ")));
        // CL_AFTER is split on comma and space and compared as a set, so the order of the logged
        // columns is not part of the check.
        DBUtils.closeResultSetAndStatement(rs);

        db.disconnect();
        assertFalse(db.isConnected());
    }

    @Test
    void theDatasetLoggerInsertsTheQueuedDatasetsUntilItsLastUserLeaves(@TempDir File dir) throws Exception {
        DatabaseDialect dialect = new DefaultDialect();
        // The failsafe directory is set before the connector is made, inside the test's own
        // folder.
        dialect.setFailsafeDirectory(dir);
        AbstractDatabase db = connector(dialect, dir);
        assertEquals(0, db.connect2(db.getUrl()));
        DBUtils.executeUpdate2(db.getConnection(), "create table MEASUREMENT (CELL varchar(20), VOLTAGE decimal(6,3))");
        // The queue user's callback is polled from this thread, so the list that collects the
        // logged table names must be safe for concurrent use.
        List<String> logged = new CopyOnWriteArrayList<>();

        dialect.registerQueue(db);
        // The user is added before anything is queued, and its callback records each logged table.
        dialect.addQueueUser("test", db, (database, table, after, rowId) -> logged.add(table));
        for (String cell : new String[] { "A1", "A2" }) {
            ColumnAccessor dataset = new ColumnAccessor();
            dataset.setConnector(db);
            dataset.setCatalog("MEASUREMENT");
            // The schema is a query that returns no rows, so it describes the table's columns
            // without reading any data.
            dataset.setSchema("select * from MEASUREMENT where 1=0");
            dataset.setColumnValue("CELL", cell);
            dataset.setColumnValue("VOLTAGE", new BigDecimal("1.250"));
            assertTrue(dialect.queueDatasetLast(db, dataset));
        }
        // Both datasets are queued before the user leaves, and the wait below shows they are still
        // inserted afterwards.
        dialect.removeQueueUser("test", db);

        // Waits up to 200 times 50 ms for both inserts to be reported, then checks them whatever
        // the count.
        for (int i = 0; i < 200 && logged.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("MEASUREMENT", "MEASUREMENT"), logged);
        ResultSet rs = DBUtils.executeQuery2(db.getConnection(), "select CELL, VOLTAGE from MEASUREMENT order by CELL");
        assertTrue(rs.next());
        assertEquals("A1", rs.getString(1));
        // A decimal(6,3) column keeps the scale 3, so the value read back equals 1.250 under
        // BigDecimal.equals, which compares the scale as well.
        assertEquals(new BigDecimal("1.250"), rs.getBigDecimal(2));
        assertTrue(rs.next());
        assertEquals("A2", rs.getString(1));
        DBUtils.closeResultSetAndStatement(rs);
        db.disconnect();
    }

    @Test
    void thePoolReusesReleasedConnectionsAndTheRegistryTracksThem(@TempDir File dir) throws Exception {
        AbstractDatabase db = connector(new DefaultDialect(), dir);
        ConnectionPool pool = db.getConnectionPool();
        String url = db.getUrl();

        // Two connections borrowed at once must be distinct objects.
        Connection first = pool.getConnection(url);
        Connection second = pool.getConnection(url);
        assertNotSame(first, second);
        // The static registry holds an entry for every open connection; while a connection is
        // borrowed, its entry is marked as registered in the pool.
        ConnectionDef def = DatabaseDialect.findSqlConnectionEntry(first);
        assertTrue(DatabaseDialect.getSqlConnectionEntries().contains(def));
        assertEquals(Boolean.TRUE, def.getPoolRegistered());

        // After release the entry's flag is FALSE, and the next request for the same URL gets the
        // same connection object back; the pool still counts both.
        assertTrue(pool.release(first, url));
        assertEquals(Boolean.FALSE, def.getPoolRegistered());
        assertSame(first, pool.getConnection(url));
        assertEquals(2, pool.getPoolSize());

        // recently used connections stay; idle ones that are not borrowed are closed and forgotten
        pool.release(second, url);
        // releaseUnused keeps both connections because they were just used, while removeIdle
        // closes the idle second one. The first stays because it was borrowed again and never
        // released. The closed connection's registry entry is gone.
        PoolRegistry.releaseUnused();
        assertEquals(2, pool.getPoolSize());
        pool.removeIdle();
        assertEquals(1, pool.getPoolSize());
        assertTrue(second.isClosed());
        assertNull(DatabaseDialect.findSqlConnectionEntry(second));

        // Closing a connection directly also removes its entry from the registry.
        DBUtils.closeConnection(first);
        assertFalse(DatabaseDialect.getSqlConnectionEntries().contains(def));
    }
}
