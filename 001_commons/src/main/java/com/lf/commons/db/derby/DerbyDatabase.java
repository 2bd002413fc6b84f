/*
 * Connects to an Apache Derby server through the client driver and emulates named sequences with
 * tables. The connection URL is built from the PARAM_DB_* properties until a connect succeeds;
 * after that, the URL used for the connect is reported. connect2 returns 0 on success, 2 for
 * authentication problems and 1 otherwise. Each sequence lives in a table SEQ_<name> with an
 * identity column: a new value is drawn by inserting a dummy row and reading the generated key,
 * and the current value is the largest ID. The sequence methods let a resolved alias replace the
 * schema, then connect, run their statement and disconnect in a finally block.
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

import java.beans.Beans;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/**
 * An Apache Derby database implementation using the Derby client/server driver
 */
@SqlStatements(
		queries={
			@QueryConfig(key = "SEQUENCE_NEXTVAL", sql = "insert into %sequence% (DUMMY) values ('')"),
			@QueryConfig(key = "SEQUENCE_DROP", sql = "drop table %sequence%"),
			@QueryConfig(key = "SEQUENCE_CURRVAL", sql = "select coalesce(max(ID),0) from %sequence%"),
			@QueryConfig(key = "SEQUENCE_CREATE", sql = "create table %sequence% (ID int not null generated always as identity, DUMMY char(1) not null)")
		}
)
public class DerbyDatabase extends AbstractDatabase {

	// Short name of DB implementation
	public final static String SHORT_NAME = "Derby Client/Server";
	
	// Full name of DB implementation
	public final static String FULL_NAME = "Apache Derby Client/Server";
	
	public final static String DRIVER_CLASS_NAME = "org.apache.derby.jdbc.ClientDriver";
	
	public final static String DRIVER_DESCRIPTION = "Apache Derby Client/Server Driver";

	// Resolved from the classpath when the class loads; null if the image resource is absent.
	public final static URL LOGO_URL = DerbyDatabase.class.getResource("/com/lf/commons/resource/derby_logo_16.png");
	
	static {		
		try {
			// Registration failures are ignored, so the class still loads without the Derby client
			// on the classpath; isDriverAvailable reports whether the driver can be found.
			DriverManager.registerDriver((Driver)Class.forName("org.apache.derby.jdbc.ClientDriver").newInstance());			
		} catch (Exception e) {
		} 
	}
	
