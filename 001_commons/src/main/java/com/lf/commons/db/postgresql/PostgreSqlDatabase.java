package com.lf.commons.db.postgresql;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.db.export.SequenceInfo;
import com.lf.commons.io.FileUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.StringUtils;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/**
 * Encapsulates a PostgreSQL database driver and connection.
 */
@SqlStatements(statements = {
	@QueryConfig(key = "SEQUENCE_NEXTVAL", text = "select coalesce(nextval('%sequence%'),0)"),
	@QueryConfig(key = "SEQUENCE_CURRVAL", text = "select last_value, is_called from %sequence%"),
	@QueryConfig(key = "SEQUENCE_SETVAL", text = "select setval('%sequence%', %nextval%, false)"),
	@QueryConfig(key = "SEQUENCE_DROP", text = "drop sequence %sequence%"),
	@QueryConfig(key = "SEQUENCE_CREATE", text = "create sequence %sequence% start %initval%"),
	@QueryConfig(key = "SCHEMA_CHECK", text = "select nspname from pg_catalog.pg_namespace where nspname in ('%schema_lower%', '%schema_upper%')"),
})
public class PostgreSqlDatabase extends AbstractDatabase {

	/**
	 * Supported database product name
	 */
	public static final String productName = "PostgreSQL";

	/**
	 * Supported database dialect name
	 */
	public static final String dialectName = "PostgreSQL";

	/**
	 * Supported jdbc driver class name
	 */
	public static final String driverClassName = "org.postgresql.Driver";

	/**
	 * Supported jdbc driver name
	 */
	public static final String driverName = "PostgreSQL Driver";

	static {

		// Register as auto recognized driver
		try {
			// Registering at class load lets DriverManager find the PostgreSQL driver. If the
			// driver class is not on the classpath, the exception is swallowed and
			// isDriverAvailable reports false.
			DriverManager.registerDriver((Driver) Class.forName(driverClassName).newInstance());
		} catch (Exception ex) {
			// Driver not available
		}
	}

