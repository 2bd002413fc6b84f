/*
 * Tests the server connectors: MariaDB, PostgreSQL and the MySQL connector against local servers,
 * the Derby client against a Derby network server started on a free port, and Oracle and SQL
 * Server only as far as building and masking their URLs. connector makes a new DefaultDialect on
 * each call, copies the settings into a Configuration and lets DBUtils.createConnector build the
 * connector. connectQueryAndSequence runs one round of connecting, querying and sequence work.
 * tablesSequencesAndBackup builds a small schema, reads it back through DatabaseExporter and
 * returns a text that both PostgreSQL and MariaDB must match exactly as
 * TABLES_SEQUENCES_AND_BACKUP.
 */
package com.lf.commons.db;

import com.lf.commons.codec.Configuration;
import com.lf.commons.db.derby.DerbyDatabase;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.db.mariadb.MariaDbDialect;
import com.lf.commons.db.mysql.MySqlDriver;
import com.lf.commons.db.oracle.OracleDatabase;
import com.lf.commons.db.postgresql.PostgreSqlDatabase;
import com.lf.commons.db.sqlserver.SqlServerDatabase;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The connectors of the database servers: MariaDB and PostgreSQL on localhost (user and database
 * "battman", as .ci/run sets them up); Oracle and SQL Server, which can't run here, as far as they
 * go without a server.
 */
class ServerDatabasesTest {

    /** A connector made by the dialect for a connection of the connector class with the settings. */
    static AbstractDatabase connector(Class<?> type, Properties settings) {
        // A new dialect on each call means no connection is shared between tests; unlike the Derby
        // tests, the descriptor is not added to the dialect.
        DatabaseDialect dialect = new DefaultDialect();
        Configuration config = new Configuration();
        // Each key and value is cast to String, so a setting of another type fails here with a
        // ClassCastException.
        settings.forEach((key, value) -> config.putEntry((String) key, (String) value));
        ConnectionDescriptor descriptor = new ConnectionDescriptor(dialect.newConnectionId(), config, dialect);
        descriptor.setType(type.getName());
        return DBUtils.createConnector(descriptor, dialect);
    }

    /** Connects, queries and runs the connector's sequence from creation to drop, leaving no connection open. */
    static void connectQueryAndSequence(AbstractDatabase db) throws Exception {
        // The registry is copied before connecting, so the difference taken after disconnect
        // counts only connections opened by this run.
        List<?> registered = new ArrayList<Object>(DatabaseDialect.getSqlConnectionEntries());
        assertEquals(0, db.connect2(db.getUrl()));
        // The second column is NULL, so readStreamAt on column 2 must give null and not an empty
        // stream.
        ResultSet rs = DBUtils.executeQuery2(db.getConnection(), "select 40 + 2, null");
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
        assertNull(db.readStreamAt(2, rs), "a NULL column gives no stream");
        DBUtils.closeResultSetAndStatement(rs);

        // This first drop is not asserted, so a sequence left over from an earlier failed run is
        // removed, and a missing one does no harm.
        db.dropSequence(null, "TESTSEQ");
        assertTrue(db.createSequence(null, "TESTSEQ", 0));
        assertEquals(1, db.nextSequenceValue(null, "TESTSEQ"));
        assertEquals(2, db.nextSequenceValue(null, "TESTSEQ"));
        assertEquals(2, db.currentSequenceValue(null, "TESTSEQ"));
        assertTrue(db.dropSequence(null, "TESTSEQ"));
        db.disconnect();
        // the sequence work leaves no connection open
        List<?> opened = new ArrayList<Object>(DatabaseDialect.getSqlConnectionEntries());
        // Whatever stays in the copy after removing the earlier entries was opened here and is
        // still open; the list must be empty.
        opened.removeAll(registered);
        assertEquals(List.of(), opened);
    }