	/**
	 * Default constructor - Only used by Beans!
	 * 
	 * @throws InstantiationException Exception
	 */
	public DerbyDatabase() throws InstantiationException {
		// Only bean tools at design time may create an empty instance; runtime code uses the
		// Properties constructor.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	// Sets the descriptive fields from this class's constants once the base constructor has run.
	public DerbyDatabase(Properties props, DatabaseDialect dbf) {
		super(props, dbf);
		
		productName = DerbyDatabase.SHORT_NAME;
		databaseType = DerbyDatabase.FULL_NAME;
		driverClassName = DerbyDatabase.DRIVER_CLASS_NAME;
		driverName = DerbyDatabase.DRIVER_DESCRIPTION;
	}
	
		
	/** {@inheritDoc} */
	@Override
	public String maskPassword(String url) {
		Properties props = DBUtils.parseProperties(url);
		
		StringBuffer sb = new StringBuffer(0);
		sb.append(url);
						
		String pwd = props.getProperty("password");
		if (pwd!=null && !pwd.isEmpty()) {
			StringUtils.replace(sb,";password=" + pwd,";password=***");
		}
				
		return sb.toString();
	}
	
	
	/** {@inheritDoc} */
	@Override
	public synchronized int connect2(String connectUrl) {		
		// An existing connection is reused and counted as success without looking at connectUrl.
		if (super.isConnected()) {
			return 0;
		}
		
		try {		
			// The masked URL is used both for this log line and for the dialect registration, so
			// the password text appears in neither.
			String urlIndent = maskPassword(connectUrl);
			Localizer.log(Level.CONFIG, "Connecting to " + urlIndent);
					
			// open the connection
			connection =  getDriver().connect(connectUrl, new Properties());
			
			// register the connection in the dialect
			DatabaseDialect.registerConnection(connection, maskPassword(connectUrl), this);
							
			// url changes only after a successful connect, so getUrl keeps returning the built URL
			// until then.
			url = connectUrl;
			
			return 0;
		} catch (SQLException e) {
			String msg = e.getMessage();
			// SQLState 08004 together with a message containing Reason: Invalid authentication.
			// means the server rejected the credentials. Removing that text shortens the message
			// only when it is present, which is how the check tests for it.
			if ((e.getSQLState()!=null) && (e.getSQLState().equals("08004") && msg.replaceAll("(Reason: Invalid authentication[\\.])","").length()<msg.length())) {
				return 2;
			}
						
			// without a password the failure is reported as an authentication error
			if (getPassword()==null || getPassword().trim().isEmpty()) {
				// With no password configured, every other SQLException also yields 2.
				// With a password, other SQLExceptions reach the result code 1.
				return 2;
			}
			
			// With a password set, this exception and any non-SQL exception are printed, and the
			// method falls through to return 1.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 1;
	}
	

	
	/** {@inheritDoc} */
	@Override
	public boolean isConnected() {
		return super.isConnected();
	}
	
	/** {@inheritDoc} */
	@Override
	public String getUrl() {
		// While connected, the URL used at connect time; else the one built from the settings.
		if (super.isConnected()) {
			return url;
		}
		
		return buildUrl();
	}

	/**
	 * Builds the connection URL from the settings, e.g. host "localhost", port 1527, name "app",
	 * user "sa", password "pw" give "jdbc:derby://localhost:1527/app;user=sa;password=pw".
	 */
	public String buildUrl() {
		StringBuilder sb = new StringBuilder("jdbc:derby://");
		sb.append(properties.getProperty("PARAM_DB_HOST", "localhost"));
		if (properties.containsKey("PARAM_DB_PORT")) {
			sb.append(':').append(properties.getProperty("PARAM_DB_PORT"));
		}
		sb.append('/').append(properties.getProperty("PARAM_DB_NAME"));
		sb.append(";user=").append(properties.getProperty("PARAM_DB_USER"));
		if (properties.containsKey("PARAM_DB_USER_PWD")) {
			sb.append(";password=").append(properties.getProperty("PARAM_DB_USER_PWD"));
		}
		String params = properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS", "");
		if (!params.isEmpty()) {
			// Additional parameters are joined with exactly one semicolon, e.g. create=true and
			// ;create=true both end the URL with ;create=true.
			sb.append(params.startsWith(";") ? "" : ";").append(params);
		}
		return sb.toString();
	}

	/** {@inheritDoc} */
	@Override
	public String getCatalog() {
		// No catalog is reported; an empty string is returned rather than null.
		return "";
	}	
	
	/** {@inheritDoc} */
	@Override
	public String getPassword() {
		// Returns an empty string rather than null when no password is set, which connect2 then
		// treats like a missing password.
		return properties.getProperty("PARAM_DB_USER_PWD", "");
	}	
	

	
	
	//******************************************************************************
	//                         sequence handling 							 	    *
	//******************************************************************************	
	
	/** {@inheritDoc} */
	@Override
	public boolean sequenceExists(String schema, String sequenceName) {
		// The lookup passes the unqualified table name and the schema separately, e.g. sequence
		// ORDERS is searched as table SEQ_ORDERS in the schema.
		String tablePrefix = "SEQ_";
		String tableName = tablePrefix + sequenceName;
		
		if (super.resolveAlias(sequenceName)!=null) {
			schema = super.resolveAlias(sequenceName);
		}
		
		Connection con = null;
		ResultSet rs = null;
		boolean result = false;
		
		try {
			con = getConnection(getUrl());
			
			rs = con.getMetaData().getTables(null, schema, tableName, new String[]{getTableType()});
			result = rs.next();
		} catch (Exception e) {
			e.printStackTrace();
			// Any metadata failure is reported as not existing.
			return false;
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try { disconnect(con, getUrl()); } catch (Exception e) {}
		}
		
		return result;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean createSequence(String schema, String sequenceName, int currvalue) {
		// Negative start values are rejected before any work; 0 and above are accepted.
		if (currvalue<0) {
			throw new IllegalArgumentException("Parameter currval must be >= 0");
		}
		
		String tablePrefix = "SEQ_";
		String resolved = tablePrefix + sequenceName;
		
		if (super.resolveAlias(sequenceName)!=null) {
			schema = super.resolveAlias(sequenceName);
		}
			
		// A null schema leaves the name unqualified; otherwise the name becomes the schema,
		// getSchemaSeparator() and SEQ_<name>, e.g. APP and ORDERS give APP, the separator, then
		// SEQ_ORDERS.
		if (schema!=null) {
			resolved = schema + getSchemaSeparator() + resolved;				
		}	
		
		Connection con = null;
		boolean result = false;
		boolean createdLocally = false;
		
		try {			
			// A connection from super.connect is closed afterwards, while one taken from
			// getConnection is released through disconnect.
			con = super.connect(getUrl());
			if (con==null) {
				con = getConnection(getUrl());
				createdLocally = true;
			}
			// Autocommit makes each statement take effect on its own, because the create, the
			// grant and the following draw run as separate calls.
			con.setAutoCommit(true);
						
			// %start% receives currvalue but at least 1, e.g. 0 gives 1 and 7 gives 7. result ends
			// up holding the outcome of the grant statement, the later of the two.
			result = DBUtils.executeUpdate2(con, Localizer.getQuery(SequenceSql.class, "SEQUENCE_CREATE", this).replaceAll("(%sequence%)",resolved).replaceAll("(%start%)",String.valueOf(Math.max(currvalue,1))));				
			result = DBUtils.executeUpdate2(con, Localizer.getQuery(SequenceSql.class, "SEQUENCE_GRANT", this).replaceAll("(%sequence%)",resolved).replaceAll("(%user%)",properties.getProperty("PARAM_DB_USER")));
					
			// A start of 1 or more draws one value right away through nextSequenceValue, which
			// opens its own connection.
			if (currvalue>=1) {
				nextSequenceValue(schema, sequenceName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (createdLocally) {
				try { disconnect(con, getUrl()); } catch (Exception e) {}
			} else {
				DBUtils.closeConnection(con);
			}
		}
		
		return result;
	}
	
	/** {@inheritDoc} */
	@Override
	public int currentSequenceValue(String schema, String sequenceName) {
		String tablePrefix = "SEQ_";
		String resolved = tablePrefix + sequenceName;
		
		if (super.resolveAlias(sequenceName)!=null) {
			schema = super.resolveAlias(sequenceName);
		}
			
		if (schema!=null) {
			resolved = schema + getSchemaSeparator() + resolved;				
		}
		
		Connection con = null;
		ResultSet rs = null;
		int currval = -1;
		
		try {
			// max(ID) is wrapped in coalesce, so an empty sequence table reads as 0. -1 remains
			// only when the query fails or returns no row.
			String sql = Localizer.getQuery(DerbyDatabase.class, "SEQUENCE_CURRVAL", this).replaceAll("(%sequence%)",resolved);
			
			con = getConnection(getUrl());
			rs = DBUtils.executeQuery2(con, sql);
						
			if (rs.next()) {
				currval = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try { disconnect(con, getUrl()); } catch (Exception e) {}
		}
		
		return currval;
	}
	
	/** {@inheritDoc} */
	@Override
	public int nextSequenceValue(String schema, String sequenceName) {
		String tablePrefix = "SEQ_";
		String resolved = tablePrefix + sequenceName;
		
		if (super.resolveAlias(sequenceName)!=null) {
			schema = super.resolveAlias(sequenceName);
		}
			
		if (schema!=null) {
			resolved = schema + getSchemaSeparator() + resolved;				
		}
		
		Connection con = null;
		ResultSet rs = null;
		int nextval = -1;
		
		try {
			// Each call inserts one dummy row, so the table grows by one row per value drawn; the
			// new value is the identity key the insert generated.
			String sql = Localizer.getQuery(DerbyDatabase.class, "SEQUENCE_NEXTVAL", this).replaceAll("(%sequence%)",resolved);
			
			con = getConnection(getUrl());			
			con.setAutoCommit(true);
						
			ResultSet keys = DBUtils.executeWithKeys(con, sql, true).getGeneratedKeys();
			
			keys.next();
			nextval = keys.getInt(1);			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
			try { disconnect(con, getUrl()); } catch (Exception e) {}
		}
		
		// -1 signals that no value could be drawn.
		return nextval;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean resetSequence(String schema, String sequenceName, int currvalue) {
		if (currvalue<0) {
			throw new IllegalArgumentException("Parameter currval must be >= 0");
		}
		
		String tablePrefix = "SEQ_";
		String resolved = tablePrefix + sequenceName;	
		
		if (super.resolveAlias(sequenceName)!=null) {
			schema = super.resolveAlias(sequenceName);
		}
			
		if (schema!=null) {
			resolved = schema + getSchemaSeparator() + resolved;				
		}
		
		Connection con = null;
		boolean result = false;
		boolean dropResult = true;
				
		try {
			// The old table is dropped only if it exists. If the drop fails, no new table is
			// created and false is returned.
			if (sequenceExists(schema,sequenceName)) {				
				con = getConnection(getUrl());
				con.setAutoCommit(true);
								
				dropResult = DBUtils.executeUpdate2(con, Localizer.getQuery(DerbyDatabase.class, "SEQUENCE_DROP", this).replaceAll("(%sequence%)",resolved));
			}
			
			if (dropResult) {
				// createSequence resolves the alias again and handles its own connection.
				result = createSequence(schema, sequenceName, currvalue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			return false;
		} finally {
			// disconnect also runs when no connection was opened because the sequence was absent,
			// so con may be null here; its exceptions are ignored.
			try { disconnect(con, getUrl()); } catch (Exception e) {}
		}
		
		return result;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean dropSequence(String schema, String sequenceName) {		
		String tablePrefix = "SEQ_";
		String resolved = tablePrefix + sequenceName;		
		
		if (super.resolveAlias(sequenceName)!=null) {
			schema = super.resolveAlias(sequenceName);
		}
			
		if (schema!=null) {
			resolved = schema + getSchemaSeparator() + resolved;				
		}
		
		Connection con = null; 
		boolean result = false;
		
		try {
			con = getConnection(getUrl());
			con.setAutoCommit(true);

			// Dropping the table removes the sequence together with all values drawn from it.
			result = DBUtils.executeUpdate2(con, Localizer.getQuery(DerbyDatabase.class, "SEQUENCE_DROP", this).replaceAll("(%sequence%)",resolved));
		} catch (Exception e) {
			e.printStackTrace();
			
			return false;
		} finally {			
			try { disconnect(con, getUrl()); } catch (Exception e) {}
		}
		
		return result;
	}
	
	/** {@inheritDoc} */
	@Override
	public ImageIcon getIcon() {
		return IconLoader.load(LOGO_URL.toString());
	}
	
		
	/** {@inheritDoc} */
	@Override
	public void writeBytes(ResultSet rs, String columnName, byte[] bytes) {
		// Write errors are printed and not passed on, so the caller cannot tell whether the column
		// was updated.
		try {
			rs.updateBytes(columnName, bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void writeBytesAt(ResultSet rs, int index, byte[] bytes) {
		try {
			rs.updateBytes(index, bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void writeStream(ResultSet rs, String columnName, InputStream tde) {
		try {			
			// Same error handling as writeBytes: failures are printed and swallowed.
			rs.updateBinaryStream(columnName, tde);
		} catch (Exception e) {
			e.printStackTrace();
		}	 
	}
	
	/** {@inheritDoc} */
	@Override
	public void writeStreamAt(ResultSet rs, int index, InputStream tde) {
		try {			
			rs.updateBinaryStream(index, tde);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	// Bundles the class name, short name, logo and driver availability for listing this database
	// type.
	public static DatabaseInfo getDatabaseInfo() {
		return new DatabaseInfo(DerbyDatabase.class.getName(), DerbyDatabase.SHORT_NAME, IconLoader.load(String.valueOf(LOGO_URL)), isDriverAvailable());
	}
	
	public static boolean isDriverAvailable() {		
		// True when DBUtils can find the client driver class.
		return DBUtils.findDriver(DerbyDatabase.DRIVER_CLASS_NAME)!=null ? true : false;	
	}

	// Produces the property keys that buildUrl reads, with the port stored as text. Every argument
	// must be non-null because Properties rejects null values.
	public static Properties createConnectionProperties(String host, int port, String database, String additionalParams, String user, String pwd) {
		Properties props = new Properties();
		
		props.setProperty("PARAM_DB_HOST", host);
		props.setProperty("PARAM_DB_PORT", String.valueOf(port));
		props.setProperty("PARAM_DB_NAME", database);
		props.setProperty("PARAM_DB_ADDITIONAL_PARAMS", additionalParams);
		props.setProperty("PARAM_DB_USER", user);
		props.setProperty("PARAM_DB_USER_PWD", pwd);
		
		return props;
	}
	
}