	/**
	 * Constructor for design time use only.
	 *
	 * @throws InstantiationException always, if not used in design time mode (gui builder, ...)
	 */
	public PostgreSqlDatabase() throws InstantiationException {
		// Only a GUI builder in design-time mode may create an instance without parameters.
		// Otherwise construction always fails.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Creates a database object.
	 *
	 * @param parameters The database connection properties.
	 */
	public PostgreSqlDatabase(Properties parameters, DatabaseDialect dialect) {
		// The parameter check runs after the super constructor, so the superclass has already
		// received the parameters before a missing key raises IllegalArgumentException.
		super(parameters, dialect);

		// Check required parameters
		if (!parameters.containsKey("PARAM_DB_HOST") || !parameters.containsKey("PARAM_DB_PORT")
				|| !parameters.containsKey("PARAM_DB_NAME") || !parameters.containsKey("PARAM_DB_USER")
				|| !parameters.containsKey("PARAM_DB_USER_PWD"))
			throw new IllegalArgumentException("Database host, port, name, and default user must be specified!");

		// Attach supported database properties
		super.productName = productName;
		super.databaseType = dialectName;
		super.driverClassName = driverClassName;
		super.driverName = driverName;
	}

	@Override
	public String maskPassword(String url) {
		// The password is read from the url's query part. Every occurrence of "password=<pw>" in
		// the url is replaced by "password=***", so "a?user=u&password=pw" becomes
		// "a?user=u&password=***".
		Properties props = DBUtils.parseQueryProperties(url);
		StringBuffer buf = new StringBuffer(0);
		buf.append(url);
		String pw = props.getProperty("password");
		// An empty or absent password leaves the url unchanged. With an empty value the search
		// text "password=" would also match the key of other text.
		if (pw != null && !pw.isEmpty()) // No mask if there was no password !
			StringUtils.replace(buf, "password=" + pw, "password=***");
		return buf.toString();
	}

	public String buildUrl() {
		StringBuilder url = new StringBuilder(0);
		url.append("jdbc:postgresql://");
		// Host and port are omitted if no host is specified
		if (properties.containsKey("PARAM_DB_HOST")) {
			url.append(properties.getProperty("PARAM_DB_HOST"));
			// Append the port if set
			if (properties.containsKey("PARAM_DB_PORT"))
				url.append(":" + properties.getProperty("PARAM_DB_PORT"));
		}
		// Append the database name
		url.append("/" + properties.getProperty("PARAM_DB_NAME"));
		// Append default user
		url.append("?user=" + URLEncoder.encode(properties.getProperty("PARAM_DB_USER"), StandardCharsets.UTF_8));
		// Append default user password
		if (properties.containsKey("PARAM_DB_USER_PWD"))
			url.append("&password=" + URLEncoder.encode(properties.getProperty("PARAM_DB_USER_PWD"), StandardCharsets.UTF_8));
		// Append additional parameters if any
		if (properties.containsKey("PARAM_DB_ADDITIONAL_PARAMS") &&
				!StringUtils.isEmpty(properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS"))) {
			String additionalParams = properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS");
			// Additional parameters are appended with one separating "&", so "ssl=true" and
			// "&ssl=true" both produce "...&ssl=true".
			if (!additionalParams.startsWith("&"))
				url.append("&");
			url.append(additionalParams);
		}
		return url.toString();
	}

	public Connection openConnection(String url) throws SQLException {
		String maskedUrl = maskPassword(url);
		Localizer.log(Level.CONFIG, "Connecting to " + maskedUrl);
		Connection ret = getDriver().connect(url, new Properties());
		DatabaseDialect.initialize(ret, maskPassword(url), this);
		return ret;
	}

	/**
	 * Connects to the given url.
	 *
	 * @return 0 if connected, 2 on authentication error, 1 on any other error
	 */
	@Override
	public synchronized int connect2(String url) {
		// Returns 0 without reconnecting while the current connection still answers the validation
		// query. A different url passed in that state is ignored.
		if (isConnected())
			return 0;
		// The raw url, password included, goes to the driver and is kept in url. Only the
		// logged copy is masked.
		try {
			String maskedUrl = maskPassword(url);
			Localizer.log(Level.CONFIG, "Connecting to " + maskedUrl);
			connection = getDriver().connect(url, new Properties());
			DatabaseDialect.initialize(connection, maskPassword(url), this);
			// Keep the url
			this.url = url;
			return 0;
		} catch (SQLException e) {

			// First, check for authentication error (error codes)
			String msg = e.getMessage();
			String state = e.getSQLState();
			// Treated as an authentication failure when the SQL state is 08004 or the message
			// mentions "authentication failed" or "user name". The replaceAll removes those
			// phrases, so a shorter result means one of them was present.
			if ((state != null && state.equals("08004"))
					|| msg.replaceAll("(authentication[ ]failed|user[ ]name)", "").length() < msg.length())
				return 2;

			// Second, check for authentication error (password provided)
			if (getPassword() == null || getPassword().trim().isEmpty())
				return 2;

			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return 1;
	}

	@Override
	public boolean isConnected() {
		return isValid(connection);
	}

	@Override
	public boolean isValid(Connection conn) {
		try {
			if (conn == null)
				return false; // Invalid
			Statement s = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute returns true because the query produces a result set. Any failure, including
			// a closed connection, is reported as invalid.
			boolean valid = s.execute("select current_date");
			s.close();
			return valid;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getUrl() {
		// While connected, the url used for the live connection is returned, even if the
		// parameters have changed since.
		if (isConnected())
			return url;
		return buildUrl();
	}

	@Override
	public String getUser() {
		return properties.getProperty("PARAM_DB_USER", "");
	}

	@Override
	public String getPassword() {
		return properties.getProperty("PARAM_DB_USER_PWD", "");
	}

	@Override
	public boolean sequenceExists(String schema, String id) {

		// Determine sequence name
		String seqName = "SEQ_" + id;

		// Redefine schema determination
		if (super.getSchemaFor(id) != null)
			schema = super.getSchemaFor(id);

		// Initialize
		ResultSet rs = null;
		Connection conn = null;
		boolean ret = false;
		try {
			conn = getConnection(getConnectionUrl());

			// Check for sequence existence by retrieving information on database level (the
			// sequence is created unquoted, so PostgreSQL keeps its name in lower case)
			rs = conn.getMetaData().getTables(null, schema, seqName.toLowerCase(), new String[] { getTableType() });
			ret = rs.next();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(conn, getConnectionUrl());
			} catch (Exception dummy) {
				// Ignore
			}
		}
		return ret;
	}

	@Override
	public boolean createSequence(String schema, String id, int currval) {

		// Check parameter currval
		if (currval < 0)
			throw new IllegalArgumentException("Parameter currval must be >= 0");

		// Determine sequence name
		String seqName = "SEQ_" + id;

		// Redefine schema determination
		if (super.getSchemaFor(id) != null)
			schema = super.getSchemaFor(id);

		// Normalize schema for postgresql
		if (schema != null)
			seqName = schema + getSchemaSeparator() + seqName;

		// Initialize
		Connection conn = null;
		boolean ret = false;
		try {
			conn = getConnection(getConnectionUrl());
			conn.setAutoCommit(true);

			// Create the sequence
			String sql = Localizer.getText(PostgreSqlDatabase.class, "SEQUENCE_CREATE", this).replaceAll("(%sequence%)", seqName)
					.replaceAll("(%initval%)", String.valueOf(Math.max(currval, 1)));
			ret = DBUtils.executeUpdate2(conn, sql);

			// Call nextval once if an initial value was given
			if (currval >= 1)
				nextSequenceValue(schema, id);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				releaseConnection(conn, getConnectionUrl());
			} catch (Exception dummy) {
				// Ignore
			}
		}
		return ret;
	}

	@Override
	public int currentSequenceValue(String schema, String id) {

		// Determine sequence name
		String seqName = "SEQ_" + id;

		// Redefine schema determination
		if (super.getSchemaFor(id) != null)
			schema = super.getSchemaFor(id);

		// Normalize schema for postgresql
		if (schema != null)
			seqName = schema + getSchemaSeparator() + seqName;

		// Initialize
		String sql = null;
		Connection conn = null;
		ResultSet rs = null;
		int ret = -1;
		try {
			sql = Localizer.getText(PostgreSqlDatabase.class, "SEQUENCE_CURRVAL", this).replaceAll("(%sequence%)",
					seqName);
			conn = getConnection(getConnectionUrl());
			rs = DBUtils.executeQuery2(conn, sql);
			rs.next();
			// Test if flag "isCalled" is true. If so, retrieve it. Otherwise, -1 was the last saved value.
			ret = rs.getBoolean("is_called") ? rs.getInt("last_value") : -1;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(conn, getConnectionUrl());
			} catch (Exception dummy) {
				// Ignore
			}
		}
		return ret;
	}

	@Override
	public int nextSequenceValue(String schema, String id) {

		// Determine sequence name
		String seqName = "SEQ_" + id;

		// Redefine schema determination
		if (super.getSchemaFor(id) != null)
			schema = super.getSchemaFor(id);

		// Normalize schema for postgresql
		if (schema != null)
			seqName = schema + getSchemaSeparator() + seqName;

		// Initialize
		String sql = null;
		Connection conn = null;
		ResultSet rs = null;
		int ret = -1;
		try {
			sql = Localizer.getText(PostgreSqlDatabase.class, "SEQUENCE_NEXTVAL", this).replaceAll("(%sequence%)",
					seqName);
			conn = getConnection(getConnectionUrl());
			conn.setAutoCommit(true);
			// The finally block closes the result set and its statement. Returns -1 on any failure.
			rs = DBUtils.executeQuery4(conn, sql, ResultSet.CONCUR_UPDATABLE);
			rs.next();
			ret = rs.getInt(1);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(conn, getConnectionUrl());
			} catch (Exception dummy) {
				// Ignore
			}
		}
		return ret;
	}

	@Override
	public boolean resetSequence(String schema, String id, int currval) {

		// Check parameter currval
		if (currval < 0)
			throw new IllegalArgumentException("Parameter currval must be >= 0");

		// Determine sequence name
		String seqName = "SEQ_" + id;

		// Redefine schema determination
		if (super.getSchemaFor(id) != null)
			schema = super.getSchemaFor(id);

		// Normalize schema for postgresql
		if (schema != null)
			seqName = schema + getSchemaSeparator() + seqName;

		// Initialize
		String sql = null;
		Connection conn = null;
		ResultSet rs = null;
		boolean ret = false;
		try {
			// setval with false means the next nextval returns currval itself, so after setting 10
			// the next value handed out is 10.
			sql = Localizer.getText(PostgreSqlDatabase.class, "SEQUENCE_SETVAL", this).replaceAll("(%sequence%)",
					seqName).replaceAll("(%nextval%)", String.valueOf(currval));
			conn = getConnection(getConnectionUrl());
			rs = DBUtils.executeQuery2(conn, sql);
			rs.next();
			// Success means the server echoed the requested value back in the "SETVAL" column.
			ret = rs.getInt("SETVAL") == currval;
			// That value is drawn once, as createSequence does, so currval is the current value
			// and the next one follows it, as with the other connectors.
			if (ret)
				nextSequenceValue(schema, id);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(conn, getConnectionUrl());
			} catch (Exception dummy) {
				// Ignore
			}
		}
		return ret;
	}

