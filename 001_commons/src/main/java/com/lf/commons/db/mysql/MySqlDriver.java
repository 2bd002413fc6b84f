/*
 * Adapts the shared database layer to MySQL. It builds and masks JDBC URLs from connection
 * properties, opens connections and reports login outcomes as status codes. Because MySQL has no
 * sequence objects, it emulates each sequence as a table named with a "SEQ_" prefix and an
 * AUTO_INCREMENT ID. A new value is the key generated by inserting a row, and the current value is
 * the largest stored ID. Table listing and key metadata treat MySQL databases as catalogs and copy
 * the catalog name into the schema fields the shared layer reads.
 */
package com.lf.commons.db.mysql;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.db.export.SequenceInfo;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.StringUtils;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/**
 * SQL templates are looked up by key through Localizer.getStatement. Each method fills the
 * %sequence% and %start% placeholders with replaceAll before running the statement.
 */
@SqlStatements(value = {
		@QueryConfig(key = "SEQUENCE_NEXTVAL", text = "insert into %sequence% (DUMMY) values ('')"),
		@QueryConfig(key = "SEQUENCE_DROP", text = "drop table %sequence%"),
		@QueryConfig(key = "SEQUENCE_CURRVAL", text = "select coalesce(max(ID), 0) from %sequence%"),
		@QueryConfig(key = "SEQUENCE_CREATE", text = "create table %sequence% (ID int not null AUTO_INCREMENT, DUMMY char(1) not null, primary key(ID))"),
		@QueryConfig(key = "SEQUENCE_START", text = "alter table %sequence% AUTO_INCREMENT = %start%"),
		@QueryConfig(key = "CHANGE_PWD", text = "set password for '%user%'@'%' = PASSWORD('%password%')") })
public class MySqlDriver extends AbstractDatabase {
	public static final String PRODUCT_NAME = "MySQL";
	public static final String DB_TYPE_NAME = "MySQL";
	public static final String DRIVER_CLASS_NAME = "com.mysql.cj.jdbc.Driver";
	public static final String DRIVER_NAME = "MySQL Driver";
	// When the logo resource cannot be found this is null, and the icon loaders below then receive
	// the text "null".
	public static final URL LOGO_URL = MySqlDriver.class.getResource("/com/lf/commons/resource/mysql_logo_16.png");

	static {
		// Registers a driver instance with DriverManager when the class loads. Any failure, such
		// as the connector class being absent, is ignored here, and isDriverAvailable reports
		// whether the driver can be found.
		try {
			DriverManager.registerDriver((Driver)Class.forName(DRIVER_CLASS_NAME).newInstance());
		} catch (Exception ex) {
		}
	}

	public MySqlDriver() throws InstantiationException {
		// Outside design time this constructor always throws, so running code must use the
		// Properties constructor.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public MySqlDriver(Properties parameters, DatabaseDialect sqlDialect) {
		super(parameters, sqlDialect);
		
		// All five keys must be present, including port and password, even though the message
		// names only the database and user.
		if (!parameters.containsKey("PARAM_DB_HOST") || !parameters.containsKey("PARAM_DB_PORT") || !parameters.containsKey("PARAM_DB_NAME") || !parameters.containsKey("PARAM_DB_USER")
				|| !parameters.containsKey("PARAM_DB_USER_PWD")) {
			throw new IllegalArgumentException("Database name and default user must be specified!");
		}
		
		this.productName = PRODUCT_NAME;
		this.databaseType = DB_TYPE_NAME;
		this.driverClassName = DRIVER_CLASS_NAME;
		this.driverName = DRIVER_NAME;
	}
	
	@Override
	public String maskPassword(String url) {
		// Only the exact text "password=" plus the parsed value is replaced. If the URL holds no
		// password, or an empty one, it is returned as given.
		Properties props = DBUtils.parseQueryProperties(url);
		StringBuffer buf = new StringBuffer(0);
		buf.append(url);
		String pwd = props.getProperty("password");
		if ( pwd != null && !pwd.isEmpty()) {
			StringUtils.replace(buf, "password=" + pwd, "password=***");
		}
	    return buf.toString();
	}	
	

