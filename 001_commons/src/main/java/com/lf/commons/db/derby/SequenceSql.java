/*
 * Connector for an embedded Apache Derby database. It builds "jdbc:derby:" URLs from the
 * PARAM_DB_* properties, masks passwords before logging and classifies connect failures. Sequences
 * are emulated by tables named SEQ_<name>, each with an identity column ID. Inserting a dummy row
 * and reading the generated key yields the next value, and max(ID) gives the current one. Each
 * sequence operation builds the possibly schema-qualified table name, fills a localized SQL
 * template, runs it on a connection it obtains itself, and returns -1 or false on error. The
 * static helpers describe the connector and prepare properties for it.
 */
package com.lf.commons.db.derby;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.StringUtils;
import com.lf.commons.net.NetVersion;

import java.beans.Beans;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/**
 * Database connector for an embedded Apache Derby database.
 * Sequences are emulated by tables with an identity column.
 * Required configuration properties are:
 * <ul>
 * <li>PARAM_DB_NAME [name of the database]</li>
 * <li>PARAM_DB_USER [account name to authenticate for db access]</li>
 * <li>PARAM_DB_USER_PWD [password for database user]</li>
 * </ul>
 *
 */
@SqlStatements(value={
        @QueryConfig(key="SEQUENCE_NEXTVAL", text="insert into %sequence% (DUMMY) values ('')"),
        @QueryConfig(key="SEQUENCE_DROP",    text="drop table %sequence%"),
        @QueryConfig(key="SEQUENCE_CURRVAL", text="select coalesce(max(ID),0) from %sequence%"),
        @QueryConfig(key="SEQUENCE_CREATE",  text=
        "create table %sequence% (ID int not null generated always as identity (start with %start%, increment by 1), DUMMY char(1) not null)"),
        @QueryConfig(key="SEQUENCE_GRANT",   text="grant select, insert, update, delete on table %sequence% to %user%")
        }
)
public class SequenceSql extends AbstractDatabase {

    /**
     * This name appears in the GUI.
     */
    public static final String DISPLAY_NAME = "Apache Derby Embedded";

    /**
     * Label of the database.
     */
    public static final String NAME = "Apache Derby Embedded";

    /**
     * Driver class name.
     */
    public static final String DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";

    /**
     * Driver description.
     */
    public static final String DRIVER_DESCRIPTION = "Apache Derby Embedded Driver";

    /**
     * Initialization flag.
     */
    protected boolean initialized = false;

    /**
     * Dynamic driver class loading.
     */
    static {
        try {
            // Registers Derby's embedded driver with DriverManager once, when the class loads. A
            // failure is only printed, and isDriverAvailable later reveals whether a driver can be
            // found.
            DriverManager.registerDriver((Driver)Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance());
        } catch (Exception e) { e.printStackTrace();  }
    }