    /**
     * Tables created with unquoted names (MEASUREMENT references BATTERY, ALARM references
     * MEASUREMENT) and a sequence below BATTERY's highest id, read as the program reads the schema
     * that its connection works in: the row counts of Database > Tables... and of the restore
     * check, the sequences of Repair Sequences... and the backup (its table data and columns).
     */
    static String tablesSequencesAndBackup(AbstractDatabase db) throws Exception {
        assertEquals(0, db.connect2(db.getUrl()));
        Connection con = db.getConnection();
        try (Statement st = con.createStatement()) {
            // drop if exists makes the run repeatable on a server that keeps tables between runs.
            st.execute("drop table if exists ALARM, MEASUREMENT, BATTERY");
            st.execute("create table BATTERY (BAID int primary key, NAME varchar(40))");
            st.execute("create table MEASUREMENT (MEID int primary key, BAID int references BATTERY(BAID), VOLTS decimal(6,3))");
            st.execute("create table ALARM (ALID int primary key, MEID int references MEASUREMENT(MEID))");
            // The inserts give BATTERY 2 rows, MEASUREMENT 1 and ALARM 1, together the 4 rows in
            // the expected tabledata line; the highest BAID is 7.
            st.execute("insert into BATTERY values (1, 'AA'), (7, 'AAA')");
            st.execute("insert into MEASUREMENT values (10, 7, 1.2)");
            st.execute("insert into ALARM values (20, 10)");
        }
        db.dropSequence(null, "BATTERY");
        // The sequence starts at 2, below BATTERY's highest id 7, so the backup records its
        // nextval as 3, while sequenceMaxima reports 7 for the table.
        assertTrue(db.createSequence(null, "BATTERY", 2));
        // Where the connection names its schema, that schema is exported; where it names none, its
        // catalog is used instead.
        DatabaseExporter exporter = BackupJobsTest.exporter(db, con.getSchema() != null ? con.getSchema() : con.getCatalog(), null);
        Map<String, Object> found = new TreeMap<>();
        // Qualifiers are cut off up to the last dot and names are upper-cased, so names such as
        // public.battery compare as BATTERY. The TreeMap sorts the keys, which puts ALARM first in
        // the expected text.
        exporter.tableRowCounts(null).forEach((table, rows) -> found.put(table.toString().replaceAll(".*\\.", "").toUpperCase(), rows));
        exporter.sequenceMaxima(null).forEach((table, max) -> found.put("SEQ_" + table.toString().replaceAll(".*\\.", "").toUpperCase(), max));
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        exporter.exportTo(backup, DatabaseExporter.defaultProperties());
        // Only the tabledata header, table and column names and the sequence attribute are
        // matched; the rest of the backup, such as the row values, is not part of the comparison.
        Matcher tables = Pattern.compile("<tabledata[^>]*>|<table name=\"\\w+\"|<column name=\"\\w+\"|sequence=\"true\" nextval=\"\\d+\"").matcher(backup.toString("UTF-8"));
        StringBuilder text = new StringBuilder(found.toString());
        while (tables.find()) text.append(' ').append(tables.group());
        // the sequence repaired to its table's highest id hands out the id after it
        assertTrue(db.resetSequence(null, "BATTERY", 7));
        // After reset to 7, the next value is 8.
        assertEquals(8, db.nextSequenceValue(null, "BATTERY"));
        try (Statement st = con.createStatement()) {
            // The referencing tables are dropped before BATTERY, so the foreign keys don't block
            // the drop.
            st.execute("drop table ALARM, MEASUREMENT, BATTERY");
        }
        db.dropSequence(null, "BATTERY");
        db.disconnect();
        return text.toString();
    }

    /**
     * In the expected backup each table comes after the one it references: BATTERY, then
     * MEASUREMENT, then ALARM.
     */
    static final String TABLES_SEQUENCES_AND_BACKUP = "{ALARM=1, BATTERY=2, MEASUREMENT=1, SEQ_BATTERY=7} <tabledata tables=\"3\" rows=\"4\">"
            + " <table name=\"BATTERY\" sequence=\"true\" nextval=\"3\" <column name=\"BAID\" <column name=\"NAME\""
            + " <table name=\"MEASUREMENT\" <column name=\"MEID\" <column name=\"BAID\" <column name=\"VOLTS\""
            + " <table name=\"ALARM\" <column name=\"ALID\" <column name=\"MEID\"";

    @Test
    void postgreSqlListsRepairsAndBacksUpTheTablesOfItsSchema() throws Exception {
        assertEquals(TABLES_SEQUENCES_AND_BACKUP,
                tablesSequencesAndBackup(connector(PostgreSqlDatabase.class, PostgreSqlDatabase.createProperties("localhost", 5432, "battman", "", "battman", "battman"))));
    }

    @Test
    void mariaDbConnectsQueriesAndEmulatesASequence() throws Exception {
        connectQueryAndSequence(connector(MariaDbDialect.class, MariaDbDialect.buildProperties("localhost", 3306, "battman", "", "battman", "battman")));
    }

    @Test
    void mariaDbListsRepairsAndBacksUpTheTablesOfItsOwnDatabase() throws Exception {
        // another database on the server (created by .ci/run) holds tables of the same names, one with a further column, and a sequence
        AbstractDatabase other = connector(MariaDbDialect.class, MariaDbDialect.buildProperties("localhost", 3306, "battman_other", "", "battman", "battman"));
        // The other database gets BATTERY with an extra MAKER column, a MEASUREMENT table and a
        // MEASUREMENT sequence. The run on the main database must still give exactly the expected
        // text, so nothing of the other database may appear in it.
        assertEquals(0, other.connect2(other.getUrl()));
        try (Statement st = other.getConnection().createStatement()) {
            st.execute("drop table if exists ALARM, MEASUREMENT, BATTERY");
            st.execute("create table BATTERY (BAID int primary key, NAME varchar(40), MAKER varchar(40))");
            st.execute("create table MEASUREMENT (MEID int primary key)");
        }
        other.dropSequence(null, "MEASUREMENT");
        assertTrue(other.createSequence(null, "MEASUREMENT", 0));
        other.disconnect();
        assertEquals(TABLES_SEQUENCES_AND_BACKUP,
                tablesSequencesAndBackup(connector(MariaDbDialect.class, MariaDbDialect.buildProperties("localhost", 3306, "battman", "", "battman", "battman"))));
    }

