/*
 * Adapts a generic database layer to MariaDB. It builds a JDBC URL from the PARAM_DB_* connection
 * properties and connects through the registered driver. It emulates sequences with auto-increment
 * tables named SEQ_<object>, reads catalogs, tables and their keys from JDBC metadata, maps SQL
 * types to Java classes, and writes or reads binary values in updatable result sets. Each sequence
 * method opens its own connection with connect(getConnectionUrl()) and disconnects it in a finally
 * block. Its SQL text is fetched through Localizer by the keys the class annotation declares, with
 * %sequence% and %start% replaced by plain string substitution.
 */
package com.lf.commons.db.mariadb;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.db.export.SequenceInfo;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.ObjectFactory;
import com.lf.commons.util.StringUtils;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import lombok.SneakyThrows;

import org.mariadb.jdbc.client.result.UpdatableResult;
import org.mariadb.jdbc.client.util.Parameter;
import org.mariadb.jdbc.util.ParameterList;

/**
 * Database implementation for MariaDb.
 */
@SqlStatements(
  statements = {
    @QueryConfig( key = "SEQUENCE_NEXTVAL",
      text = "insert into %sequence% (DUMMY) values ('')" ),
    @QueryConfig( key = "SEQUENCE_DROP",
      text = "drop table %sequence%" ),
    @QueryConfig( key = "SEQUENCE_CURRVAL",
      text = "select coalesce(max(ID), 0) from %sequence%" ),
    @QueryConfig( key = "SEQUENCE_CREATE",
      text = "create table %sequence% (ID int not null AUTO_INCREMENT, DUMMY char(1) not null, primary key(ID))" ),
    @QueryConfig( key = "SEQUENCE_START",
      text = "alter table %sequence% AUTO_INCREMENT = %start%" ),
 	@QueryConfig( key = "CHANGE_PWD",
      text = "set password for '%user%'@'%' = PASSWORD('%password%')" )
  }
)
public class MariaDbDialect extends AbstractDatabase {

	// Copied into the inherited productName in the constructor and shown by createDriverInfo.
	public static final String PRODUCT_NAME = "MariaDB";

	public static final String DATABASE_TYPE = "MariaDB";

	public static final String DRIVER_CLASS_NAME = "org.mariadb.jdbc.Driver";

	public static final String DRIVER_NAME = "MariaDB Driver";

	// Resolved once from the classpath when the class loads; it is null if the image resource is
	// absent.
	public static final URL LOGO_URL;

	static {
		// Registration failures are swallowed, so the class still loads without the driver jar;
		// isDriverAvailable reports that case instead.
		try {
			DriverManager.registerDriver( ( Driver )Class.forName( DRIVER_CLASS_NAME ).newInstance() );
		}
		catch( Exception ex ) {
			// ignore
		}
		LOGO_URL = MariaDbDialect.class.getResource( "/com/lf/commons/resource/mariadb_logo_16.png" );
	}

	/**
	 * Do not use this constructor!
	 *
	 * @throws java.lang.InstantiationException
	 */
	public MariaDbDialect() throws InstantiationException {
		// Succeeds only under a design-time bean environment; at normal run time every call
		// throws.
		if( !Beans.isDesignTime() ) {
			throw new InstantiationException( "Do not use this constructor!" );
		}
	}

	/**
	 * Creates the database from the given connection properties.
	 *
	 */
	public MariaDbDialect( Properties p, DatabaseDialect previousDatabase ) {
		super( p, previousDatabase );

		// All five keys must be present, though their values are not checked, so an empty password
		// passes.
		if( !p.containsKey( "PARAM_DB_HOST" ) ||
		    !p.containsKey( "PARAM_DB_PORT" ) ||
		    !p.containsKey( "PARAM_DB_NAME" ) ||
		    !p.containsKey( "PARAM_DB_USER" ) ||
		    !p.containsKey( "PARAM_DB_USER_PWD" ) ) {

			throw new IllegalArgumentException( "Database name and default user must be specified!" );
		}

		// These inherited fields are filled only after the required keys have been verified.
		productName = PRODUCT_NAME;
		databaseType = DATABASE_TYPE;
		driverClassName = DRIVER_CLASS_NAME;
		driverName = DRIVER_NAME;
	}

