package com.lf.commons.db;

import com.lf.commons.codec.CodecRegistry;
import com.lf.commons.codec.Configuration;

import com.lf.commons.db.export.SequenceInfo;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The base of the program's database connectors (one per DBMS). A connector is built from the
 * "PARAM_" settings of a connection; it keeps one main JDBC connection (connect2/disconnect) and
 * lends further connections from its pool (getConnection/releaseConnection).
 */
public abstract class AbstractDatabase {

	protected Properties properties = new Properties();
	protected DatabaseDialect dialect = null;
	/** The main connection, set by connect2. */
	protected Connection connection = null;
	/** The URL of the main connection. */
	protected String url = null;
	protected String productName = null;
	protected String databaseType = null;
	protected String driverClassName = null;
	protected String driverName = null;
	protected ConnectionPool connectionPool = null;
	private Configuration schemas = null;

	protected AbstractDatabase() {
	}

	public AbstractDatabase(Properties properties, DatabaseDialect dialect) {
		this.properties = properties;
		this.dialect = dialect;
		this.connectionPool = new ConnectionPool(this);
	}

	@Override
	protected void finalize() throws Throwable {
		// getUrl is abstract, so this finalizer runs subclass code on a partly torn-down object.
		disconnect();
		if (connectionPool != null) {
			connectionPool.destroy();
		}
	}

	// ====================================
	// CONNECTION
	// ====================================

	/**
	 * Opens the main connection.
	 * @return 0 if connected, 2 if the login failed, 1 on any other failure
	 */
	public abstract int connect2(String url);

	/** @return the JDBC URL, password included */
	public abstract String getUrl();

	public String getConnectionUrl() {
		return getUrl();
	}

	/** @return the URL with its password masked, for logs and lists */
	public abstract String maskPassword(String url);

	public boolean isConnected() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	public boolean isOpen() {
		return isConnected();
	}

	/** Closes the main connection and the pooled ones. */
	public synchronized void disconnect() {
		if (connectionPool != null) {
			// Only the pooled connections under the current URL are removed; ones lent under
			// another URL stay in the pool.
			connectionPool.removeConnections(getUrl());
		}
		if (connection != null) {
			// Unregistered before closing, so the registry never lists a closed connection.
			DatabaseDialect.unregisterSqlConnection(connection);
			DBUtils.closeConnection(connection);
			connection = null;
		}
	}

	/** @return the main connection, or null if not connected */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Opens a new JDBC connection (not pooled) and registers it in the connection registry.
	 */
	public Connection openConnection(String url) throws SQLException {
		// The Properties are empty, so the user and password must travel in the URL. The registry
		// is given only the masked URL, so it never holds the password.
		Connection con = getDriver().connect(url, new Properties());
		DatabaseDialect.registerSqlConnection(con, maskPassword(url), this);
		return con;
	}

	/** Opens a new JDBC connection to the connector's URL. */
	public Connection openConnection() throws SQLException {
		return openConnection(getUrl());
	}

	/** @return true if the main connection answers */
	public boolean isValid() {
		return isValid(connection);
	}

	/** @return true if the connection answers */
	public boolean isValid(Connection con) {
		try {
			// Waits at most 10 seconds for the answer.
			return con != null && con.isValid(10);
		} catch (SQLException e) {
			return false;
		}
	}

	public Connection connect() {
		return connect(getUrl());
	}