    @Test
    void postgreSqlConnectsQueriesAndUsesASequence() throws Exception {
        connectQueryAndSequence(connector(PostgreSqlDatabase.class, PostgreSqlDatabase.createProperties("localhost", 5432, "battman", "", "battman", "battman")));
    }

    @Test
    void mySqlConnectorReachesTheMariaDbServer() throws Exception {
        connectQueryAndSequence(connector(MySqlDriver.class, MySqlDriver.createProperties("localhost", 3306, "battman", "", "battman", "battman")));
    }

    @Test
    void derbyClientConnectsToADerbyNetworkServer(@TempDir File dir) throws Exception {
        int port;
        // The socket is bound to port 0 to get a free port, then closed so that the Derby server
        // can bind to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
        server.start(null);
        // Pings up to 100 times at 100 ms until the server answers; if it never does, the loop
        // just ends and the connect below fails.
        for (int i = 0; i < 100; i++) {
            try {
                server.ping();
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        try {
            String name = new File(dir, "client").getPath();
            AbstractDatabase db = connector(DerbyDatabase.class, DerbyDatabase.createConnectionProperties("localhost", port, name, "create=true", "app", "app"));
            // maskPassword replaces only the password value with three asterisks and leaves the
            // rest of the URL as it is.
            assertEquals("jdbc:derby://localhost:" + port + "/" + name + ";user=app;password=***;create=true", db.maskPassword(db.getUrl()));
            assertEquals(0, db.connect2(db.getUrl()));
            ResultSet rs = DBUtils.executeQuery2(db.getConnection(), "values 40 + 2");
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
            DBUtils.closeResultSetAndStatement(rs);
            // Here the schema APP is given explicitly; after one next value, the current value is
            // that same 1.
            db.createSequence("APP", "TESTSEQ", 0);
            assertEquals(1, db.nextSequenceValue("APP", "TESTSEQ"));
            assertEquals(1, db.currentSequenceValue("APP", "TESTSEQ"));
            db.disconnect();
        } finally {
            // The server is shut down in finally so that a failed assertion does not leave it
            // running on the port.
            server.shutdown();
        }
    }

    @Test
    void aRefusedLoginIsReportedAsSuch() {
        AbstractDatabase db = connector(MariaDbDialect.class, MariaDbDialect.buildProperties("localhost", 3306, "battman", "", "battman", "wrong"));
        // A refused login makes connect2 return 2, where success gives 0.
        assertEquals(2, db.connect2(db.getUrl()));
        assertFalse(db.isConnected());
        // a refused pooled connection isn't kept in the pool: given back and asked for again, it is tried again
        assertNull(db.getConnection(db.getUrl()));
        // disconnect with a null connection gives the failed connection back for the URL; the
        // following request still returns null.
        db.disconnect(null, db.getUrl());
        assertNull(db.getConnection(db.getUrl()));
    }

    @Test
    void oracleAndSqlServerBuildTheirUrlsAndMaskThePassword() {
        AbstractDatabase oracle = connector(OracleDatabase.class,
                OracleDatabase.buildProperties("localhost", 1521, "", "ORCL", "", "scott", "tiger", "", false));
        // Oracle's thin URL carries user and password before the host, and only the password is
        // masked.
        assertEquals("jdbc:oracle:thin:scott/tiger@localhost:1521:ORCL", oracle.getUrl());
        assertEquals("jdbc:oracle:thin:scott/***@localhost:1521:ORCL", oracle.maskPassword(oracle.getUrl()));

        AbstractDatabase sqlServer = connector(SqlServerDatabase.class,
                SqlServerDatabase.buildParameters("localhost", 1433, "battman", "", "sa", "secret"));
        // The SQL Server URL carries database, user and password as semicolon-separated parameters
        // and ends with a semicolon.
        assertEquals("jdbc:sqlserver://localhost:1433;databaseName=battman;user=sa;password=secret;", sqlServer.getUrl());
        assertEquals("jdbc:sqlserver://localhost:1433;databaseName=battman;user=sa;password=***;",
                sqlServer.maskPassword(sqlServer.getUrl()));
        // The connector class is found by its class name and reports itself active without a
        // server.
        assertTrue(DBUtils.getConnectorByClassName(SqlServerDatabase.class.getName()).isActive());
    }
}