    /**
     * Default constructor for Java beans.
     * @throws InstantiationException if not at designtime.
     */
    public SequenceSql() throws InstantiationException {
        // The no-argument form exists only for bean tools and refuses to construct at runtime.
        if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * Constructor.
     */
    public SequenceSql(Properties props, DatabaseDialect dialect) {
        super(props, dialect);
        // All three keys must be present, though their values are not checked. buildUrl, getUser
        // and getPassword read these keys.
        if (!props.containsKey("PARAM_DB_NAME") || !props.containsKey("PARAM_DB_USER") ||
                !props.containsKey("PARAM_DB_USER_PWD"))
            throw new IllegalArgumentException("Database name and user must be specified!");
        productName = DISPLAY_NAME;
        databaseType = NAME;
        driverClassName = DRIVER_CLASS;
        driverName = DRIVER_DESCRIPTION;
    }

    @Override
    public String maskPassword(String url) {
        // The password is read from the URL's attributes. The StringUtils.replace call on the
        // buffer substitutes "***" for the ";password=<value>" segment. URLs without a password,
        // or with an empty one, come back unchanged.
        Properties props = DBUtils.parseProperties(url);
        StringBuffer temp = new StringBuffer(0);
        temp.append(url);
        String password = props.getProperty("password");
        if (password!=null && !password.isEmpty()) {
            StringUtils.replace(temp, ";password=" + password, ";password=***");
        }
        return temp.toString();
    }

    /**
     * Builds the connection URL from the configuration properties.
     * @return the connection URL
     */
    public String buildUrl() {
        StringBuilder buffer = new StringBuilder(0);
        // For PARAM_DB_NAME "mydb", PARAM_DB_USER "app" and PARAM_DB_USER_PWD "pw", this yields
        // "jdbc:derby:mydb;user=app;password=pw". DerbyDatabaseAdmin appends its create,
        // encryption and shutdown attributes to this URL.
        buffer.append("jdbc:derby:" + properties.getProperty("PARAM_DB_NAME"));
        buffer.append(";user=" + properties.getProperty("PARAM_DB_USER"));
        if (properties.containsKey("PARAM_DB_USER_PWD")) {
            buffer.append(";password=" + properties.getProperty("PARAM_DB_USER_PWD"));
        }
        return buffer.toString();
    }

    @Override
    public String getUser() {
        // Returns an empty string rather than null when the key is missing.
        return properties.getProperty("PARAM_DB_USER", "");
    }

    @Override
    public String getPassword() {
        return properties.getProperty("PARAM_DB_USER_PWD", "");
    }

    @Override
    public synchronized int connect2(String url) {
        // A live connection is reused, so repeated calls return 0 without reconnecting. The method
        // is synchronized so two callers cannot both open a connection.
        if (super.isConnected()) { // quick return
            return 0;
        }
        try {
            String temp = maskPassword(url);
            Localizer.log(Level.CONFIG, "Connecting to " + temp);
            // Credentials travel inside the URL, which is why an empty Properties object is
            // passed. Only the masked form is logged.
            connection = this.getDriver().connect(url, new Properties());
            DatabaseDialect.registerSqlConnection(connection, maskPassword(url), this);
            // Remembered so getUrl returns the URL of the live connection instead of rebuilding
            // it.
            this.url = url;
            return 0;
        } catch (SQLException e) {
            String msg = e.getMessage(); // detect a password error
            // Return code 2 marks a login problem. SQLState 08004 together with the text "Reason:
            // Invalid authentication." is detected by deleting that text and checking whether the
            // message got shorter.
            if (e.getSQLState()!=null && e.getSQLState().equals("08004")) {
                String msg2 = msg.replaceAll("(Reason: Invalid authentication[\\.])", "");
                if (msg2.length()<msg.length())
                    return 2;
            }
            // Any connect failure while no password is configured is also treated as a login
            // problem (2). getPassword yields "" when the key is missing, so an unset password
            // counts as empty. Other failures fall through to 1.
            if (getPassword()==null || getPassword().trim().isEmpty())
                return 2;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public String getUrl() {
        // While connected, this is the exact URL used by connect2. Otherwise it is rebuilt from
        // the current properties, which picks up a password changed through
        // DerbyDatabaseAdmin.createUser.
        if (super.isConnected()) return url;
        return buildUrl();
    }

    @Override
    public boolean isEmbedded() {
        return true;
    }

    @Override
    public String getDriverVersion() {
        return NetVersion.get();
    }

    @Override
    public boolean sequenceExists(String schema, String sequence) {
        // The sequence table is SEQ_<sequence>. A schema registered for this sequence in the base
        // class overrides the schema argument.
        String sequencename = "SEQ_"+sequence;
        if (super.sequenceSchema(sequence)!=null) schema = super.sequenceSchema(sequence);
        Connection conn = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            conn = createConnection(getUrl());
            // The table is looked up through JDBC metadata, limited to the connector's table type.
            // Any returned row means the sequence exists. Errors print and yield false.
            rs = conn.getMetaData().getTables(null, schema, sequencename, new String[] { getTableType() });
            result = rs.next();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.closeResultSetAndStatement(rs);
            try { releaseConnection(conn, getUrl()); } catch (Exception e) {}
        }
        return result;
    }

    @Override
    public boolean createSequence(String schema, String sequence, int currval) {
        // A negative start value is rejected before any database work.
        if (currval<0) throw new IllegalArgumentException("Parameter currval must be >= 0");
        String sequencename = "SEQ_"+sequence;
        if (super.sequenceSchema(sequence)!=null) schema = super.sequenceSchema(sequence);
        // With schema "S" and sequence "ORDER", the table becomes "S" + separator + "SEQ_ORDER".
        // With a null schema the bare SEQ_ORDER is used.
        if (schema!=null) sequencename = schema+getSchemaSeparator()+sequencename;
        Connection conn = null;
        boolean result = false;
        boolean setClosed = false;
        try {
            // If the base class hands back a connection, it is closed afterwards with
            // DBUtils.closeConnection. If it returns null, a connection comes from
            // createConnection and is handed back through releaseConnection. setClosed records
            // which path was taken.
            conn = super.connect(getUrl());
            if (conn==null) {
                conn = createConnection(getUrl());
                setClosed = true;
            }
            conn.setAutoCommit(true);
            String sql = Localizer.getString(SequenceSql.class, "SEQUENCE_CREATE", this);
            sql = sql.replaceAll("(%sequence%)", sequencename);
            // The identity starts at max(currval, 1), and for currval >= 1 one row is inserted
            // right away. Example: currval 5 creates start 5, and the insert takes ID 5, so the
            // current value is 5 and the next is 6. With currval 0 no row is inserted, so the
            // current value is 0 and the next is 1.
            sql = sql.replaceAll("(%start%)", String.valueOf(Math.max(currval, 1)));
            result = DBUtils.executeUpdate2(conn, sql);
            if (currval>=1) nextSequenceValue(schema, sequence);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (setClosed) { try { releaseConnection(conn, getUrl()); } catch (Exception e) {} }
            else { DBUtils.closeConnection(conn); }
        }
        return result;
    }

    @Override
    public int currentSequenceValue(String schema, String sequence) {
        String sequencename = "SEQ_"+sequence;
        if (super.sequenceSchema(sequence)!=null) schema = super.sequenceSchema(sequence);
        if (schema!=null) sequencename = schema+getSchemaSeparator()+sequencename;
        Connection conn = null;
        ResultSet rs = null;
        // The result stays -1 on any error. An empty table yields 0 through coalesce(max(ID),0).
        int result = -1;
        try {
            String sql = Localizer.getString(SequenceSql.class, "SEQUENCE_CURRVAL", this);
            sql = sql.replaceAll("(%sequence%)", sequencename);
            conn = createConnection(getUrl());
            rs = DBUtils.executeQuery2(conn, sql);
            if (rs.next())
                result = rs.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.closeResultSetAndStatement(rs);
            try { releaseConnection(conn, getUrl()); } catch (Exception e) {}
        }
        return result;
    }

    @Override
    public int nextSequenceValue(String schema, String sequence) {
        String sequencename = "SEQ_"+sequence;
        if (super.sequenceSchema(sequence)!=null) schema = super.sequenceSchema(sequence);
        if (schema!=null) sequencename = schema+getSchemaSeparator()+sequencename;
        Connection conn = null;
        ResultSet rs = null;
        int nextval = -1;
        try {
            String sql = Localizer.getString(SequenceSql.class, "SEQUENCE_NEXTVAL", this);
            sql = sql.replaceAll("(%sequence%)", sequencename);
            conn = createConnection(getUrl());
            conn.setAutoCommit(true);
            // The dummy row takes the next identity value, and the generated key returned for that
            // insert is the new sequence value. Auto-commit makes the increment permanent
            // immediately, so numbers are not reused after a rollback.
            ResultSet keys = DBUtils.executeWithKeys(conn, sql, true).getGeneratedKeys();
            keys.next();
            nextval = keys.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.closeResultSetAndStatement(rs);
            try { releaseConnection(conn, getUrl()); } catch (Exception e) {}
        }
        return nextval;
    }

    @Override
    public boolean resetSequence(String schema, String sequence, int currval) {
        if (currval<0) throw new IllegalArgumentException("Parameter currval must be >= 0");
        String sequencename = "SEQ_"+sequence;
        if (super.sequenceSchema(sequence)!=null) schema = super.sequenceSchema(sequence);
        if (schema!=null) sequencename = schema+getSchemaSeparator()+sequencename;
        Connection conn = null;
        boolean result = false;
        boolean setClosed = false;
        try {
            // The old table is dropped only if the existence check finds it. A missing sequence is
            // simply created, so the method doubles as create-or-replace.
            if (sequenceExists(schema, sequence)) {
                conn = super.connect(getUrl());
                if (conn==null) {
                    conn = createConnection(getUrl());
                    setClosed = true;
                }
                conn.setAutoCommit(true);
                String sql = Localizer.getString(SequenceSql.class, "SEQUENCE_DROP", this);
                sql = sql.replaceAll("(%sequence%)", sequencename);
                try {
                    DBUtils.executeUpdate2(conn, sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // createSequence obtains its own connection, so the drop and the re-creation run on
            // separate connections.
            result = createSequence(schema, sequence, currval);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (setClosed) { try { releaseConnection(conn, getUrl()); } catch (Exception e) {} }
            else { DBUtils.closeConnection(conn); }
        }
        return result;
    }

    @Override
    public boolean dropSequence(String schema, String sequence) {
        String sequencename = "SEQ_"+sequence;
        if (super.sequenceSchema(sequence)!=null) schema = super.sequenceSchema(sequence);
        if (schema!=null) sequencename = schema+getSchemaSeparator()+sequencename;
        Connection conn = null;
        boolean result = false;
        try {
            conn = createConnection(getUrl());
            conn.setAutoCommit(true);
            String sql = Localizer.getString(SequenceSql.class, "SEQUENCE_DROP", this);
            sql = sql.replaceAll("(%sequence%)", sequencename);
            // The result reflects only the drop statement. The connection always goes back through
            // releaseConnection.
            result = DBUtils.executeUpdate2(conn, sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { releaseConnection(conn, getUrl()); } catch (Exception e) {}
        }
        return result;
    }

    @Override
    public ImageIcon getIcon() {
        return IconLoader.loadIcon(String.valueOf(DerbyDatabase.LOGO_URL));
    }

    @Override
    public void writeBytes(ResultSet rs, String columnName, byte[] buffer) {
        try {
            // The change lands in the current row of an updatable ResultSet and is stored only
            // after the caller runs updateRow or insertRow. Errors are printed, not rethrown.
            rs.updateBytes(columnName, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeBytesAt(ResultSet rs, int columnIndex, byte[] buffer) {
        try {
            rs.updateBytes(columnIndex, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeStream(ResultSet rs, String columnName, InputStream input) {
        try {
            rs.updateBinaryStream(columnName, input);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeStreamAt(ResultSet rs, int columnIndex, InputStream input) {
        try {
            rs.updateBinaryStream(columnIndex, input);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a database descriptor that can be used to start the
     * connector.
     * @return a new descriptor object
     */
    public static DatabaseInfo createDescriptor() {
        // The availability flag is computed on each call, so the descriptor reflects whether the
        // driver can be found at that moment.
        return new DatabaseInfo(SequenceSql.class.getName(),
                DISPLAY_NAME, IconLoader.loadIcon(String.valueOf(DerbyDatabase.LOGO_URL)), isDriverAvailable());
    }

    public static DatabaseInfo getDriverInfo() {
        return createDescriptor();
    }

    /**
     * Checks for availability of the database driver.
     * @return TRUE if driver may be used.
     */
    public static boolean isDriverAvailable() {
        // Availability means DBUtils.findDriver locates the driver class by name.
        return DBUtils.findDriver(DRIVER_CLASS)!=null;
    }

    /**
     * Creates a configured set of properties to be used for preparing a dialog.
     * Note that property <code>PARAM_DB_HOST</code> is set to "localhost".
     * @param dbname the name of the embedded Derby database instance
     * @param user the name of the user to log on
     * @param password the password of the user
     * @param crypt TRUE to encrypt data
     * @param algo the encryption algorithm
     * @param key the encryption key
     * @return the new properties
     */
    public static Properties createProperties(String dbname, String user, String password, boolean crypt, String algo, String key) {
        // Every argument must be non-null, because Properties rejects null values. Passing crypt
        // false stores "false", which DerbyDatabaseAdmin.create treats as no encryption and
        // therefore ignores algo and key.
        Properties props = new Properties();
        props.setProperty("PARAM_DB_HOST", "localhost");
        props.setProperty("PARAM_DB_NAME", dbname);
        props.setProperty("PARAM_DB_USER", user);
        props.setProperty("PARAM_DB_USER_PWD", password);
        props.setProperty("PARAM_DB_ENCRYPTION", String.valueOf(crypt));
        props.setProperty("PARAM_DB_ENCRYPTION_ALGO", algo);
        props.setProperty("PARAM_DB_ENCRYPTION_KEY", key);
        return props;
    }
}