	@Override
	public String maskPassword( String url ) {
		Properties props = DBUtils.parseQueryProperties( url );
		StringBuffer b = new StringBuffer( 0 );
		b.append( url );

		String pwd = props.getProperty( "password" );
		if( pwd != null && !pwd.isEmpty() ) {
			StringUtils.replace( b, "password=" + pwd, "password=***" );
		}

		return b.toString();
	}

	public String buildUrl() {
		StringBuilder b = new StringBuilder( 0 );

		b.append( "jdbc:mariadb://" );

		if( properties.containsKey( "PARAM_DB_HOST" ) ) {
			b.append( properties.getProperty( "PARAM_DB_HOST" ) );

			if( properties.containsKey( "PARAM_DB_PORT" ) ) {
				b.append( ":" + properties.getProperty( "PARAM_DB_PORT" ) );
			}
		}
		b.append( "/" + properties.getProperty( "PARAM_DB_NAME" ) );
		b.append( "?user=" + properties.getProperty( "PARAM_DB_USER" ) );
		if( properties.containsKey( "PARAM_DB_USER_PWD" ) ) {
			b.append( "&password=" + properties.getProperty( "PARAM_DB_USER_PWD" ) );
		}
		if( properties.containsKey( "PARAM_DB_USE_SSL" ) ) {

			boolean useSSL = false;
			try {
				// Boolean.parseBoolean does not throw; any value other than "true"
				// (case-insensitive) turns SSL off.
				useSSL = Boolean.parseBoolean( properties.getProperty( "PARAM_DB_USE_SSL" ) );
			}
			catch( Exception ex ) {
				// ignore
			}

			if( useSSL ) {
				b.append( "&useSSL=true&requireSSL=true" );
			}
		}

		if( properties.containsKey( "PARAM_DB_ADDITIONAL_PARAMS" ) && !StringUtils.isBlank( properties.getProperty( "PARAM_DB_ADDITIONAL_PARAMS" ) ) ) {
			String params = properties.getProperty( "PARAM_DB_ADDITIONAL_PARAMS" );

			// Extra parameters are joined with '&' unless they already start with one, so "&a=1"
			// and "a=1" give the same URL.
			if( !params.startsWith( "&" ) ) {
				b.append( "&" );
			}

			b.append( params );
		}

		return b.toString();
	}

	// Unlike connect2, it leaves the connection and url fields untouched, so the caller owns and
	// must close the returned connection. Credentials travel only in the URL, since the driver
	// receives empty Properties.
	public Connection openConnection( String url ) throws SQLException {
		String maskedUrl = maskPassword( url );
		Localizer.log( Level.CONFIG, "Connecting to " + maskedUrl );
		Connection con = getDriver().connect( url, new Properties() );
		DatabaseDialect.registerConnection( con, maskPassword( url ), this );
		return con;
	}