	/** @return a new connection as openConnection gives it, or null if it fails */
	public Connection connect(String url) {
		try {
			return openConnection(url);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Lends a connection of the pool (opened if none is free). */
	public Connection getConnection(String url) {
		return connectionPool.getConnection(url);
	}

	/** Gives a lent connection back to the pool. */
	public void releaseConnection(Connection con, String url) {
		connectionPool.release(con, url);
	}

	public Connection createConnection(String url) {
		return getConnection(url);
	}

	public Connection borrowConnection(String url) {
		return getConnection(url);
	}

	/** Lends a connection of the pool for the connector's URL. */
	public Connection createConnection() {
		return getConnection(getUrl());
	}

	/** @return the URL that the connections of this connector are pooled under */
	public String getConnectionSettings() {
		return getUrl();
	}

	/** Gives a lent connection back to the pool (as releaseConnection). */
	public void resetConnection(Connection con, String url) {
		releaseConnection(con, url);
	}

	/** @return true: a lost connection of a connector can be opened again */
	public boolean isReconnectable() {
		return true;
	}

	/** Gives a lent connection back to the pool; one opened by connect(url) is closed and unregistered. */
	public void disconnect(Connection con, String url) {
		// A null connection is handed to the pool as well. A connection the pool doesn't know is
		// closed and unregistered here.
		if (con == null || connectionPool.isPooled(con)) {
			releaseConnection(con, url);
		} else {
			DatabaseDialect.unregisterSqlConnection(con);
			DBUtils.closeConnection(con);
		}
	}

	public ConnectionPool getConnectionPool() {
		return connectionPool;
	}

	public Driver getDriver() {
		return DBUtils.findDriver(driverClassName);
	}

	public DatabaseDialect getDialect() {
		return dialect;
	}

	public DatabaseDialect getConnector() {
		return getDialect();
	}

	public Properties getProperties() {
		return properties;
	}

	public String getHost() {
		return properties.getProperty("PARAM_DB_HOST", "localhost");
	}

	public String getUser() {
		return properties.getProperty("PARAM_DB_USER", "");
	}

	public String getUserName() {
		return getUser();
	}

	/** @return true if the database runs inside the program (no server) */
	public boolean isEmbedded() {
		return false;
	}

	public String getPassword() {
		return properties.getProperty("PARAM_DB_USER_PWD", "");
	}

	public boolean isSslEnabled() {
		// A missing setting gives false; only "true", in any case, gives true.
		return Boolean.parseBoolean(properties.getProperty("PARAM_DB_USE_SSL"));
	}

	/** @return the name of the DBMS product that the main connection reaches, else the connector's */
	public String getProductName() {
		try {
			// Live metadata is used when connected; the field is the fallback when not connected
			// or on error.
			return isConnected() ? connection.getMetaData().getDatabaseProductName() : productName;
		} catch (SQLException e) {
			return productName;
		}
	}

	/** @return the name of the DBMS, which SQL statements for one DBMS name (QueryConfig.dbname) */
	public String getDatabaseName() {
		return productName;
	}

	public String getProductVersion() {
		return getSchemaName();
	}

	/** @return the version of the DBMS that the main connection reaches, or "" */
	public String getSchemaName() {
		try {
			return isConnected() ? connection.getMetaData().getDatabaseProductVersion() : "";
		} catch (SQLException e) {
			return "";
		}
	}

	/** @return the name of the connection this connector belongs to, or else its product name */
	public String getName() {
		// The dialect may be null for a connector built with the no-argument constructor.
		String name = dialect == null ? null : dialect.getConnectionName(this);
		return name != null ? name : productName;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public abstract ImageIcon getIcon();

	public String getCatalog() {
		return properties.getProperty("PARAM_DB_NAME", "");
	}

	public String getDriverVersion() {
		Driver driver = getDriver();
		// Major 8 and minor 0 give "8.0"; null when no driver class is found.
		return driver == null ? null : driver.getMajorVersion() + "." + driver.getMinorVersion();
	}

	// ====================================
	// SCHEMAS AND SEQUENCES
	// ====================================

	public String getSchemaSeparator() {
		return ".";
	}

	public String getSeparator() {
		return getSchemaSeparator();
	}

	public String getNameSeparator() {
		return getSchemaSeparator();
	}

	/** @return the table type that the metadata gives the tables of sequences */
	public String getTableType() {
		return "TABLE";
	}

	/**
	 * @return the schema that the connection's schema mapping (setting PARAM_DB_SCHEMAS) gives
	 *         the table or sequence, or null
	 */
	public synchronized String resolveAlias(String name) {
		// The mapping is decoded once and cached until refreshSchemas clears it. Without
		// PARAM_DB_SCHEMAS every name maps to null. Synchronized so two threads don't both decode
		// it.
		if (schemas == null) {
			String mapping = properties.getProperty("PARAM_DB_SCHEMAS");
			schemas = mapping == null ? new Configuration()
					: (Configuration) CodecRegistry.getCodec(Configuration.class).decode(mapping);
		}
		return schemas.getObject(name, String.class, null);
	}

	public String sequenceSchema(String name) {
		return resolveAlias(name);
	}

	public String getSchemaOverride(String name) {
		return resolveAlias(name);
	}

	public String lookupSchema(String name) {
		return resolveAlias(name);
	}

	public String getSchemaFor(String name) {
		return resolveAlias(name);
	}

	/** @return the table type of the tables that hold data (for metadata queries) */
	public String getFirstKey() {
		return getTableType();
	}

	/** @return the table type of views (for metadata queries) */
	public String getSecondKey() {
		return "VIEW";
	}

	/** @return true if the catalog (database, or schema where the DBMS has those) exists */
	public boolean catalogExists(Connection con, String catalog) {
		// Catalogs are searched first, then schemas, both case-insensitively. An SQLException in
		// one search is printed and the other still runs.
		try (ResultSet rs = con.getMetaData().getCatalogs()) {
			while (rs.next()) {
				if (rs.getString(1).equalsIgnoreCase(catalog)) {
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try (ResultSet rs = con.getMetaData().getSchemas()) {
			while (rs.next()) {
				if (catalog.equalsIgnoreCase(rs.getString(1))) {
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @return the tables of the catalog (as {@link com.lf.commons.db.export.SequenceInfo}) whose
	 *         names match the include and not the exclude pattern
	 */
	public Vector getTables(Connection con, String catalog, String includeRegEx, String excludeRegEx, String[] types) {
		Vector tables = new Vector(0);
		// Null schema and name patterns take every table of the catalog. The regexes must match
		// the whole name: "ORD.*" matches "ORDERS" but not "X_ORDERS".
		try (ResultSet rs = con.getMetaData().getTables(catalog, null, null, types)) {
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				if ((includeRegEx == null || name.matches(includeRegEx)) && (excludeRegEx == null || !name.matches(excludeRegEx))) {
					SequenceInfo info = SequenceInfo.fromMetaData(con.getMetaData(), rs);
					// Tables that SequenceInfo cannot describe are skipped. On an SQLException the
					// tables found so far are returned.
					if (info != null) {
						tables.addElement(info);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tables;
	}

	public abstract boolean sequenceExists(String schema, String sequenceName);

	public abstract boolean createSequence(String schema, String sequenceName, int currvalue);

	public abstract int currentSequenceValue(String schema, String sequenceName);

	public abstract int nextSequenceValue(String schema, String sequenceName);

	public abstract boolean resetSequence(String schema, String sequenceName, int currvalue);

	public abstract boolean dropSequence(String schema, String sequenceName);

	// ====================================
	// VALUES
	// ====================================

	/** @return the Java class that the connector uses for values of the JDBC type */
	public Class getColumnClass(int sqlType) {
		switch (sqlType) {
			case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.CLOB:
				return String.class;
			// Booleans are carried as Integer. BIGINT and the floating types go to BigDecimal so
			// no value loses range or precision. Types not listed give null.
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIT: case Types.BOOLEAN:
				return Integer.class;
			case Types.BIGINT: case Types.DECIMAL: case Types.NUMERIC: case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
				return java.math.BigDecimal.class;
			case Types.DATE:
				return java.sql.Date.class;
			case Types.TIME:
				return java.sql.Time.class;
			case Types.TIMESTAMP:
				return java.sql.Timestamp.class;
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
				return byte[].class;
			default:
				return null;
		}
	}

	public Class getJavaClassForSqlType(int sqlType) {
		return getColumnClass(sqlType);
	}

	public boolean isBinaryType(int sqlType) {
		return isBlobType(sqlType);
	}

	public boolean isBlobType(int sqlType) {
		return sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY || sqlType == Types.VARBINARY || sqlType == Types.BINARY;
	}

	public boolean isClobType(int sqlType) {
		// LONGVARCHAR counts as a CLOB, as LONGVARBINARY counts as a BLOB above.
		return sqlType == Types.CLOB || sqlType == Types.NCLOB || sqlType == Types.LONGVARCHAR || sqlType == Types.LONGNVARCHAR;
	}

	public Object getObjectValue(ResultSet rs, int index) throws SQLException {
		return rs.getObject(index);
	}

	public Object readValue(ResultSet rs, int index) throws SQLException {
		return getObjectValue(rs, index);
	}

	public byte[] readBytes(ResultSet rs, String column) throws SQLException {
		return rs.getBytes(column);
	}

	public byte[] readBytesAt(ResultSet rs, int index) throws SQLException {
		return rs.getBytes(index);
	}

	public byte[] readBytes(ResultSet rs, int index) throws SQLException {
		return readBytesAt(rs, index);
	}

	public InputStream readStream(String column, ResultSet rs) throws SQLException {
		return rs.getBinaryStream(column);
	}

	public InputStream readStreamAt(int index, ResultSet rs) throws SQLException {
		return rs.getBinaryStream(index);
	}

	public void writeBytes(ResultSet rs, String column, byte[] bytes) throws SQLException {
		rs.updateBytes(column, bytes);
	}

	public void writeBytesAt(ResultSet rs, int index, byte[] bytes) throws SQLException {
		rs.updateBytes(index, bytes);
	}

	public void writeBytes(ResultSet rs, int index, byte[] bytes) throws SQLException {
		writeBytesAt(rs, index, bytes);
	}

	public void writeStream(ResultSet rs, String column, InputStream input) throws SQLException {
		rs.updateBinaryStream(column, input);
	}

	public void writeStreamAt(ResultSet rs, int index, InputStream input) throws SQLException {
		rs.updateBinaryStream(index, input);
	}

	public char[] readChars(ResultSet rs, String column) throws SQLException {
		String text = rs.getString(column);
		return text == null ? null : text.toCharArray();
	}

	public char[] readCharsAt(ResultSet rs, int index) throws SQLException {
		String text = rs.getString(index);
		return text == null ? null : text.toCharArray();
	}

	public char[] readChars(ResultSet rs, int index) throws SQLException {
		return readCharsAt(rs, index);
	}

	public Reader readReader(String column, ResultSet rs) throws SQLException {
		return rs.getCharacterStream(column);
	}

	public Reader readReaderAt(int index, ResultSet rs) throws SQLException {
		return rs.getCharacterStream(index);
	}

	public void writeChars(ResultSet rs, String column, char[] chars) throws SQLException {
		rs.updateString(column, chars == null ? null : new String(chars));
	}

	public void writeCharsAt(ResultSet rs, int index, char[] chars) throws SQLException {
		rs.updateString(index, chars == null ? null : new String(chars));
	}

	public void writeChars(ResultSet rs, int index, char[] chars) throws SQLException {
		writeCharsAt(rs, index, chars);
	}

	public void writeReader(ResultSet rs, String column, Reader reader) throws SQLException {
		rs.updateCharacterStream(column, reader);
	}

	public void writeReaderAt(ResultSet rs, int index, Reader reader) throws SQLException {
		rs.updateCharacterStream(index, reader);
	}

	public String readString(ResultSet rs, String column) throws SQLException {
		return rs.getString(column);
	}

	public void writeString(ResultSet rs, String column, String value) throws SQLException {
		rs.updateString(column, value);
	}

	public void insertRow(ResultSet rs) throws SQLException {
		rs.insertRow();
	}

	public void updateRow(ResultSet rs) throws SQLException {
		rs.updateRow();
	}

	// ====================================
	// EXPORT AND IMPORT
	// ====================================

	/** @return the dialect, which keeps the connections and their connectors */
	public DatabaseDialect getRegistry() {
		return dialect;
	}

	public String getHostname() {
		return getHost();
	}

	public String getPort() {
		// No default here, unlike host and user; null if the setting is absent.
		return properties.getProperty("PARAM_DB_PORT");
	}

	/** @return the URL that {@link #openConnection(String)} opens a connection of its own with */
	public String getConnectionInfo() {
		return getUrl();
	}

	/** @return the schema (upper-cased, as the metadata gives it) that the name is mapped to, or the name */
	public String resolveSchema(String name) {
		String schema = resolveAlias(name);
		// Example: "orders" unmapped gives "ORDERS", and mapped to "sales" gives "SALES".
		return (schema != null ? schema : name).toUpperCase();
	}

	public String getDefaultSchema(String schema) {
		return schema;
	}

	/** Tables are given sequences named as they are. */
	public boolean hasSequence(String schema, String table) {
		return sequenceExists(schema, table);
	}

	public int getSequenceValue(String schema, String table) {
		return currentSequenceValue(schema, table);
	}

	/** @return the schema of the table's sequence, as the schema mapping gives it, or null */
	public String sequenceName(String table) {
		return resolveAlias(table);
	}

	/** @return the query with each %TABLE% in it replaced by the table, with its mapped schema */
	public String resolveQuery(String sql, String table) {
		String schema = resolveAlias(table);
		// Only the token of this exact table is replaced. With ORDERS mapped to S1, "select * from
		// %ORDERS%" gives "select * from S1.ORDERS", and without a mapping "select * from ORDERS".
		return sql.replace("%" + table + "%", schema != null ? schema + getSchemaSeparator() + table : table);
	}

	/** @return the SQL with each %TABLE% in it replaced by the table, with the schema its mapping gives it */
	public String expand(String sql) {
		// Every %name% token made of letters, digits or underscores is replaced, each table with
		// its own mapped schema. Tokens holding other characters are left as they are.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("%(\\w+)%").matcher(sql);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String schema = resolveAlias(matcher.group(1));
			String table = schema != null ? schema + getSchemaSeparator() + matcher.group(1) : matcher.group(1);
			// quoteReplacement keeps a "$" or "\" in a schema or table name from being read as a
			// group reference.
			matcher.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(table));
		}
		return matcher.appendTail(result).toString();
	}

	public String buildPropsQuery(String sql, String table) {
		return resolveQuery(sql, table);
	}

	/**
	 * Creates those of the schemas that don't exist yet, through the main connection.
	 * @return false if one could not be created
	 */
	public boolean createSchemas(String[] names) {
		// A null array creates nothing and returns true. The loop stops at the first failure, and
		// schemas created before it remain. Needs the main connection to be open.
		for (String name : names != null ? names : new String[0]) {
			try {
				if (!catalogExists(connection, name)) DBUtils.execute3(connection, "create schema " + name);
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/** Reads the schema mapping (setting PARAM_DB_SCHEMAS) again, as the schemas may have changed. */
	public synchronized void refreshSchemas(String[] names) {
		// The names are not used; clearing the cache makes the next resolveAlias read
		// PARAM_DB_SCHEMAS again.
		schemas = null;
	}

	public void updateSchemas(String[] names) {
		refreshSchemas(names);
	}

	/** @return the table with the schema its mapping gives it, for SQL statements */
	public String quoteTableName(String table) {
		return resolveQuery("%" + table + "%", table);
	}

	/** Sets the column as {@link #setColumnValue} does and notes it among the changed columns. */
	public void updateColumn(ResultSet rs, String column, String value, java.util.List changed) {
		// The column joins changed only after it was set; a failed set throws and leaves changed
		// as it was.
		if (!setColumnValue(rs, column, value, null)) {
			throw new IllegalArgumentException("Column " + column + " cannot take the value " + value);
		}
		changed.add(column);
	}

	public Class getJavaClass(int sqlType) {
		return getColumnClass(sqlType);
	}

	public boolean supportsImport() {
		return true;
	}

	public void setSchema(String schema) {
		// A null argument keeps the setting it had.
		if (schema != null) {
			properties.setProperty("PARAM_DB_SCHEMA", schema);
		}
	}

	public void setCatalog(String catalog) {
		if (catalog != null) {
			properties.setProperty("PARAM_DB_NAME", catalog);
		}
	}

	/**
	 * @return the value of the column as text (binary values in Base64), the name of its class and
	 *         "true" if it is null, or null if it cannot be read
	 */
	public String[] getFieldValue(ResultSet rs, String column) {
		try {
			Object value = rs.getObject(column);
			// Blob and Clob values are read whole into memory, starting at position 1 as JDBC
			// counts.
			if (value instanceof java.sql.Blob) {
				value = ((java.sql.Blob) value).getBytes(1, (int) ((java.sql.Blob) value).length());
			} else if (value instanceof java.sql.Clob) {
				value = ((java.sql.Clob) value).getSubString(1, (int) ((java.sql.Clob) value).length());
			}
			// Example results: null gives {"", "", "true"}; Integer 42 gives {"42",
			// "java.lang.Integer", "false"}. The bytes 1, 2, 3 give "AQID", and a Blob gives class
			// "[B" since it was read into a byte[] first.
			String text = value instanceof byte[] ? java.util.Base64.getEncoder().encodeToString((byte[]) value) : value == null ? "" : value.toString();
			return new String[] {text, value == null ? "" : value.getClass().getName(), String.valueOf(value == null)};
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Sets the column to the value that {@link #getFieldValue} gave as text (null for a null value). */
	public boolean setColumnValue(ResultSet rs, String column, String data, Object format) {
		// Any parse error, such as a bad number, date or Base64 text, is caught with the rest, so
		// the method returns false rather than throwing. The format argument is never read.
		try {
			int index = rs.findColumn(column);
			int type = rs.getMetaData().getColumnType(index);
			// Null text is taken as SQL NULL, so an empty string is not. A numeric or date column
			// given "" fails and returns false.
			if (data == null) {
				rs.updateNull(index);
			} else if (isBlobType(type)) {
				rs.updateBytes(index, java.util.Base64.getDecoder().decode(data));
			} else if (type == Types.DATE) {
				rs.updateDate(index, java.sql.Date.valueOf(data));
			} else if (type == Types.TIME) {
				rs.updateTime(index, java.sql.Time.valueOf(data));
			} else if (type == Types.TIMESTAMP) {
				rs.updateTimestamp(index, java.sql.Timestamp.valueOf(data));
			} else if (type == Types.BIT || type == Types.BOOLEAN) {
				rs.updateBoolean(index, data.equals("1") || Boolean.parseBoolean(data));
			} else if (getColumnClass(type) == Integer.class || getColumnClass(type) == java.math.BigDecimal.class) {
				rs.updateBigDecimal(index, new java.math.BigDecimal(data));
			} else {
				rs.updateString(index, data);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public int getCurrentValue(String schema, String table) {
		return getSequenceValue(schema, table);
	}

	public String getHostName() {
		return getHost();
	}
}