	/**
	 * Builds the JDBC URL from the connection parameters.
	 */
	public String buildUrl() {
		StringBuilder url = new StringBuilder(0);
		url.append("jdbc:mysql://");
		if (properties.containsKey("PARAM_DB_HOST")) {
			url.append(properties.getProperty("PARAM_DB_HOST"));
			if (properties.containsKey("PARAM_DB_PORT")) {
				url.append(":" + properties.getProperty("PARAM_DB_PORT"));
			}
		}
		url.append("/" + properties.getProperty("PARAM_DB_NAME"));
		url.append("?user=" + encodeParam(properties.getProperty("PARAM_DB_USER")));
		if (properties.containsKey("PARAM_DB_USER_PWD")) {
			url.append("&password=" + encodeParam(properties.getProperty("PARAM_DB_USER_PWD")));
		}
		
		if (properties.containsKey("PARAM_DB_USE_SSL")) {
			boolean useSsl = false;
			try {
				// parseBoolean returns true only for "true" in any letter case, and any other text
				// leaves SSL off. When SSL is on, the three flags are added together so that the
				// server certificate is checked as well.
				useSsl = Boolean.parseBoolean(properties.getProperty("PARAM_DB_USE_SSL"));
			} catch (Exception ignored) {}
			if (useSsl) {
				url.append("&useSSL=true&requireSSL=true&verifyServerCertificate=true");
			}
		}		

		if (properties.containsKey("PARAM_DB_ADDITIONAL_PARAMS") && !StringUtils.isBlank(properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS"))) {
			String custom = properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS");
			// Extra parameters are joined with "&" unless they already begin with one, so both
			// "a=1" and "&a=1" give "...&a=1".
			if (!custom.startsWith("&")) {
				url.append("&");
			}
			url.append(custom);
		}
		
		return url.toString();
	}

	private static String encodeParam(String value) {
		try {
			// URLEncoder form-encodes a space as "+", so it is turned into "%20", and "a b&c"
			// becomes "a%20b%26c". UTF-8 is a charset every Java platform must support, so the
			// fallback to the raw value is not reached in practice.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException ex) {
			return value;
		}
	}

	public Connection openConnection(String url) throws SQLException {
		Connection con = null;
		
		// Only the masked URL is logged. The real URL, which carries the credentials, is passed to
		// the driver with empty Properties.
		String async_url = maskPassword(url);
		Localizer.log(Level.CONFIG, "Connecting to " + async_url);
		
		con = getDriver().connect(url, new Properties());
		
		// Unlike connect2, this does not keep the connection or URL in the object's state, so the
		// caller owns the returned connection.
		DatabaseDialect.registerConnection(con, maskPassword(url), this);

		return con;
	}	
	
	
	@Override
	public synchronized int connect2(String url) {
		// Returns 0 when already connected or on success, 2 when login is refused, and 1 for any
		// other failure.
		if (isConnected()) {
			return 0;
		} else {
			try {
				String async_url = maskPassword(url);
				Localizer.log(Level.CONFIG, "Connecting to " + async_url);
				
				connection = getDriver().connect(url, new Properties());
				DatabaseDialect.registerConnection(connection, maskPassword(url), this);

				// The URL is stored only after a successful connect, and getUrl returns it while
				// connected.
				this.url = url;
				return 0;
			} catch (SQLException ex) {
				String msg = ex.getMessage();
				System.out.println(msg);
				
				// SQL state 28000 alone does not count as refused login. Removing the phrase makes
				// the message shorter only if it contains "Access denied for user", which turns
				// this into a contains test.
				if (ex.getSQLState() != null && ex.getSQLState().equals("28000") 
						&& msg.replaceAll("(Access[ ]denied[ ]for[ ]user)", "").length() < msg.length()) {
					return 2;
				}
				
				// With no password configured, any other SQL failure is also reported as refused
				// login (2) rather than as an error (1).
				if (getPassword() == null || getPassword().trim().isEmpty()) {
					return 2;
				}
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return 1;
	}

	@Override
	public boolean isConnected() {
		return super.isConnected();
	}

	@Override
	public String getUrl() {
		// While connected this returns the URL that was actually used, and otherwise it rebuilds
		// the URL from the current properties.
		if (isConnected()) {
			return url;
		} else {
			return buildUrl();
		}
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
	public boolean sequenceExists(String schema, String seq) {
		// The metadata pattern is the bare "SEQ_" name. A schema that lookupSchema registers for
		// this sequence takes precedence over the one passed in.
		String name = "SEQ_" + seq;
		if (super.lookupSchema(seq) != null) {
			schema = super.lookupSchema(seq);
		}
		
		ResultSet rs = null;
		boolean result = false;
		Connection conn = null;
		try {
			// Each sequence method borrows a connection for getUrl() and returns it in finally, so
			// errors leave no connection held. Errors are printed and reported as false or -1.
			conn = getConnection(getUrl());
			
			// The table-name pattern is "SEQ_" plus the name with no schema prefix; the schema (the
			// connection's database where none is given) is passed as the catalog, which MySQL's
			// databases are in the metadata (the driver ignores a schema).
			rs = conn.getMetaData().getTables(schema != null ? schema : conn.getCatalog(), null, name, new String[] { getTableType() });
			result = rs.next();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(conn, getUrl());
			} catch (Exception ignored) {}
		}
		
		return result;
	}

	@Override
	public boolean createSequence(String schema, String seq, int currval) {
		// Example: with currval 5, the table is created, AUTO_INCREMENT is set to 5 and one row is
		// inserted, so the current value reads 5. With currval 0, AUTO_INCREMENT is set to 1 and
		// nothing is inserted, so the current value is 0 and the next value is 1.
		if (currval < 0) {
			throw new IllegalArgumentException("Parameter currval must be >= 0");
		}
		
		String sq = "SEQ_" + seq;
		if (super.lookupSchema(seq) != null) {
			schema = super.lookupSchema(seq);
		}
		if (schema != null) {
			// The qualified form is schema, then getSeparator(), then "SEQ_" plus the name. It is
			// used only in SQL text, while the metadata lookup uses the bare name.
			sq = schema + getSeparator() + sq;
		}
		
		Connection conn = null;
		boolean result = false;
		try {
			String query;
			conn = getConnection(getUrl());
			// Auto-commit is turned on so that the DDL and the priming insert take effect without
			// an explicit commit.
			conn.setAutoCommit(true);
			
			/** Create sequence */
			query = Localizer.getStatement(MySqlDriver.class, "SEQUENCE_CREATE", this).replaceAll("(%sequence%)", sq);
			result = DBUtils.executeUpdate2(conn, query);
			
			/** Set the initial value; AUTO_INCREMENT starts at 1 at the lowest */
			query = Localizer.getStatement(MySqlDriver.class, "SEQUENCE_START", this).replaceAll("(%sequence%)", sq).replaceAll("(%start%)", String.valueOf(Math.max(currval, 1)));
			result = DBUtils.executeUpdate2(conn, query);
			// The insert consumes the value given to AUTO_INCREMENT, so afterwards max(ID), which
			// is what currentSequenceValue reads, equals currval.
			if (currval >= 1) {
				/** Now change current value to requested value */
				nextSequenceValue(schema, seq);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				releaseConnection(conn, getUrl());
			} catch (Exception ignored) {}
		}
		
		return result;
	}

	@Override
	public int currentSequenceValue(String schema, String seq) {
		String sq = "SEQ_" + seq;
		if (super.lookupSchema(seq) != null) {
			schema = super.lookupSchema(seq);
		}
		if (schema != null) {
			sq = schema + getSeparator() + sq;
		}
		
		ResultSet rs = null;
		int result = -1;
		Connection conn = null;
		try {
			/** %sequence% variable must be replaced since it is part of a query */
			String query = Localizer.getStatement(MySqlDriver.class, "SEQUENCE_CURRVAL", this).replaceAll("(%sequence%)", sq);
			conn = getConnection(getUrl());
			rs = DBUtils.executeQuery2(conn, query);
			if (rs.next()) {
				result = rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(conn, getUrl());
			} catch (Exception ignored) {}
		}
		
		return result;
	}

	@Override
	public int nextSequenceValue(String schema, String seq) {
		String sq = "SEQ_" + seq;
		if (super.lookupSchema(seq) != null) {
			schema = super.lookupSchema(seq);
		}
		if (schema != null) {
			sq = schema + getSeparator() + sq;
		}
		
		ResultSet rs = null;
		int result = -1;
		Connection conn = null;
		try {
			/** %sequence% variable must be replaced since it is part of a query */
			String query = Localizer.getStatement(MySqlDriver.class, "SEQUENCE_NEXTVAL", this).replaceAll("(%sequence%)", sq);
			conn = getConnection(getUrl());
			conn.setAutoCommit(true);
			// Inserting a row makes MySQL generate the next ID, and that generated key is read
			// back as the new sequence value. Each call therefore leaves one more row in the
			// table.
			ResultSet keys = DBUtils.executeWithKeys(conn, query, true).getGeneratedKeys();
			keys.next();
			result = keys.getInt(1);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(conn, getUrl());
			} catch (Exception ignored) {}
		}
		
		return result;
	}

	@Override
	public boolean resetSequence(String schema, String seq, int currval) {
		/** Method to recreate sequence with new current value */
		if (currval < 0) {
			throw new IllegalArgumentException("Parameter currval must be >= 0");
		}		
		
		String sq = "SEQ_" + seq;
		if (super.lookupSchema(seq) != null) {
			schema = super.lookupSchema(seq);
		}
		if (schema != null) {
			sq = schema + getSeparator() + sq;
		}
		
		Connection conn = null;
		boolean result = false;
		try {
			/** Drop sequence only if it already exists, in order not to cause SQLException */
			if (sequenceExists(schema, seq)) {
				String query = "";
				conn = getConnection(getUrl());
				conn.setAutoCommit(true);
				
				query = Localizer.getStatement(MySqlDriver.class, "SEQUENCE_DROP", this).replaceAll("(%sequence%)", sq);
				try {
					DBUtils.executeUpdate2(conn, query);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
			
			result = createSequence(schema, seq, currval);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				releaseConnection(conn, getUrl());
			} catch (Exception ignored) {}
		}
		
		return result;
	}

	@Override
	public boolean dropSequence(String schema, String seq) {
		String sq = "SEQ_" + seq;
		if (super.lookupSchema(seq) != null) {
			schema = super.lookupSchema(seq);
		}
		if (schema != null) {
			sq = schema + getSeparator() + sq;
		}
		
		Connection conn = null;
		boolean result = false;
		try {
			conn = getConnection(getUrl());
			conn.setAutoCommit(true);
			/** %sequence% variable must be replaced since it is part of a query */
			String query = Localizer.getStatement(MySqlDriver.class, "SEQUENCE_DROP", this).replaceAll("(%sequence%)", sq);
			// The result is whatever executeUpdate2 reports for the drop, or false if an exception
			// is thrown.
			result = DBUtils.executeUpdate2(conn, query);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				releaseConnection(conn, getUrl());
			} catch (Exception ignored) {}
		}
		
		return result;
	}

	@Override
	public ImageIcon getIcon() {
		// The icon is loaded from the string form of the resource URL, the same way
		// createDriverInfo loads it.
		return IconLoader.load(String.valueOf(LOGO_URL));
	}

	public static DatabaseInfo createDriverInfo() {
		return new DatabaseInfo(MySqlDriver.class.getName(), DB_TYPE_NAME, IconLoader.load(String.valueOf(LOGO_URL)), isDriverAvailable());
	}

	public static boolean isDriverAvailable() {
		// Reports whether the connector class can be found, which createDriverInfo records in the
		// DatabaseInfo.
		return DBUtils.findDriver(DRIVER_CLASS_NAME) != null;
	}

	public static Properties createProperties(String host, int port, String db, String addParams, String user, String pwd) {
		// Properties rejects null values, so all six arguments must be non-null. The port is
		// stored as decimal text, matching what buildUrl appends.
		Properties params = new Properties();

		/* Network definition */
		params.setProperty("PARAM_DB_HOST", host);
		params.setProperty("PARAM_DB_PORT", String.valueOf(port));
		params.setProperty("PARAM_DB_NAME", db);
		params.setProperty("PARAM_DB_ADDITIONAL_PARAMS", addParams);

		/* User definition */
		params.setProperty("PARAM_DB_USER", user);
		params.setProperty("PARAM_DB_USER_PWD", pwd);
		return params;
	}

	@Override
	public boolean catalogExists(Connection conn, String catalog) {
		ResultSet rs = null;
		boolean result = false;
		
		try {
			DatabaseMetaData dmd = conn.getMetaData();
			rs = dmd.getCatalogs();

			while (rs.next()) {
				// The match is an exact, case-sensitive comparison with each catalog name. Any
				// error gives false.
				if (rs.getString("TABLE_CAT").equals(catalog)) {
					result = true;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
		return result;
	}

	/**
	 * Lists the tables of the given catalog; MySQL reports databases as catalogs.
	 */
	@Override
	public Vector getTables(Connection conn, String schema, String tablePattern, String excludePattern, String[] types) {
		ResultSet rs = null;
		
		Vector<SequenceInfo> result = null;
		String curCatalog = null;
		try {
			
			DatabaseMetaData dmd = conn.getMetaData();
			
			// The named database is first looked up among the catalogs. If no catalog name equals
			// it, an empty Vector is returned without listing any tables.
			rs = dmd.getCatalogs();
			
			while (rs.next()) {
				if (rs.getString("TABLE_CAT").equals(schema)) {
					result = new Vector<SequenceInfo>(0);
					try {
						curCatalog = rs.getString("TABLE_CAT");
					} catch (Exception ignored) {}
					break;
				}
			}
			
			DBUtils.closeResultSetAndStatement(rs);
			
			if (result == null) {
				return new Vector<SequenceInfo>(0);
			}

			// Tables are listed under the matched catalog with no schema pattern and the caller's
			// table types. Rows are then checked again against the catalog name.
			rs = dmd.getTables(curCatalog, null, null, types);
			
			String name;
			while (rs.next()) {
				name = rs.getString("TABLE_NAME");
				String curTCAT = rs.getString("TABLE_CAT");
				
				if (curTCAT != null && curTCAT.equals(schema)) {
					// A null pattern disables that filter. Otherwise the name must pass the
					// include test and fail the exclude test, both done with StringUtils.contains.
					if ((tablePattern == null || StringUtils.contains(name, tablePattern)) 
							&& (excludePattern == null || !StringUtils.contains(name, excludePattern))) {
						SequenceInfo seqi = readTable(dmd, rs);
						if (seqi != null) {
							if (seqi.getProperties() != null) {
								// MySQL reports no schema, so the database name is written into
								// TABLE_SCHEM for callers that read schema fields.
								seqi.getProperties().setProperty("TABLE_SCHEM", schema);
							}
							result.addElement(seqi);
						}
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
			// On any error the partly filled Vector is cleared and null is returned. The caller
			// therefore sees an empty Vector when the database is absent and null when listing
			// fails.
			if (result != null) {
				result.removeAllElements();
				result = null;
			}
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
		return result;
	}

	private static SequenceInfo readTable(DatabaseMetaData dmd, ResultSet rs) {
		SequenceInfo seqi = null;
		ResultSet exp = null;
		ResultSet imp = null;
		try {
			Properties tablePro = DBUtils.readRowAsProperties(rs);
			seqi = new SequenceInfo(tablePro);
			// The catalog name is used as both catalog and schema, and it is copied into the
			// schema fields of every foreign-key and primary-key row.
			String catalog = tablePro.getProperty("TABLE_CAT");
			String schema = tablePro.getProperty("TABLE_CAT");
			String tbn = tablePro.getProperty("TABLE_NAME");
			exp = dmd.getImportedKeys(catalog, schema, tbn);
			while (exp.next()) {
				Properties expk = DBUtils.readRowAsProperties(exp);
				expk.setProperty("FKTABLE_SCHEM", schema);
				expk.setProperty("PKTABLE_SCHEM", schema);
				seqi.addImportedKey(expk);
			}
			imp = dmd.getPrimaryKeys(catalog, schema, tbn);
			while (imp.next()) {
				Properties impk = DBUtils.readRowAsProperties(imp);
				impk.setProperty("TABLE_SCHEM", schema);
				seqi.addPrimaryKey(impk);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure while reading either key set discards the whole entry, and getTables then
			// skips this table.
			if (seqi != null) {
				seqi = null;
			}
		} finally {
			DBUtils.closeResultSetAndStatement(exp);
			DBUtils.closeResultSetAndStatement(imp);
		}
		return seqi;
	}
	
	@Override
	public Class getColumnClass(int sqlType) {
		// Only these JDBC type codes are mapped. Any other type code, such as BIGINT or BLOB,
		// gives null.
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
			return String.class;
		case Types.INTEGER:
			return Integer.class;
		case Types.DATE:
			return Date.class;
		case Types.TIME:
			return Time.class;
		case Types.TIMESTAMP:
			return Timestamp.class;
		case Types.DECIMAL:
			return BigDecimal.class;
		case Types.LONGVARBINARY:
			return byte[].class;
		case Types.LONGVARCHAR:
			return char[].class;
		default:
			return null;
		}
	}

	@Override
	public void writeBytes(ResultSet rs, String label, byte[] data) {
		try {
			// The byte array is wrapped as a stream with its exact length. Errors are printed and
			// not passed to the caller.
			rs.updateBinaryStream(label, new ByteArrayInputStream(data), data.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void writeBytesAt(ResultSet rs, int index, byte[] data) {
		try {
			rs.updateBinaryStream(index, new ByteArrayInputStream(data), data.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void writeStream(ResultSet rs, String label, InputStream data) {
		// The whole stream is first copied into memory in 1024-byte chunks, because
		// updateBinaryStream is given an exact length. The input stream is left open.
		byte[] buf = new byte[1024];
		int read = 0;
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((read = data.read(buf)) != -1) {
				baos.write(buf, 0, read);
			}
			baos.flush();
			baos.close();
			byte[] bs = baos.toByteArray();
			rs.updateBinaryStream(label, new ByteArrayInputStream(bs), bs.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}

	@Override
	public void writeStreamAt(ResultSet rs, int index, InputStream data) {
		// Same buffering as writeStream, but the column is chosen by index rather than by label.
		byte[] buf = new byte[1024];
		int read = 0;
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((read = data.read(buf)) != -1) {
				baos.write(buf, 0, read);
			}
			baos.flush();
			baos.close();
			byte[] bs = baos.toByteArray();
			rs.updateBinaryStream(index, new ByteArrayInputStream(bs), bs.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