	@Override
	public boolean dropSequence(String schema, String id) {

		// Determine sequence name
		String seqName = "SEQ_" + id;

		// Redefine schema determination
		if (super.getSchemaFor(id) != null)
			schema = super.getSchemaFor(id);

		// Normalize schema for postgresql
		if (schema != null)
			seqName = schema + getSchemaSeparator() + seqName;

		// Initialize
		Connection conn = null;
		boolean ret = false;
		try {
			conn = getConnection(getConnectionUrl());
			conn.setAutoCommit(true);
			String sql = Localizer.getText(getClass(), "SEQUENCE_DROP", this).replaceAll(
					"(%sequence%)", seqName);
			ret = DBUtils.executeUpdate2(conn, sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				releaseConnection(conn, getConnectionUrl());
			} catch (Exception dummy) {
				// Ignore
			}
		}
		return ret;
	}

	/**
	 * Supported vendor icon
	 */
	public static final URL logoUrl = PostgreSqlDatabase.class.getResource(
			"/com/lf/commons/resource/postgresql_logo_16.png");

	@Override
	public ImageIcon getIcon() {
		return IconLoader.loadIcon(String.valueOf(logoUrl));
	}

	@Override
	public void writeBytes(ResultSet rs, String column, byte[] b) throws SQLException {
		rs.updateBytes(column, b);
	}

