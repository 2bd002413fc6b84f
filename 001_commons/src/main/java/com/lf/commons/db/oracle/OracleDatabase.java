package com.lf.commons.db.oracle;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.StringUtils;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import oracle.sql.BLOB;

/**
 * OracleDatabase represents an <a href='http://www.oracle.com/db'>Oracle Enterprise or Express Database</a>.
 */
@SqlStatements (value = {
		@QueryConfig(key = "SEQUENCE_NEXTVAL", text = "select %sequence%.nextval from DUAL"),
		@QueryConfig(key = "SEQUENCE_CREATE", text = "create sequence %sequence% start with %initval%"),
		@QueryConfig(key = "SEQUENCE_DROP", text = "drop sequence %sequence%"),
		@QueryConfig(key = "SEQUENCE_CHECK", text = "select object_name from all_objects where object_name = '%sequence%' and owner = '%schema%' and object_type = 'SEQUENCE'"),
		@QueryConfig(key = "CHANGE_PWD", text = "alter user %user% identified by \"%password%\"") })
@SuppressWarnings("serial")
public class OracleDatabase extends AbstractDatabase {

	static {
		// Registration failure is swallowed so the class still loads without the driver jar.
		// isDriverAvailable reports whether the driver is present.
		try {
			// register the jdbc driver
			DriverManager.registerDriver((Driver) Class.forName("oracle.jdbc.OracleDriver").newInstance());
		} catch (final Exception e) {
			// just ignore, driver may not be present
		}
	}

	public static final String DATABASE_TYPE = "Oracle";
	public static final String DATABASE_NAME = DATABASE_TYPE;
	public static final String DRIVER_CLASS_NAME = "oracle.jdbc.OracleDriver";
	public static final String DRIVER_DESCRIPTION = "Oracle Driver";
	public static final URL LOGO_URL = OracleDatabase.class.getResource("/com/lf/commons/resource/oracle_logo_16.png");

	// This is derived only from the SID being "xe", ignoring case. A service-name-only setup stays
	// false.
	public boolean isExpressEdition = false; /* if true, equals SID=xe */