	@Override
	public synchronized int connect2( String url ) {
		if( !isConnected() ) {
			try {
				// 0 -> success
				// 1 -> connect errors
				// 2 -> auth denied
				String maskedUrl = maskPassword( url );
				Localizer.log( Level.CONFIG, "Connecting to " + maskedUrl );
				connection = getDriver().connect( url, new Properties() );
				DatabaseDialect.registerConnection( connection, maskPassword( url ), this );
				// The URL is stored only on success; getUrl returns it while the connection lasts.
				this.url = url;
				return 0;
			}
			// Access denied for user
			catch( SQLException ex ) {
				String message = ex.getMessage();
				System.out.println( message );
				// Code 2 requires SQLState 28000 and the phrase "Access denied for user" in the
				// message. Removing that phrase shortens the message only when it is present, e.g.
				// "Access denied for user 'u'@'h'" loses 23 characters.
				if( ( ex.getSQLState() != null ) && ex.getSQLState().equals( "28000" ) ) {
					if( message.replaceAll( "(Access[ ]denied[ ]for[ ]user)", "" ).length() < message.length() ) {
						return 2;
					}
				}
				// Any SQL failure while no password is stored is also reported as 2. getPassword
				// defaults to "", so the null check never triggers here.
				if( ( getPassword() == null ) || getPassword().trim().isEmpty() ) {
					return 2;
				}
				ex.printStackTrace();
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}

			return 1;
		}
		return 0;
	}

	@Override
	public boolean isConnected() {
		return super.isConnected();
	}

	@Override
	public String getUrl() {
		// While connected this returns the exact URL used. Otherwise it rebuilds one from the
		// properties, and that URL holds the password unmasked.
		if( isConnected() ) {
			return url;
		}

		return buildUrl();
	}

	@Override
	public String getUser() {
		// Defaults to an empty string when the key is missing.
		return properties.getProperty( "PARAM_DB_USER", "" );
	}

	@Override
	public String getPassword() {
		return properties.getProperty( "PARAM_DB_USER_PWD", "" );
	}

	@Override
	public boolean sequenceExists( String schema, String objectName ) {
		// SEQ_TABLENAME

		String sequenceName = "SEQ_" + objectName;
		// A per-object schema override replaces whatever schema the caller passed.
		if( super.getSchemaOverride( objectName ) != null ) {
			schema = super.getSchemaOverride( objectName );
		}

		Connection _connection = null;
		ResultSet rs = null;
		boolean exists = false;
		try {
			// A separate connection just for this lookup; the finally block disconnects it even on
			// failure.
			_connection = connect( getConnectionUrl() );

			// MariaDB's databases are the catalogs of its metadata (its driver ignores a schema)
			rs = _connection.getMetaData().getTables( schema != null ? schema : _connection.getCatalog(), null, sequenceName, new String[] {
				getTableType()
			} );
			// Any matching metadata row means the sequence table exists. Unlike the other sequence
			// methods, the schema goes in as the catalog and the name stays unqualified. Errors
			// yield false.
			exists = rs.next();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			DBUtils.closeResultSetAndStatement( rs );
			try {
				disconnect( _connection, getConnectionUrl() );
			}
			catch( Exception ex ) {
				// ignore
			}
		}
		return exists;
	}