	@Override
	public void writeBytesAt(ResultSet rs, int columnIndex, byte[] b) throws SQLException {
		rs.updateBytes(columnIndex, b);
	}

	@Override
	public void writeStream(ResultSet rs, String column, InputStream s) throws SQLException {
		byte[] b = null;
		try {
			// If reading the stream fails, the column is left as it is and the caller hears of it.
			b = FileUtils.readBytes(s);
		} catch (Exception e) {
			throw new SQLException(e);
		}
		rs.updateBytes(column, b);
	}

	@Override
	public void writeStreamAt(ResultSet rs, int columnIndex, InputStream s) throws SQLException {
		byte[] b = null;
		try {
			b = FileUtils.readBytes(s);
		} catch (Exception e) {
			throw new SQLException(e);
		}
		rs.updateBytes(columnIndex, b);
	}

	@Override
	public byte[] readBytes(ResultSet rs, String column) throws SQLException {
		return rs.getBytes(column);
	}

	@Override
	public byte[] readBytesAt(ResultSet rs, int columnIndex) throws SQLException {
		return rs.getBytes(columnIndex);
	}

	@Override
	public InputStream readStream(String column, ResultSet rs) throws SQLException {
		// A SQL NULL column yields a null array here, and no stream.
		byte[] buf = rs.getBytes(column);
		return buf != null ? new ByteArrayInputStream(buf) : null;
	}