	/**
	 * Do not use this constructor!
	 */
	public OracleDatabase() throws InstantiationException {
		super();
		// This constructor exists only for bean builders at design time. At run time it always
		// throws.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Constructs a new OracleDatabase instance with the specified parameters value. <u>Note:</u> you probably
	 * want to use the {@link #buildProperties} method in order to fill the parameters object.
	 * @param params the database parameters (host, port, schema, etc..)
	 * @param dialect the dialect
	 */
	public OracleDatabase(final Properties params, final DatabaseDialect dialect) {
		super(params, dialect);

		// verify required database parameters
		if ((!params.containsKey("PARAM_DB_HOST")) || (!params.containsKey("PARAM_DB_PORT"))
				|| (!params.containsKey("PARAM_DB_SID")) || (!params.containsKey("PARAM_DB_USER"))
				|| (!params.containsKey("PARAM_DB_USER_PWD"))) {
			throw new IllegalArgumentException(
					"Database host, port, SID, and default user/password must be specified!");
		}

		// initialize other properties
		databaseType = DATABASE_TYPE;
		productName = DATABASE_NAME;
		driverClassName = DRIVER_CLASS_NAME;
		driverName = DRIVER_DESCRIPTION;

		// determine if Express Edition
		isExpressEdition = params.getProperty("PARAM_DB_SID", "").equalsIgnoreCase("xe");
	}

	/**
	 * Returns the JDBC connection URL without password.
	 * @param conUrl the connection URL to strip.
	 * @return the JDBC url without the password.
	 */
	@Override
	public String maskPassword(final String conUrl) {
		final StringBuffer sb = new StringBuffer(0);
		// the password sits between a '/' and a '@', so use a regexp to mask it
		final String pwd = StringUtils.extractMatch(conUrl, "(/.*@)");
		sb.append(conUrl);
		// If the URL contains no '/...@' part, the extracted match is whatever StringUtil returns
		// for no match, and the URL is returned as replaceIn leaves it.
		StringUtils.replaceIn(sb, pwd, "/***@");
		return sb.toString();
	}

	/**
	 * Returns the JDBC connection URL to be used to connect to the database. PARAM_DB_SID and
	 * PARAM_DB_SERVICE are exclusive, so SID takes precedence over service name.
	 * @return the Oracle jdbc url.
	 */
	public String buildJdbcUrl() {
		/* building an Oracle driver using SID is :
		 * jdbc:oracle:thin:<user>/<password>@<server>:<port>:<DB_SID>
		 * using service name is :
		 * jdbc:oracle:thin:<user>/<password>@<server>:<port>/<service_name>
		 */
		final StringBuilder sb = new StringBuilder(0);
		sb.append("jdbc:oracle:thin:");
		sb.append(properties.getProperty("PARAM_DB_USER"));
		sb.append('/');
		sb.append(properties.getProperty("PARAM_DB_USER_PWD"));
		sb.append('@');
		sb.append(properties.getProperty("PARAM_DB_HOST"));
		sb.append(':');
		sb.append(properties.getProperty("PARAM_DB_PORT"));
		final String sid = properties.getProperty("PARAM_DB_SID");
		final String serviceName = properties.getProperty("PARAM_DB_SERVICE");
		// SID and ServiceName are exclusive (SID takes precedence)
		if ((sid == null) || sid.trim().isEmpty()) {
			// With neither SID nor service, the URL ends at the port.
			if ((serviceName == null) || serviceName.trim().isEmpty()) {
				// neither SID nor service name given
			} else {
				sb.append('/');
				sb.append(serviceName);
			}
		} else {
			sb.append(':');
			sb.append(sid);
		}

		// advanced settings
		if (properties.containsKey("PARAM_DB_ADDITIONAL_PARAMS") && !StringUtils.isBlank(properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS"))) {
			final String params = properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS");
			// A leading '?' is added only when the extra parameters lack one, so "a=b" and "?a=b"
			// give the same URL.
			if (!params.startsWith("?")) {
				sb.append("?");
			}
			sb.append(params);
		}
		return sb.toString();
	}

	/**
	 * Opens a connection to the databse and creates the master connection.
	 * @return 0 if connection is opened, 2 if the login is refused or no password is set, 1 otherwise.
	 */
	@Override
	public synchronized int connect2(final String connectionUrl) {
		// An already working master connection is kept as is. The URL passed in is ignored and 0
		// is returned.
		if (isConnected()) {
			return 0;
		}

		try {
			final String urlWithoutPwd = maskPassword(connectionUrl);
			Localizer.log(Level.CONFIG, "Connecting to " + urlWithoutPwd);

			// set the Oracle logon mode, remarksReporting & NetEncryption properties (if any)
			final Properties props = buildConnectionProperties();

			// connect
			connection = getDriver().connect(connectionUrl, props);
			// The URL is passed on without the password, so it can be logged or kept by the
			// dialect.
			DatabaseDialect.onConnect(connection, maskPassword(connectionUrl), this);

			// The URL is stored only after a successful connect. getConnectionUrl returns this
			// stored URL while the connection is alive.
			url = connectionUrl;
			return 0;
		} catch (final SQLException e) {
			final String errMsg = e.getMessage();
			System.out.println(errMsg);

			// ORA-01017 reported with SQL state 72000
			if (e.getSQLState() != null && e.getSQLState().equals("72000") && errMsg.replaceAll("(ORA[\\-]01017:)", "").length() < errMsg.length()) {
				return 2;
			} else if (getPassword() != null && !getPassword().trim().isEmpty()) {
				// otherwise print stack strace
				e.printStackTrace();
			} else {
				// no password given
				return 2;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Builds the JDBC driver properties: logon mode (PARAM_DB_CONNECT_AS), remarks reporting and
	 * network encryption settings.
	 * @return the driver properties.
	 */
	protected Properties buildConnectionProperties() {
		final Properties props = new Properties();

		final String connectAsMode = properties.getProperty("PARAM_DB_CONNECT_AS");
		// The user and password are put in the driver properties only when a logon mode is set.
		// Otherwise the credentials embedded in the URL are used.
		if (connectAsMode != null && !connectAsMode.trim().isEmpty()) {
			props.put("user", getUser());
			props.put("password", getPassword());
			props.put("internal_logon", connectAsMode);
		}

		// check if user asked to report remark too
		if (Boolean.parseBoolean(properties.getProperty("PARAM_DB_ORACLE_REMARKS", "false"))) {
			props.put("remarksReporting", "true");
		}

		// setting oracle NetEncryption configuration settings (only client side)
		final String netEncryptionAlgorithm = properties.getProperty("PARAM_DB_ENCRYPTION_ALGO", "");
		// Setting an algorithm makes both encryption and the MD5 checksum REQUIRED on the client.
		// A server that cannot negotiate them will refuse the connection.
		if ((netEncryptionAlgorithm != null) && !netEncryptionAlgorithm.trim().isEmpty()) {
			props.put("oracle.net.encryption_client", "REQUIRED");
			// The algorithm list is wrapped in parentheses, so "AES256" becomes "(AES256)".
			props.put("oracle.net.encryption_types_client", "(" + netEncryptionAlgorithm + ")");

			// crypto check sum
			props.put("oracle.net.crypto_checksum_client", "REQUIRED");
			props.put("oracle.net.crypto_checksum_types_client", "(MD5)");
		}
		return props;
	}

	/**
	 * Checks for master connection existence and state.
	 * @return true if this Database is connected to the target database, false otherwise.
	 */
	@Override
	public boolean isConnected() {
		return isValid(connection);
	}

	/**
	 * Checks if the connection passed is still active. Returns true if connection is valid, false otherwise.
	 * @param connection the connection to test
	 * @return true if connection is valid, false otherwise.
	 */

	@Override
	public boolean isValid(final Connection connection) {
		try {
			if (connection == null) {
				return false;
			}
			final Statement stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// execute returns true because a SELECT yields a result set. Any exception, including
			// a closed connection, counts as not connected.
			final boolean retVal = stmt.execute("SELECT 1 FROM dual");
			stmt.close();
			return retVal;
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Gets the JDBC connection URL for this master database.<br>
	 * If not connected, calculates the one for the current settings and parameters. If connected then returns the original connectionUrl.
	 * @return the JDBC connection URL for this database. If already connected, returns the original connection url.
	 */
	@Override
	public String getUrl() {
		// The rebuilt URL is used only when not connected, so a property change has no effect on
		// an open connection.
		return isConnected() ? url : buildJdbcUrl();
	}

	/**
	 * Opens a connection based on the connection url specified. <u>Note</u>: this method should only be called if {@link #isConnected()}
	 * is true.
	 * @param connectionUrl the connection url to use.
	 * @return a brand new connection based on the url specified.
	 */
	@Override
	public Connection openConnection(final String connectionUrl) throws SQLException {
		// Extra connections are opened only once the master connection is alive. This also means
		// every call runs a test query first.
		if (!isConnected()) {
			throw new IllegalStateException("Not connected!");
		}

		final String urlWithoutPwd = maskPassword(connectionUrl);
		Localizer.log(Level.CONFIG, "Connecting to " + urlWithoutPwd);

		// connect
		final Properties props = buildConnectionProperties();
		final Connection con = getDriver().connect(connectionUrl, props);
		DatabaseDialect.onConnect(con, maskPassword(connectionUrl), this);

		return con;
	}

	/**
	 * Returns a brand new database connection using the connection url of this database.
	 * @return a brand new database connection using the connection url of this database.
	 */
	@Override
	public Connection openConnection() throws SQLException {
		// Since openConnection requires a live master connection, getConnectionUrl here always
		// returns the stored master URL.
		return openConnection(getConnectionUrl());
	}

	/**
	 * Gets the default user name of the database. The user name of the default (master) connection url for this database.
	 * @return the default user name of the database.
	 */
	@Override
	public String getUser() {
		return properties.getProperty("PARAM_DB_USER", "");
	}

	/**
	 * Returns the user password of this Database.
	 * @return the user password of this Database.
	 */
	@Override
	public String getPassword() {
		return properties.getProperty("PARAM_DB_USER_PWD", "");
	}

	// SEQUENCES ###############################################################

	/** {@inheritDoc} */
	@Override
	public boolean sequenceExists(String schema, final String tableName) {
		final String seqName = "SEQ_" + tableName;
		// check for schema override
		if (super.getSchemaOverride(tableName) != null) {
			schema = (super.getSchemaOverride(tableName));
		}

		Connection c = null;
		ResultSet rs = null;
		boolean retVal = false;
		try {
			c = borrowConnection(getConnectionUrl());
			final String sql = Localizer.getSqlStatement(OracleDatabase.class, "SEQUENCE_CHECK", this)
					.replaceAll("(%sequence%)", seqName).replaceAll("(%schema%)", schema);
			try {
				rs = DBUtils.executeQuery2(c, sql);
				retVal = rs.next();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(c, getConnectionUrl());
			} catch (final Exception ignored) {
			}
		}

		return retVal;
	}

	/** {@inheritDoc} */
	@Override
	public boolean createSequence(String schema, final String tableName, final int val) {
		if (val < 0) {
			throw new IllegalArgumentException("Parameter currval must be >= 0");
		}
		String seqName = "SEQ_" + tableName;
		// check for schema override
		if (super.getSchemaOverride(tableName) != null) {
			schema = (super.getSchemaOverride(tableName));
		}
		if (schema != null) {
			seqName = schema + getSeparator() + seqName;
		}

		Connection c = null;
		boolean retVal = false;
		try {
			c = borrowConnection(getConnectionUrl());
			c.setAutoCommit(true);
			retVal = DBUtils.executeUpdate2(c,
					Localizer.getSqlStatement(getClass(), "SEQUENCE_CREATE", this).replaceAll("(%sequence%)", seqName)
					.replaceAll("(%initval%)", String.valueOf(Math.max(val, 1))));
			// When val is 1 or more, one value is consumed right after creation, so the next
			// caller gets val + 1. For val 5 this call reads 5 and the next reads 6. For val 0
			// nothing is consumed and the next value is 1.
			if (val >= 1) {
				nextSequenceValue(schema, tableName);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				releaseConnection(c, getConnectionUrl());
			} catch (final Exception ignored) {
			}
		}

		return retVal;
	}

	/** {@inheritDoc} */
	@Override
	public int currentSequenceValue(final String owner, final String tableName) {
		return nextSequenceValue(owner, tableName);
	}

	/** {@inheritDoc} */
	@Override
	public int nextSequenceValue(String owner, final String tableName) {
		// -1 is returned when the query or the connection fails.
		int val = -1;
		String seqName = "SEQ_" + tableName;
		// check for schema override
		if (super.getSchemaOverride(tableName) != null) {
			owner = (super.getSchemaOverride(tableName));
		}
		// qualify the sequence name with its schema
		if (owner != null) {
			seqName = owner + getSeparator() + seqName;
		}

		Connection c = null;
		ResultSet rs = null;
		try {
			final String sql = Localizer.getSqlStatement(OracleDatabase.class, "SEQUENCE_NEXTVAL", this)
					.replaceAll("(%sequence%)", seqName);
			c = borrowConnection(getConnectionUrl());
			rs = DBUtils.executeQuery2(c, sql);
			rs.next();
			val = rs.getInt(1);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(c, getConnectionUrl());
			} catch (final Exception ignored) {
			}
		}

		return val;
	}

	/** {@inheritDoc} */
	@Override
	public boolean resetSequence(String owner, final String tableName, final int currval) {
		if (currval < 0) {
			throw new IllegalArgumentException("Parameter currval must be >= 0");
		}
		String seqName = "SEQ_" + tableName;
		// check for schema override
		if (super.getSchemaOverride(tableName) != null) {
			owner = (super.getSchemaOverride(tableName));
		}
		// qualify the sequence name with its schema
		if (owner != null) {
			seqName = owner + getSeparator() + seqName;
		}

		Connection c = null;
		ResultSet rs = null;
		boolean retVal = false;
		try {
			// sequenceExists is given the already overridden owner and applies the schema override
			// again on its own. A null owner makes the check match no schema, so no drop is
			// attempted.
			if (sequenceExists(owner, tableName)) {
				c = borrowConnection(getConnectionUrl());
				c.setAutoCommit(true);
				// delete existing
				final String sql = Localizer.getSqlStatement(OracleDatabase.class, "SEQUENCE_DROP", this)
						.replaceAll("(%sequence%)", seqName);
				try {
					DBUtils.executeUpdate2(c, sql);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			// createSequence is run even when the drop fails or no sequence was found. If the old
			// sequence is still there, creation fails and false is returned.
			retVal = createSequence(owner, tableName, currval);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try {
				releaseConnection(c, getConnectionUrl());
			} catch (final Exception ignored) {
			}
		}

		return retVal;
	}

	/** {@inheritDoc} */
	@Override
	public boolean dropSequence(String schema, final String tableName) {
		String seqName = "SEQ_" + tableName;
		// check for schema override
		if (super.getSchemaOverride(tableName) != null) {
			schema = (super.getSchemaOverride(tableName));
		}
		// qualify the sequence name with its schema
		if (schema != null) {
			seqName = schema + getSeparator() + seqName;
		}

		Connection c = null;
		boolean retVal = false;
		try {
			c = borrowConnection(getConnectionUrl());
			c.setAutoCommit(true);
			retVal = DBUtils.executeUpdate2(c,
					Localizer.getSqlStatement(getClass(), "SEQUENCE_DROP", this).replaceAll("(%sequence%)", seqName));
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				releaseConnection(c, getConnectionUrl());
			} catch (final Exception ignored) {
			}
		}

		return retVal;
	}

	/** {@inheritDoc} */
	@Override
	public ImageIcon getIcon() {
		return IconLoader.load(String.valueOf(LOGO_URL));
	}

	/** {@inheritDoc} */
	@Override
	public void writeBytes(final ResultSet rs, final String columnName, final byte[] data) {
		try {
			final Connection connection = rs.getStatement().getConnection();
			// A session-duration temporary BLOB lives until the session ends, not until this row
			// is saved. The stream must be closed before the BLOB is closed and handed to the
			// result set.
			final BLOB compressedBlob = BLOB.createTemporary(connection, true, BLOB.DURATION_SESSION);
			compressedBlob.open(BLOB.MODE_READWRITE);
			final OutputStream out = compressedBlob.setBinaryStream(1L);
			out.write(data);
			out.flush();
			out.close();
			compressedBlob.close();
			rs.updateBlob(columnName, compressedBlob);
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void writeBytesAt(final ResultSet rs, final int columnIndex, final byte[] data) {
		try {
			final Connection connection = rs.getStatement().getConnection();
			final BLOB compressedBlob = BLOB.createTemporary(connection, true, BLOB.DURATION_SESSION);
			compressedBlob.open(BLOB.MODE_READWRITE);
			final OutputStream out = compressedBlob.setBinaryStream(1L);
			out.write(data);
			out.flush();
			out.close();
			compressedBlob.close();
			rs.updateBlob(columnIndex, compressedBlob);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void writeStream(final ResultSet rs, final String columnName, final InputStream data) {
		// The stream is copied in 1024-byte chunks until read returns -1. The input stream is left
		// open for the caller.
		final byte[] byteBuffer = new byte[1024];
		try {
			final Connection connection = rs.getStatement().getConnection();
			final BLOB compressedBlob = BLOB.createTemporary(connection, true, BLOB.DURATION_SESSION);
			compressedBlob.open(BLOB.MODE_READWRITE);
			final OutputStream out = compressedBlob.setBinaryStream(1L);
			int bytesIn = 0;
			while ((bytesIn = data.read(byteBuffer)) != -1) {
				out.write(byteBuffer, 0, bytesIn);
			}
			out.flush();
			out.close();
			compressedBlob.close();
			rs.updateBlob(columnName, compressedBlob);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void writeStreamAt(final ResultSet rs, final int columnIndex, final InputStream data) {
		final byte[] byteBuffer = new byte[1024];
		try {
			final Connection connection = rs.getStatement().getConnection();
			final BLOB compressedBlob = BLOB.createTemporary(connection, true, BLOB.DURATION_SESSION);
			compressedBlob.open(BLOB.MODE_READWRITE);
			final OutputStream out = compressedBlob.setBinaryStream(1L);
			int bytesIn = 0;
			while ((bytesIn = data.read(byteBuffer)) != -1) {
				out.write(byteBuffer, 0, bytesIn);
			}
			out.flush();
			out.close();
			compressedBlob.close();
			rs.updateBlob(columnIndex, compressedBlob);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public Class getColumnClass(final int sqlType) {
		if (sqlType == Types.VARCHAR) {
			return String.class;
		} else if (sqlType == Types.CHAR) {
			return String.class;
		} else if (sqlType == Types.INTEGER) {
			return Integer.class;
		} else if (sqlType == Types.DATE) {
			return java.sql.Date.class;
		} else if (sqlType == Types.TIME) {
			return java.sql.Time.class;
		} else if (sqlType == Types.TIMESTAMP) {
			return java.sql.Timestamp.class;
		} else if (sqlType == Types.NUMERIC) {
			return BigDecimal.class;
		} else if (sqlType == Types.BLOB) {
			return byte[].class;
		} else if (sqlType == Types.CLOB) {
			return char[].class;
		} else {
			// SQL types not listed here map to null, so callers must handle a null type.
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isBinaryType(final int sqlType) {
		// Only BLOB counts as binary, even though CLOB maps to char[].
		return sqlType == Types.BLOB;
	}

	// static

	public static DatabaseInfo createDriverInfo() {
		return new DatabaseInfo(OracleDatabase.class.getName(), DATABASE_NAME, IconLoader.load(String
				.valueOf(LOGO_URL)), isDriverAvailable());
	}

	public static boolean isDriverAvailable() {
		// is driver available?
		return DBUtils.findDriver(DRIVER_CLASS_NAME) != null;
	}

	public static Properties buildProperties(final String host, final int port, final String params,
			final String sid, final String serviceName, final String user, final String password,
			final String connectAs, final boolean oracleRemarks) {
		final Properties p = new Properties();
		p.setProperty("PARAM_DB_HOST", host);
		p.setProperty("PARAM_DB_PORT", String.valueOf(port));
		p.setProperty("PARAM_DB_ADDITIONAL_PARAMS", params);
		p.setProperty("PARAM_DB_SID", sid);
		p.setProperty("PARAM_DB_SERVICE", serviceName);
		p.setProperty("PARAM_DB_USER", user);
		p.setProperty("PARAM_DB_USER_PWD", password);
		p.setProperty("PARAM_DB_CONNECT_AS", connectAs);
		p.setProperty("PARAM_DB_ORACLE_REMARKS", String.valueOf(oracleRemarks));
		return p;
	}

	/** {@inheritDoc} */
	@Override
	public void insertRow(final ResultSet rs) throws SQLException {
		// Null columns are filled before the insert or update runs.
		DBUtils.fillNullColumns(rs);
		rs.insertRow();
	}

	/** {@inheritDoc} */
	@Override
	public void updateRow(final ResultSet rs) throws SQLException {
		DBUtils.fillNullColumns(rs);
		rs.updateRow();
	}

	@Override
	public String getTableType() {
		return "SEQUENCE";
	}
}