	@Override
	public boolean createSequence( String schema, String objectName, int currval ) {
		// Zero is allowed and means the first nextSequenceValue returns 1.
		if( currval < 0 ) {
			throw new IllegalArgumentException( "Parameter currval must be >= 0" );
		}

		String sequenceName = "SEQ_" + objectName;
		if( super.getSchemaOverride( objectName ) != null ) {
			schema = super.getSchemaOverride( objectName );
		}
		if( schema != null ) {
			// The qualified name joins schema, separator and table, e.g. schema S and object
			// ORDERS give S<separator>SEQ_ORDERS.
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}

		boolean done = false;

		Connection _connection = null;
		try {
			_connection = connect( getConnectionUrl() );
			// Autocommit makes the DDL and the seed insert persist on this private connection
			// without an explicit commit.
			_connection.setAutoCommit( true );

			String sql = Localizer.getSqlStatement( MariaDbDialect.class, "SEQUENCE_CREATE", this ).replaceAll( "(%sequence%)", sequenceName );
			// This result is overwritten by the AUTO_INCREMENT statement below, so the method
			// reports success of that second statement only.
			done = DBUtils.executeUpdate2( _connection, sql );

			// Trace: currval 0 sets the start to 1 and inserts nothing, so SEQUENCE_CURRVAL yields
			// coalesce(max(ID),0)=0 and the next value is 1. With currval 5 the start is 5, and
			// the insert below consumes 5, so the current value reads 5 and the next is 6.
			sql = Localizer.getSqlStatement( MariaDbDialect.class, "SEQUENCE_START", this ).replaceAll( "(%sequence%)", sequenceName ).replaceAll( "(%start%)", String.valueOf( Math.max( currval, 1 ) ) );
			done = DBUtils.executeUpdate2( _connection, sql );

			if( currval >= 1 ) {
				// Runs on its own connection while this one is still open, and applies the schema
				// override again itself.
				nextSequenceValue( schema, objectName );
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			try {
				disconnect( _connection, getConnectionUrl() );
			}
			catch( Exception ex ) {
				// ignore
			}
		}
		return done;
	}

	@Override
	public int currentSequenceValue( String schema, String objectName ) {
		String sequenceName = "SEQ_" + objectName;
		if( super.getSchemaOverride( objectName ) != null ) {
			schema = super.getSchemaOverride( objectName );
		}
		if( schema != null ) {
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}

		int currval = -1;
		Connection _connection = null;
		ResultSet rs = null;
		try {
			// An empty table yields 0 through coalesce; -1 is returned when the query or
			// connection fails.
			String sql = Localizer.getSqlStatement( MariaDbDialect.class, "SEQUENCE_CURRVAL", this ).replaceAll( "(%sequence%)", sequenceName );

			_connection = connect( getConnectionUrl() );
			rs = DBUtils.executeQuery2( _connection, sql );

			if( rs.next() ) {
				currval = rs.getInt( 1 );
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			DBUtils.closeResultSetAndStatement( rs );
			try {
				disconnect( _connection, getConnectionUrl() );
			}
			catch( Exception ex ) {
				// ignore
			}
		}
		return currval;
	}

	@Override
	public int nextSequenceValue( String schema, String objectName ) {
		String sequenceName = "SEQ_" + objectName;
		if( super.getSchemaOverride( objectName ) != null ) {
			schema = super.getSchemaOverride( objectName );
		}
		if( schema != null ) {
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}

		int nextval = -1;
		Connection _connection = null;
		ResultSet rs = null;
		try {
			// Each value costs one inserted row whose generated ID is the result, so the table
			// grows by one row per call. On any failure the method returns -1.
			String sql = Localizer.getSqlStatement( MariaDbDialect.class, "SEQUENCE_NEXTVAL", this ).replaceAll( "(%sequence%)", sequenceName );

			_connection = connect( getConnectionUrl() );
			_connection.setAutoCommit( true );

			// The generated key comes from the statement returned by executeWithKeys, asked with
			// true for generated keys.
			ResultSet keys = DBUtils.executeWithKeys( _connection, sql, true ).getGeneratedKeys();
			keys.next();
			nextval = keys.getInt( 1 );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			DBUtils.closeResultSetAndStatement( rs );
			try {
				disconnect( _connection, getConnectionUrl() );
			}
			catch( Exception ex ) {
				// ignore
			}
		}
		return nextval;
	}

	@Override
	public boolean resetSequence( String schema, String objectName, int currval ) {
		if( currval < 0 ) {
			throw new IllegalArgumentException( "Parameter currval must be >= 0" );
		}

		String sequenceName = "SEQ_" + objectName;
		if( super.getSchemaOverride( objectName ) != null ) {
			schema = super.getSchemaOverride( objectName );
		}
		if( schema != null ) {
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}

		boolean done = false;

		Connection _connection = null;
		try {
			// The already-resolved schema is passed on, and sequenceExists resolves the override
			// again.
			if( sequenceExists( schema, objectName ) ) {
				_connection = connect( getConnectionUrl() );
				_connection.setAutoCommit( true );
				String sql = Localizer.getSqlStatement( MariaDbDialect.class, "SEQUENCE_DROP", this ).replaceAll( "(%sequence%)", sequenceName );
				try {
					// A failed drop is printed and ignored, so a create is still attempted.
					DBUtils.executeUpdate2( _connection, sql );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
			}
			// createSequence uses its own connection; the one opened for the drop stays open until
			// the finally block below.
			done = createSequence( schema, objectName, currval );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			try {
				disconnect( _connection, getConnectionUrl() );
			}
			catch( Exception ex ) {
				// ignore
			}
		}
		return done;
	}

	@Override
	public boolean dropSequence( String schema, String objectName ) {
		String sequenceName = "SEQ_" + objectName;
		if( super.getSchemaOverride( objectName ) != null ) {
			schema = super.getSchemaOverride( objectName );
		}
		if( schema != null ) {
			sequenceName = schema + getSchemaSeparator() + sequenceName;
		}

		boolean done = false;

		Connection _connection = null;
		try {
			_connection = connect( getConnectionUrl() );
			_connection.setAutoCommit( true );

			String sql = Localizer.getSqlStatement( MariaDbDialect.class, "SEQUENCE_DROP", this ).replaceAll( "(%sequence%)", sequenceName );
			// The result comes straight from executeUpdate2; it is false when an exception is
			// thrown.
			done = DBUtils.executeUpdate2( _connection, sql );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			try {
				disconnect( _connection, getConnectionUrl() );
			}
			catch( Exception ex ) {
				// ignore
			}
		}
		return done;
	}

	@Override
	public ImageIcon getIcon() {
		// String.valueOf turns a missing logo URL into the text "null" before loading.
		return IconLoader.load( String.valueOf( LOGO_URL ) );
	}

	/**
	 * Convenience-method for creating driver-infos.
	 */
	public static DatabaseInfo createDriverInfo() {

		// The class name serves as the info's identifier, and driver availability is checked on
		// every call rather than cached.
		return new DatabaseInfo( MariaDbDialect.class.getName(), PRODUCT_NAME, IconLoader.load( String.valueOf( LOGO_URL ) ), isDriverAvailable() );
	}

	/**
	 * Utility method which verifies that the driver-library and class are installed and present in the classpath.
	 */
	public static boolean isDriverAvailable() {
		// Driver lookup by class name; a null result means the driver is not on the classpath.
		Driver drv = DBUtils.findDriver( DRIVER_CLASS_NAME );
		return drv != null;
	}

	/**
	 * Convenience method for building the .properties object from parameters.
	 */
	public static Properties buildProperties( String host, int port, String dbName, String addiParams, String user, String pwd ) {
		// No SSL key is set, so buildUrl adds no SSL options; Properties.setProperty throws
		// NullPointerException for any null argument.
		Properties p = new Properties();
		p.setProperty( "PARAM_DB_HOST", host );
		p.setProperty( "PARAM_DB_PORT", String.valueOf( port ) );
		p.setProperty( "PARAM_DB_NAME", dbName );
		p.setProperty( "PARAM_DB_ADDITIONAL_PARAMS", addiParams );
		p.setProperty( "PARAM_DB_USER", user );
		p.setProperty( "PARAM_DB_USER_PWD", pwd );

		return p;
	}

	@Override
	public boolean catalogExists( Connection con, String catalogName ) {
	
		ResultSet rs = null;
		boolean exists = false;
		try {
			// The match against TABLE_CAT is exact and case-sensitive. The caller's connection is
			// not closed here, and errors yield false.
			rs = con.getMetaData().getCatalogs();
			
			while( rs.next() ) {
				String cat = rs.getString( "TABLE_CAT" );
				if( cat.equals( catalogName ) ) {
					exists = true;
					break;
				}
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			DBUtils.closeResultSetAndStatement( rs );
		}

		return exists;
	}

	@Override
	public Vector getTables( Connection con, String catalog, String includeRegEx, String excludeRegEx, String[] types ) {
		Vector infos = null;
		ResultSet rs = null;
		String dbName = null;
		try {
			DatabaseMetaData meta = con.getMetaData();
			// The catalog's existence is checked first so that an unknown catalog returns an empty
			// vector rather than null.
			rs = meta.getCatalogs();
			while( rs.next() ) {
				String cat = rs.getString( "TABLE_CAT" );
				if( cat.equals( catalog ) ) {
					infos = new Vector( 0 );
					try {
						dbName = rs.getString( "TABLE_CAT" );
					}
					catch( Exception ex ) {
						// ignore
					}
					break;
				}
			}
			DBUtils.closeResultSetAndStatement( rs );

			// if schema does not exist, get out here
			if( infos == null ) {
				infos = new Vector( 0 );
				return infos;
			}

			// get tables of this schema
			rs = meta.getTables( dbName, null, null, types );
			while( rs.next() ) {
				String name = rs.getString( "TABLE_NAME" );
				String schema = rs.getString( "TABLE_CAT" );
				// A table is kept when its catalog equals the request and it matches includeRegEx
				// (if given) and not excludeRegEx (if given). For example, include "ORD.*" with
				// exclude ".*_TMP" keeps ORDERS but drops ORDERS_TMP.
				if( ( schema != null ) && schema.equals( catalog ) && ( ( includeRegEx == null ) || StringUtils.matches( name, includeRegEx ) ) && ( ( excludeRegEx == null ) || !StringUtils.matches( name, excludeRegEx ) ) ) {
					SequenceInfo info = readTableInfo( meta, rs );
					if( info != null ) {
						// set the correct schema
						if( info.getProperties() != null ) {
							// Callers read TABLE_SCHEM, so it is overwritten with the catalog name
							// that MariaDB reports as the database.
							info.getProperties().setProperty( "TABLE_SCHEM", catalog );
						}
						infos.addElement( info );
					}
				}
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
			// On error the partial list is discarded and null is returned, so callers can tell
			// failure (null) from an empty catalog (empty vector).
			if( infos != null ) {
				infos.removeAllElements();
				infos = null;
			}
		}
		finally {
			DBUtils.closeResultSetAndStatement( rs );
		}
		return infos;
	}

	private static SequenceInfo readTableInfo( DatabaseMetaData meta, ResultSet rs ) {
		SequenceInfo info = null;

		ResultSet rset = null;
		ResultSet pkeyset = null;
		try {
			// TABLE_CAT is used for both the catalog and the schema arguments of the key lookups
			// below.
			Properties props = DBUtils.readRowAsProperties( rs );
			info = new SequenceInfo( props );

			String catalog = props.getProperty( "TABLE_CAT" );
			String schema = props.getProperty( "TABLE_CAT" );
			String table = props.getProperty( "TABLE_NAME" );

			// Imported keys are the foreign keys this table declares; both schema columns are
			// rewritten to the catalog for the same reason as TABLE_SCHEM.
			rset = meta.getImportedKeys( catalog, schema, table );
			while( rset.next() ) {
				Properties _props = DBUtils.readRowAsProperties( rset );

				// set the correct schemas
				_props.setProperty( "FKTABLE_SCHEM", schema );
				_props.setProperty( "PKTABLE_SCHEM", schema );
				info.addForeignKey( _props );
			}

			pkeyset = meta.getPrimaryKeys( catalog, schema, table );
			while( pkeyset.next() ) {
				Properties _props = DBUtils.readRowAsProperties( pkeyset );

				// set the correct schema
				_props.setProperty( "TABLE_SCHEM", schema );
				info.addPrimaryKey( _props );
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
			// Any failure while reading keys discards the whole table info, so getTables skips
			// that table.
			if( info != null ) {
				info = null;
			}
		}
		finally {
			DBUtils.closeResultSetAndStatement( rset );
			DBUtils.closeResultSetAndStatement( pkeyset );
		}
		return info;
	}

	/**
	 * Returns the Java Class which is relevant for the specified <i>sqlType</i> parameter.
	 *
	 * @see java.sql.Types
	 */
	@Override
	public Class getColumnClass( int sqlType ) {
		// Types not listed, such as BIGINT or BLOB, return null. LONGVARCHAR maps to char[] rather
		// than String.
		if( sqlType == Types.VARCHAR ) {
			return String.class;
		}
		else if( sqlType == Types.CHAR ) {
			return String.class;
		}
		else if( sqlType == Types.INTEGER ) {
			return Integer.class;
		}
		else if( sqlType == Types.DATE ) {
			return java.sql.Date.class;
		}
		else if( sqlType == Types.TIME ) {
			return java.sql.Time.class;
		}
		else if( sqlType == Types.TIMESTAMP ) {
			return java.sql.Timestamp.class;
		}
		else if( sqlType == Types.DECIMAL ) {
			return java.math.BigDecimal.class;
		}
		// BLOB
		else if( sqlType == Types.LONGVARBINARY ) {
			return byte[].class;
		}
		// TEXT
		else if( sqlType == Types.LONGVARCHAR ) {
			return char[].class;
		}
		return null;
	}


	@Override
	public void writeBytes( ResultSet rset, String fieldName, byte[] value ) {
		try {
			// The length is passed explicitly; a null value throws inside the try, so nothing is
			// written and the trace is printed.
			rset.updateBinaryStream( fieldName, new ByteArrayInputStream( value ), value.length );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	@Override
	public void writeBytesAt( ResultSet rset, int fieldIndex, byte[] value ) {
		try {
			rset.updateBinaryStream( fieldIndex, new ByteArrayInputStream( value ), value.length );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	@Override
	public void writeStream( ResultSet rset, String fieldName, InputStream input ) {
		// The whole stream is buffered in memory in 1 KB reads so its length is known before the
		// update; the input stream is left open.
		byte[] buffer = new byte[1024];

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int n;
			while( ( n = input.read( buffer ) ) != -1 ) {
				bos.write( buffer, 0, n );
			}
			bos.flush();
			bos.close();
			byte[] value = bos.toByteArray();

			rset.updateBinaryStream( fieldName, new ByteArrayInputStream( value ), value.length );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	@Override
	public void writeStreamAt( ResultSet rset, int fieldIndex, InputStream input ) {
		byte[] buffer = new byte[1024];

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int n;
			while( ( n = input.read( buffer ) ) != -1 ) {
				bos.write( buffer, 0, n );
			}
			bos.flush();
			bos.close();
			byte[] value = bos.toByteArray();

			rset.updateBinaryStream( fieldIndex, new ByteArrayInputStream( value ), value.length );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	@Override
	@SneakyThrows
	public Object getObjectValue( ResultSet rset, int fieldIndex ) {
		// MODE == STATE_INSERT -> read INSERT VALUE		
		if( rset instanceof UpdatableResult ) {
			try {
				UpdatableResult updateable = ( UpdatableResult )rset;
				int state = ( ( Integer )ObjectFactory.getField( updateable, "state" ) ).intValue();
				int insertMode = ( ( Integer )ObjectFactory.getStaticField( UpdatableResult.class.getName(), "STATE_INSERT" ) ).intValue();
				
				if( state == insertMode ) {
					ParameterList pl = ( ParameterList )ObjectFactory.getField( updateable, "parameters" );
					if( pl != null ) {
						// An index past the parameter list falls through to getObject, while a
						// null parameter returns null directly.
						if( fieldIndex <= pl.size() ) {
							Parameter param = pl.get( fieldIndex - 1 );
							if( param != null ) {
								return ( Object )ObjectFactory.getField( param, "value" );
							}
							return null;
						}
					}
				}
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
		
		// Used off the insert row and after any reflection failure; @SneakyThrows rethrows its
		// SQLException without a throws clause.
		return rset.getObject( fieldIndex );	
	}	
}