	@Override
	public InputStream readStreamAt(int columnIndex, ResultSet rs) throws SQLException {
		byte[] buf = rs.getBytes(columnIndex);
		return buf != null ? new ByteArrayInputStream(buf) : null;
	}

	// Returns null for any JDBC type not listed, and LONGVARCHAR maps to char[] to match readChars
	// and writeChars.
	@Override
	public Class<?> getColumnClass(int type) {
		Class<?> ret = null;
		if (type == Types.CHAR)
			ret = String.class;
		else if (type == Types.VARCHAR)
			ret = String.class;
		else if (type == Types.INTEGER)
			ret = Integer.class;
		else if (type == Types.DATE)
			ret = java.sql.Date.class;
		else if (type == Types.TIME)
			ret = java.sql.Time.class;
		else if (type == Types.TIMESTAMP)
			ret = java.sql.Timestamp.class;
		else if (type == Types.NUMERIC)
			ret = java.math.BigDecimal.class;
		else if (type == Types.BINARY)
			ret = byte[].class;
		else if (type == Types.LONGVARCHAR)
			ret = char[].class;
		return ret;
	}

	@Override
	public boolean isBinaryType(int type) {
		return type == Types.BINARY;
	}

	/**
	 * Gets the auto-recognized database information object
	 *
	 * @return DatabaseInfo the database information object, flagged with the availability of the driver
	 */
	public static DatabaseInfo getDriverInfo() {
		return new DatabaseInfo(PostgreSqlDatabase.class.getName(), productName, IconLoader
				.loadIcon(String.valueOf(logoUrl)), PostgreSqlDatabase.isDriverAvailable());
	}

	/**
	 * Called to determine whether the database is available for use or not.
	 *
	 * @return boolean <b>true</b> if a driver is available for that database in current JRE, <b>false</b> if not
	 */
	public static boolean isDriverAvailable() {
		return DBUtils.findDriver(driverClassName) != null;
	}

	/**
	 * Creates default connection properties, given specified parameters and their values.
	 *
	 * @return Properties containing PostgreSQL specific default connection properties
	 */
	public static Properties createProperties(String host, int port, String database, String addParam,
			String defUser, String defUserPwd) {
		Properties dbProps = new Properties();
		dbProps.setProperty("PARAM_DB_HOST", host);
		dbProps.setProperty("PARAM_DB_PORT", String.valueOf(port));
		dbProps.setProperty("PARAM_DB_NAME", database);
		dbProps.setProperty("PARAM_DB_ADDITIONAL_PARAMS", addParam);
		dbProps.setProperty("PARAM_DB_USER", defUser);
		dbProps.setProperty("PARAM_DB_USER_PWD", defUserPwd);
		return dbProps;
	}

	@Override
	public String getTableType() {
		return "SEQUENCE";
	}

	@Override
	public boolean catalogExists(Connection conn, String schema) {
		// Initialize
		ResultSet rs = null;
		boolean ret = false;
		try {
			// Both the lower-case and the upper-case spellings are checked, because quoted and
			// unquoted schema names differ in case in PostgreSQL.
			String s = Localizer.getText(PostgreSqlDatabase.class, "SCHEMA_CHECK",
					this).replaceAll("(%schema_lower%)", schema.toLowerCase()).replaceAll(
					"(%schema_upper%)", schema.toUpperCase());
			try {
				rs = DBUtils.executeQuery2(conn, s);
				ret = rs.next();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
		return ret;
	}

	@Override
	public Vector<SequenceInfo> getTables(Connection conn, String schemaPattern, String tablePattern, String excludePattern,
			String[] types) {

		// Initialize
		Vector<SequenceInfo> ret = null;
		ResultSet rs = null;
		String catalogPattern = null;
		try {
			DatabaseMetaData md = conn.getMetaData();

			// Check schema
			rs = md.getSchemas();
			while (rs.next()) {
				// Schema names are upper-cased before comparison, so schemaPattern must be given
				// in upper case to match.
				String schemaName = rs.getString("TABLE_SCHEM").toUpperCase();
				Localizer.log(Level.CONFIG, "Analyzing schema " + schemaName);
				// The first schema matching the pattern fixes the catalog used for the table
				// lookup. If there is no match, an empty vector is returned instead of null.
				if (schemaName.equals(schemaPattern)) {
					ret = new Vector<SequenceInfo>(0);
					try {
						catalogPattern = rs.getString("TABLE_CATALOG").toUpperCase();
					} catch (Exception ex) {}
					break;
				}
			}
			DBUtils.closeResultSetAndStatement(rs);
			if (ret == null)
				return new Vector<SequenceInfo>(0);

			// Check tables
			rs = md.getTables(catalogPattern, schemaPattern.toLowerCase(), null, types);
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME").toUpperCase();
				String tableSchema = rs.getString("TABLE_SCHEM").toUpperCase();
				Localizer.log(Level.CONFIG, "Analyzing table " + tableSchema + "." + tableName);
				if (tableSchema.equals(schemaPattern)) {
					if (tablePattern != null && !StringUtils.matches(tableName, tablePattern))
						continue;
					if (excludePattern != null && StringUtils.matches(tableName, excludePattern))
						continue;
					SequenceInfo seq = SequenceInfo.fromMetaData(md, rs);
					if (seq != null)
						ret.addElement(seq);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure after the schema was found returns null, which tells it apart from the
			// empty result for an unknown schema.
			if (ret != null) {
				ret.removeAllElements();
				ret = null;
			}
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
		return ret;
	}

	@Override
	public void writeChars(ResultSet rs, String column, char[] c) throws SQLException {
		rs.updateString(column, new String(c));
	}

	@Override
	public void writeCharsAt(ResultSet rs, int columnIndex, char[] c) throws SQLException {
		rs.updateString(columnIndex, new String(c));
	}

	@Override
	public void writeReader(ResultSet rs, String column, Reader r) throws SQLException {
		char[] c = null;
		try {
			// If reading fails, c stays null and new String(c) then throws a NullPointerException
			// rather than writing an empty value.
			c = FileUtils.readChars(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rs.updateString(column, new String(c));
	}

	@Override
	public void writeReaderAt(ResultSet rs, int columnIndex, Reader r) throws SQLException {
		char[] c = null;
		try {
			c = FileUtils.readChars(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rs.updateString(columnIndex, new String(c));
	}

	@Override
	public char[] readChars(ResultSet rs, String column) throws SQLException {
		String clob = rs.getString(column);
		return clob != null ? clob.toCharArray() : null;
	}

	@Override
	public char[] readCharsAt(ResultSet rs, int columnIndex) throws SQLException {
		String clob = rs.getString(columnIndex);
		return clob != null ? clob.toCharArray() : null;
	}

	@Override
	public Reader readReader(String column, ResultSet rs) throws SQLException {
		String clob = rs.getString(column);
		return clob != null ? new StringReader(clob) : null;
	}

	@Override
	public Reader readReaderAt(int columnIndex, ResultSet rs) throws SQLException {
		String clob = rs.getString(columnIndex);
		return clob != null ? new StringReader(clob) : null;
	}
}
