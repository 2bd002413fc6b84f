package com.lf.commons.db;

import static java.sql.Types.*;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.db.changelog.InsertChangeLogger;
import com.lf.commons.db.changelog.UpdateChangeLogger;
import com.lf.commons.db.derby.DerbyDatabase;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.db.mariadb.MariaDbDialect;
import com.lf.commons.db.mysql.MySqlDriver;
import com.lf.commons.db.oracle.OracleDatabase;
import com.lf.commons.db.postgresql.PostgreSqlDatabase;
import com.lf.commons.db.sqlserver.SqlServerDatabase;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.docking.filter.fields.ContainsFilter;
import com.lf.commons.docking.filter.fields.DateRangeFilter;
import com.lf.commons.docking.filter.fields.EqualsFilter;
import com.lf.commons.docking.filter.fields.FilterConstants;
import com.lf.commons.docking.filter.fields.NumberRangeFilter;
import com.lf.commons.docking.filter.fields.NumberRangeModel;
import com.lf.commons.docking.tabs.DatabaseTabs;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.table.ColumnInfo;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.Joiner;
import com.lf.commons.util.StringUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Utility class.
 */
@SqlStatements(statements = {
	@QueryConfig(key = "SELECT_FOR_UPDATE", text = "select %table%.* from %table% %where%"),
	@QueryConfig(key = "EXTRACT_COLUMNS", text = "select %table%.* from %table% where %where%")
})
public class DBUtils
{
	@I18nBundle(entries = {
		@I18nEntry(
			key = "LOCK_FILE_CHECK",
			value = "Lock File Check"),
		@I18nEntry(
			key = "LOCK_FILE_FOUND",
			value = "<html>The database seems to be already in use by another application instance.<br>"
				+ "Please delete the lock file only, if you are sure that no other application accesses<br>"
				+ "this database. If the database is booted by multiple instances, then the<br>"
				+ "included data could be corrupted (backup is recommended)!</html>"),
		@I18nEntry(
			key = "DELETE_LOCK_FILE",
			value = "Delete Lock"),
		@I18nEntry(
			key = "CONNECTOR_DISCONNECTED",
			value = "Not connected"),
		@I18nEntry(
			key = "CONNECTION_TITLE",
			value = "Connection"),
		@I18nEntry(
			key = "CONNECTOR_CONNECTED",
			value = "Connected to %host%"),
		@I18nEntry(
			key = "CONNECTOR_USERNAME",
			value = "database user %user%"),
		@I18nEntry(
			key = "CONNECTOR_USE_SSL",
			value = "encrypted with SSL"),
		@I18nEntry(
			key = "CONNECTOR_POOL",
			value = "connection pool size is %count%"),
		@I18nEntry(
			key = "CREATE_SCHEMA_ERROR_ORACLE",
			value = "For Oracle Express/XE databases consider setting the 'Connect As=SYSDBA' connection property") })
	public DBUtils() throws InstantiationException
	{
		// Only design tools may instantiate this class. At run time the constructor always throws,
		// because all members are static.
		if(!Beans.isDesignTime())
		{
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	// Bit flags that may be OR-combined. ALL is 7, and each single flag maps to one change type
	// code.
	public static final int NONE   = 0;
	public static final int ADD    = 1;
	public static final int INSERT = 2;
	public static final int DELETE = 4;
	public static final int ALL    = ADD | INSERT | DELETE;

	/**
	 * Closes a statement.
	 * 
	 * @param statement to be closed
	 */
	public static void closeStatement(Statement statement)
	{
		try
		{
			// Any failure, including a null statement, is swallowed.
			statement.close();
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Closes a result set.
	 * 
	 * @param resultSet to be closed
	 */
	public static void closeResultSet(ResultSet resultSet)
	{
		try
		{
			// Any failure, including a null result set, is swallowed.
			resultSet.close();
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Closes a result set and its statement (but not the connection).
	 * 
	 * @param resultSet to be closed
	 */
	public static void closeResultSetAndStatement(ResultSet resultSet)
	{
		Statement statement = null;

		try
		{
			// The statement is fetched before the result set is closed, because JDBC may throw on
			// a closed result set. For metadata result sets it can be null.
			statement = resultSet.getStatement();
			resultSet.close();
		}
		catch(Exception ex)
		{
		}

		try
		{
			if(statement != null) statement.close();
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Closes a JDBC connection.
	 * 
	 * @param connection connection to be closed
	 */
	public static void closeConnection(Connection connection)
	{
		if(connection == null) return;

		try
		{
			// The finally block runs even after the catch returns. The definition is marked closed
			// and unregistered whether or not close succeeded.
			connection.close();
		}
		catch(Exception ex)
		{
			return;
		}
		finally
		{
			ConnectionDef connectionDef = DatabaseDialect.getConnectionDef(connection);

			if(connectionDef != null)
			{
				connectionDef.setOpen(false);
			}

			DatabaseDialect.unregister(connection);
		}
	}

	/**
	 * Splits a semicolon separated properties string into properties
	 * (the first token is skipped).
	 * 
	 * @param prop properties string
	 * @return Parsed properties
	 */
	public static Properties parseProperties(String prop)
	{
		Properties result = new Properties();
		StringTokenizer st = new StringTokenizer(prop, ";");
		String s;
		String key;
		String value;
		int index;
		int i = 0;

		while(st.hasMoreTokens())
		{
			s = st.nextToken();

			if(i >= 1)
			{
				index = s.indexOf('=');

				if(index == -1)
				{
					key = s;
					value = "";
				}
				else
				{
					key = s.substring(0,index);

					if(index + 1 < s.length())
					{
						value = s.substring(index + 1);
					}
					else
					{
						value = "";
					}
				}

				result.put(key,value);
			}

			i++;
		}

		return result;
	}

	/**
	 * Finds a specific driver instance.
	 * 
	 * @param driverClass driver class
	 * 
	 * @return Driver instance or null, if driver was not found
	 */
	public static Driver findDriver(String driverClass)
	{
		Enumeration<Driver> drivERs = DriverManager.getDrivers();

		while(drivERs.hasMoreElements())
		{
			Driver driver = drivERs.nextElement();

			if(driver.getClass().getName().equals(driverClass))
			{
				return driver;
			}
		}

		return null;
	}

	/**
	 * Executes a callable statement (stored procedure, function etc.)
	 * 
	 * @param connection opened connection
	 * @param sql the SQL command (stored procedure, function, package etc.)
	 */
	public static void executeCallable(Connection connection, String sql) throws SQLException
	{
		CallableStatement stmt = connection.prepareCall(sql);

		stmt.execute();
		stmt.close();
	}

	public static ResultSet executeQuery2(Connection connection, String sql) throws SQLException
	{
		// Scroll sensitive and read only.
		return executeQuery3(connection,sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
	}

	public static ResultSet executeQuery4(Connection connection, String sql, int concurrencyMode) throws SQLException
	{
		return executeQuery3(connection,sql,ResultSet.TYPE_SCROLL_SENSITIVE,concurrencyMode);
	}

	public static ResultSet executeQuery3(Connection connection, String sql,
		int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
		Localizer.log(Level.CONFIG,"executeQuery(): " + sql);
		// The statement stays open. The caller closes it with the result set, for example via
		// closeResultSetAndStatement.
		return connection.createStatement(resultSetType,resultSetConcurrency).executeQuery(sql);
	}
	/**
	 * Executes a SQL statement.
	 * 
	 * @param connection Open JDBC connection
	 * @param sql SQL to be executed
	 * 
	 * @return True, if the first result is a result set
	 * @throws SQLException on database errors
	 */
	public static boolean execute3(Connection connection, String sql) throws SQLException
	{
		return execute2(connection,sql,ResultSet.CONCUR_READ_ONLY);
	}
	/**
	 * Executes a SQL statement.
	 * 
	 * @param connection Open JDBC connection
	 * @param sql SQL to be executed
	 * @param resultSetConcurrency concurrency mode of the statement
	 * 
	 * @return True, if the first result is a result set
	 * @throws SQLException on database errors
	 */
	public static boolean execute2(
		Connection connection, String sql, int resultSetConcurrency)
		throws SQLException
	{
		Localizer.log(Level.CONFIG,"execute(): " + sql);
		// The statement is closed before returning, so only the flag is available, not a result
		// set.
		Statement stmt = connection.createStatement(
			ResultSet.TYPE_SCROLL_INSENSITIVE,resultSetConcurrency);
		boolean result = stmt.execute(sql);
		stmt.close();
		return result;
	}
	/**
	 * Executes a SQL statement with the ability to retrieve generated keys.
	 * 
	 * @param connection Open JDBC connection
	 * @param sql SQL to be executed
	 * @param isReturningKeys Flag indicates, if generated keys should be returned
	 * @return Executed statement
	 */
	public static Statement executeWithKeys(Connection connection, String sql, boolean isReturningKeys) throws SQLException
	{
		Localizer.log(Level.CONFIG,"execute(): " + sql + ", autoGeneratedKeys=" + isReturningKeys);
		// The statement is returned open so the caller can read getGeneratedKeys. The caller must
		// close it.
		Statement stmt = connection.createStatement();
		stmt.execute(sql,isReturningKeys ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
		return stmt;
	}

	@SneakyThrows
	public static boolean executeUpdate2(Connection connection, String sql)
	{
		Localizer.log(Level.CONFIG,"executeUpdate(): " + sql);

		Statement statement = null;
		SQLException sqlEx = null;

		try
		{
			// The exception is kept so the statement is closed before it is rethrown.
			// @SneakyThrows lets it leave without a throws clause. Otherwise the method always
			// returns true.
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			statement.executeUpdate(sql);
		}
		catch(SQLException ex)
		{
			sqlEx = ex;
		}
		finally
		{
			closeStatement(statement);
		}

		if(sqlEx != null) throw sqlEx;

		return true;
	}
	/**
	 * Executes a database procedure to set a property.
	 * 
	 * @param connection connection to be used
	 * @param key the key to be written
	 * @param value the value to be written
	 */
	public static void setDatabaseProperty(Connection connection, String key, String value)
		throws SQLException
	{
		StringBuilder sb = new StringBuilder(0);

		sb.append("call SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('");
		sb.append(key);
		sb.append("', ");

		// A null value is passed as SQL NULL, which clears the database property.
		if(value != null)
		{
			sb.append('\'').append(value).append("')");
		}
		else
		{
			sb.append("null)");
		}

		DBUtils.executeCallable(connection,sb.toString());
	}

	/**
	 * Retrieves a database property.
	 * 
	 * @param key Key to be retrieved
	 * @return Property value
	 */
	public static String getDatabaseProperty(Connection connection, String key) throws SQLException
	{
		ResultSet rs = executeQuery2(connection,"values SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY('" + key + "')");
		String result;

		// Assumes the query yields one row. The value is in its first column.
		rs.next();
		result = rs.getString(1);
		// Closing the statement also closes this result set.
		rs.getStatement().close();

		return result;
	}

	/**
	 * Checks, if database lock file exists and possibly deletes it.
	 * 
	 * @param file lock file to be checked
	 * @param parent parent component
	 * 
	 * @return true, if no lock file exists (anymore)
	 */
	public static boolean checkLockFile(File file, Component parent)
	{
		Localizer.log(Level.CONFIG,"Checking lock file " + file);

		if(!file.exists()) return true;

		boolean okFlag = false;
		ChoiceDialog dialog = ChoiceDialog.showWarning(parent);
		dialog.setSize(new Dimension(550,280));
		dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_LOCK_FILE"));
		dialog.setTitle(Localizer.getText(DBUtils.class,"LOCK_FILE_CHECK"));
		dialog.setMessage(Localizer.getText(DBUtils.class,"LOCK_FILE_FOUND"));
		dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getDialogHost().register((JDialog) dialog);

		JButton btnDelete = dialog.addStandardButton(8);
		btnDelete.setText(Localizer.getText(DBUtils.class,"DELETE_LOCK_FILE"));
		btnDelete.setName("DELETE_LOCK_FILE");
		dialog.addStandardButton(2).setName("BUTTON_CANCEL");
		dialog.focusButton(1);

		Localizer.registerDialog("Commons_LockFileDialog",dialog);

		// The dialog is shown again as long as choice 0 is returned and the file still exists. Any
		// other choice returns false.
		while(dialog.showAndGetChoice() == 0)
		{
			file.delete();

			if(!file.exists())
			{
				okFlag = true;
				break;
			}
		}

		return okFlag;
	}

	/**
	 * Creates a R dialog.
	 * 
	 * @param parent Parent component
	 * @param title Window title
	 * @param helpId Dialog's help id
	 */
	public static LoginDialog createDialog(Component parent, String title,
		boolean parseName, boolean autoHostFlag, boolean hidePassword, String hostName, boolean hidePassword2, String helpId)
	{
		// The flags act as follows. parseName sets allow-empty, a false autoHostFlag hides the
		// user field, a false hidePassword hides the remember option, and hidePassword2 preselects
		// it.
		LoginDialog result = LoginDialog.create(parent,title,hostName);
		result.setSize(400,220);
		result.setHelpTopic(helpId);
		result.setTitle(title);
		result.setAllowEmpty(parseName);
		if(!autoHostFlag) result.hideUser();
		if(!hidePassword) result.hideRemember();
		result.setRememberSelected(hidePassword2);
		result.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getDialogHost().register((JDialog) result);
		return result;
	}

	/**
	 * Splits a query string ('?' and '&amp;' separated) into properties
	 * (the first token is skipped).
	 * 
	 * @param prop properties string
	 * @return Parsed properties
	 */
	public static Properties parseQueryProperties(String prop)
	{
		Properties result = new Properties();
		StringTokenizer st = new StringTokenizer(prop, "?&");
		String s;
		String key;
		String value;
		int index;
		int i = 0;

		while(st.hasMoreTokens())
		{
			s = st.nextToken();

			if(i >= 1)
			{
				index = s.indexOf('=');

				if(index == -1)
				{
					key = s;
					value = "";
				}
				else
				{
					key = s.substring(0,index);

					if(index + 1 < s.length())
					{
						value = s.substring(index + 1);
					}
					else
					{
						value = "";
					}
				}

				result.put(key,value);
			}

			i++;
		}

		return result;
	}

	/**
	 * Disable auto-commit transaction mode and return old mode for later reset.
	 * 
	 * @param connection connection to be used
	 * @return auto-commit state before disabling
	 * @throws SQLException on database errors
	 */
	public static boolean disableAutoCommit(Connection connection) throws SQLException
	{
		// Returns the previous mode so endTransaction can restore it.
		boolean result = connection.getAutoCommit();
		connection.setAutoCommit(false);
		
		return result;
	}

	/**
	 * Commits or rolls back the transaction and sets the auto-commit flag.
	 * 
	 * @param connection connection to be used
	 * @param commit true, if transaction is to be commited
	 * @param autoCommit auto-commit mode to be set
	 * @throws SQLException on database errors
	 */
	public static void endTransaction(Connection connection, boolean commit, boolean autoCommit)
		throws SQLException
	{
		// Commit or rollback comes before restoring auto-commit. Switching auto-commit on inside
		// an open transaction would commit it under JDBC rules.
		if(commit) connection.commit();
		else connection.rollback();
		connection.setAutoCommit(autoCommit);
	}

	/**
	 * Returns the best matching SQL statement from a query set.
	 * 
	 * @param destinationClass the class the statements are annotated at
	 * @param key the search key to be matched
	 * @param database optional database instance (accepts null)
	 * 
	 * @return the statement, or null if none matches
	 */
	public static String getSqlStatement(Class<?> destinationClass, String key, AbstractDatabase database)
	{
		// A null class fails outside the try. Other errors only print a trace and yield null.
		if(destinationClass == null) throw new NullPointerException("Target class must not be null");

		try
		{
			SqlStatements sqlStatements =
				destinationClass.getAnnotation(SqlStatements.class);

			if(sqlStatements != null)
			{
				// Check, if statement description matches current database / version:

				if(database != null)
				{
					// Database-specific entries are tried first over all lists. The first entry
					// whose key matches and whose criteria accept the database wins.
					for(QueryConfig query : queriesOf(sqlStatements))
					{
						if(keyOf(query).equals(key) && matchesAnnotation(query,database))
						{
							return textOf(query);
						}
					}
				}

				// Otherwise check, if a match without _any_ match criteria applies:

				for(QueryConfig query : queriesOf(sqlStatements))
				{
					// Reached also when a database is given but no specific entry matched.
					if(keyOf(query).equals(key) && hasNoMatchCriteria(query))
					{
						return textOf(query);
					}
				}

				// Otherwise (also on any error) return null:

				return null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/** @return the statements of all three lists of the annotation */
	private static QueryConfig[] queriesOf(SqlStatements sqlStatements)
	{
		// The order value, statements, queries decides which of two equal matches is returned.
		return java.util.stream.Stream.of(sqlStatements.value(),sqlStatements.statements(),
			sqlStatements.queries()).flatMap(java.util.Arrays::stream).toArray(QueryConfig[]::new);
	}

	/** @return the key of the statement, given as key or as name */
	private static String keyOf(QueryConfig query)
	{
		// An entry with an empty key is found by its name. If both are empty, only the search key
		// "" finds it.
		return query.key().isEmpty() ? query.name() : query.key();
	}

	/** @return the SQL of the statement, given as text or as sql */
	private static String textOf(QueryConfig query)
	{
		return query.text().isEmpty() ? query.sql() : query.text();
	}

	/**
	 * Reads data from current row of a result set.
	 * 
	 * @param resultSet Current result set
	 * @param ignoredColumns Column indexes to be skipped
	 * @param converter column converter
	 * 
	 * @return Row values
	 */
	public static Object[] getRowValues(ResultSet resultSet, int[] ignoredColumns, AbstractDatabase converter)
	{
		Object[] result;

		try
		{
			ResultSetMetaData metaData = resultSet.getMetaData();
			int count = metaData.getColumnCount();

			// Indexes are validated before reading. An out-of-range index throws, is caught below,
			// and the method returns null.
			if(ignoredColumns != null)
			{
				for(int i : ignoredColumns)
				{
					if(i < 1 || i > count)
					{
						throw new IllegalArgumentException("Ignored indexes must be in the range 1 - " + count);
					}
				}
			}

			if(ignoredColumns == null)
			{
				result = new Object[count];

				for(int i = 1; i <= count; i++)
				{
					try
					{
						// Binary columns are read as bytes. A failing column becomes null while
						// the others are still read. The converter is required, or every column
						// fails.
						if(converter.isBinaryType(metaData.getColumnType(i)))
						{
							result[i - 1] = converter.readBytesAt(resultSet,i);
						}
						else
						{
							result[i - 1] = converter.getObjectValue(resultSet,i);
						}
					}
					catch(Exception ex)
					{
						System.out.println("error col=" + metaData.getColumnName(i));
						ex.printStackTrace();
						result[i - 1] = null;
					}
				}
			}
			else
			{
				// One slot per kept column. With 5 columns and ignored {2, 4}, the result holds
				// columns 1, 3 and 5. A duplicate ignored index throws and yields null.
				result = new Object[count - ignoredColumns.length];

				for(int i = 1, j2 = 0; i <= count; i++)
				{
					if(ArrayUtil.contains(Integer.valueOf(i),ignoredColumns))
					{
						continue;
					}

					try
					{
						if(converter.isBinaryType(metaData.getColumnType(i)))
						{
							result[j2] = converter.readBytesAt(resultSet,i);
						}
						else
						{
							result[j2] = converter.getObjectValue(resultSet,i);
						}
					}
					catch(Exception ex)
					{
						System.out.println("error col=" + metaData.getColumnName(i));
						ex.printStackTrace();
						result[j2] = null;
					}

					j2++;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Returns accessor that wraps column data from the current row.
	 * 
	 * @param resultSet Current result set
	 * @param connector column converter
	 * 
	 * @return Wrapper instance or null on errors
	 */
	public static ColumnAccessor readRow(ResultSet resultSet, AbstractDatabase connector)
	{
		ColumnAccessor result = null;

		try
		{
			ResultSetMetaData metaData = resultSet.getMetaData();
			int count = metaData.getColumnCount();
			String column;

			result = new ColumnAccessor();
			result.setConnector(connector);

			for(int i = 1; i <= count; i++)
			{
				// Unlike getRowValues, one failing column discards the whole row and null is
				// returned.
				column = metaData.getColumnName(i).toUpperCase(); // column names are stored in upper case

				if(connector.isBinaryType(metaData.getColumnType(i)))
				{
					result.putColumn(column,connector.readBytesAt(resultSet,i));
				}
				else
				{
					result.putColumn(column,connector.getObjectValue(resultSet,i));
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();

			if(result != null)
			{
				result.clear();
				result = null;
			}
		}

		return result;
	}

	/**
	 * Returns records of the current row in property hash table.
	 * 
	 * @param resultSet Result set
	 * 
	 * @return Hash table (containing all values as strings)
	 */
	public static Properties readRowAsProperties(ResultSet resultSet)
	{
		Properties result = null;

		try
		{
			ResultSetMetaData metaData = resultSet.getMetaData();
			int count = metaData.getColumnCount();
			String column;
			String value;

			result = new Properties();

			for(int i = 1; i <= count; i++)
			{
				column = metaData.getColumnName(i).toUpperCase(); // column names are stored in upper case
				value = resultSet.getString(i);

				// Null values are left out, because Properties cannot hold null.
				if(value != null) result.setProperty(column,value);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();

			if(result != null)
			{
				result.clear();
				result = null;
			}
		}

		return result;
	}

	/**
	 * Returns records of the current row in property hash table.
	 * 
	 * @param resultSet result set
	 * @param sink target property instance
	 * @param converter optional column converter
	 * 
	 * @return True on success (even in partial failure), false if complete failure occurred
	 */
	public static boolean fillProperties(ResultSet resultSet,
		Properties sink, AbstractDatabase converter)
	{
		boolean result = true;

		try
		{
			ResultSetMetaData metaData = resultSet.getMetaData();
			int count = metaData.getColumnCount();
			String column;
			String value;

			for(int i = 1; i <= count; i++)
			{
				column = metaData.getColumnName(i).toUpperCase(); // column names are stored in upper case
				value = null;

				// Read value as string:

				try
				{
					value = resultSet.getString(i);
				}
				catch(Exception ex)
				{
					value = null;
					// ignore
				}

				// Read value as object and assume database converts value to string:

				if(value == null)
				{
					try
					{
						// The fallback passes the object through String.valueOf, so a column
						// without a value is stored as the text "null".
						value = String.valueOf(converter != null ? converter.getObjectValue(resultSet,i) :
							resultSet.getObject(i));
					}
					catch(Exception ex)
					{
						value = null;
						// ignore
					}
				}

				// Set property, if value could be read:

				if(value != null)
				{
					sink.setProperty(column,value);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// A complete failure clears the whole sink, including entries that were there before
			// the call.
			sink.clear();
			result = false;
		}

		return result;
	}

	/**
	 * Returns table column names.
	 * 
	 * @param connection Open connection
	 * @param database optional database instance
	 * @param schema Schema that owns the table
	 * @param table Table name
	 * @param errorName where clause of the query
	 * 
	 * @return Table definition or null on errors
	 */
	public static ColumnInfo[] getColumns2(Connection connection,
		AbstractDatabase database, String schema, String table, String errorName)
	{
		if(connection == null)
		{
			throw new NullPointerException();
		}

		if(table == null)
		{
			throw new NullPointerException();
		}

		if(errorName == null)
		{
			throw new NullPointerException();
		}

		ColumnInfo[] result = null;
		ResultSet res = null;

		try
		{
			// The template is "select ... where %where%", so the where argument here must not
			// start with "where". Only the metadata of the result is used, never its rows.
			String sql = Localizer.getText(DBUtils.class,"EXTRACT_COLUMNS",database);

			// The table is qualified only when both the schema and the database are given.
			// Otherwise the bare table name is used.
			if(schema != null && database != null)
			{
				table = schema + database.getNameSeparator() + table;
			}

			res = executeQuery2(connection,StringUtils.replaceEach(sql,
				new String[] {
					"(%table%)",
					"(%where%)"},
				new String[] {
					table,
					errorName}));

			ResultSetMetaData metaData = res.getMetaData();
			int columns = metaData.getColumnCount();

			result = new ColumnInfo[columns];

			for(int i = 1; i <= columns; i++)
			{
				// Upper-cased names serve as both column name and label.
				String column = metaData.getColumnName(i).toUpperCase();
				result[i - 1] = new ColumnInfo(column,column,true);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = null;
		}
		finally
		{
			// Runs on success and failure. A null result set is tolerated because close errors are
			// swallowed.
			closeResultSetAndStatement(res);
		}

		return result;
	}

	/**
	 * Sets the change type, modification time and modification user of
	 * all rows matching a where clause.
	 * 
	 * @param connection open database connection
	 * @param connector column converter instance
	 * @param schema schema that owns the table
	 * @param table name of the table to retrieve data from
	 * @param columnTypeKey name of the column that holds the change type code
	 * @param code new change type code ('A', 'I' or 'D')
	 * @param errorName where clause of the query
	 * @param columnTime name of the column that holds the modification time
	 * @param time current time to be entered
	 * @param columnUser name of the column that holds the modification user
	 * @param userName current user name to be written
	 * @param updateLogger change logger for update operations
	 * 
	 * @return true, if successful
	 */
	public static boolean updateRows(Connection connection,
		AbstractDatabase connector, String schema, String table,
		String columnTypeKey, char code, String errorName, String columnTime,
		Date time, String columnUser, String userName, UpdateChangeLogger updateLogger)
	{
		// The code is checked before any query runs, so an invalid code never touches the table.
		if(code != 'A' && code != 'I' && code != 'D')
		{
			throw new IllegalArgumentException("Parameter value is invalid");
		}

		ResultSet resultSet = null;
		boolean result = false;
		String qualifiedTable = table;

		try
		{
			if(errorName == null)
			{
				errorName = "";
			}

			// The SELECT_FOR_UPDATE template has no "where" keyword. The where argument must carry
			// it itself, and an empty or null argument selects every row of the table.
			String sql = Localizer.getText(DBUtils.class,"SELECT_FOR_UPDATE",connector);

			if(schema != null && connector != null)
			{
				qualifiedTable = schema + connector.getNameSeparator() + table;
			}
			
			sql = StringUtils.replaceEach(sql,
				new String[] {
					"(%table%)",
					"(%where%)" },
				new String[] {
					qualifiedTable,
					errorName });

			// The connector is required. Without it the loop fails and false is returned.
			resultSet = executeQuery4(connection,sql,ResultSet.CONCUR_UPDATABLE);

			while(resultSet.next())
			{
				// The row is read before and after the update so the change log gets both states.
				// The log gets the unqualified table name.
				ColumnAccessor preChange = ChangeLogWriter.readRow(resultSet,connector,null);

				resultSet.updateString(columnTypeKey,String.valueOf(code));
				resultSet.updateTimestamp(columnTime,new Timestamp(time.getTime()));
				resultSet.updateString(columnUser,userName);
				connector.updateRow(resultSet);

				updateLogger.createUPDATEChangelog(connector,table,preChange,
					ChangeLogWriter.readRow(resultSet,connector,null),null);
			}

			// True only if all rows were processed. On an error, rows updated before it are not
			// reverted here.
			result = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = false;
		}
		finally
		{
			closeResultSetAndStatement(resultSet);
		}

		return result;
	}

	/**
	 * Reads data from BLOB to internal buffer.
	 * 
	 * @param blob Blob object
	 * @return Byte array
	 */
	public static byte[] readBlob(Blob blob)
	{
		try
		{
			// Copied in 1 KB chunks. Any error yields null.
			InputStream in = blob.getBinaryStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int size;

			while((size = in.read(bytes)) != -1)
			{
				out.write(bytes,0,size);
			}

			in.close();
			out.flush();
			out.close();
			return out.toByteArray();
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/**
	 * Queries the tables matching a pattern, restricted to the connector's
	 * first key as table type.
	 * 
	 * @param database connector instance to be used
	 * @param connection connection to be used
	 * @param catalog target catalog
	 * @param schema target schema
	 * @param tablePattern pattern to be matched
	 * 
	 * @return Matching tables
	 */
	public static Vector queryRowsByFirstKey(
		AbstractDatabase database, Connection connection,
		String catalog, String schema, String tablePattern)
	{
		// Uses the connector's first key as the only table type passed to getTables.
		String firstKey = database.getFirstKey();

		return queryRows(database,connection,catalog,schema,
			tablePattern,new String[] {firstKey});
	}

	/**
	 * Queries the tables matching a pattern, restricted to the connector's
	 * second key as table type.
	 * 
	 * @param database connector instance to be used
	 * @param connection connection to be used
	 * @param catalog target catalog
	 * @param schema target schema
	 * @param tablePattern pattern to be matched
	 * 
	 * @return Matching tables
	 */
	public static Vector queryRowsBySecondKey(
		AbstractDatabase database, Connection connection,
		String catalog, String schema, String tablePattern)
	{
		// Uses the connector's second key as the only table type passed to getTables.
		String secondKey = database.getSecondKey();

		return queryRows(database,connection,catalog,schema,
			tablePattern,new String[] {secondKey});
	}

	/**
	 * Fetches the tables matching a pattern.
	 * 
	 * @param database connector instance to be used
	 * @param connection connection to be used
	 * @param catalog target catalog
	 * @param schema target schema
	 * @param pattern table name pattern
	 * @param tableTypes table types to be included
	 * 
	 * @return All matching tables
	 */
	public static Vector queryRows(AbstractDatabase database,
		Connection connection, String catalog, String schema,
		String pattern, String[] tableTypes)
	{
		return database.getTables(connection,catalog,schema,pattern,tableTypes);
	}

	/**
	 * Lists all column descriptions of the matching tables.
	 * 
	 * @param connection Connection instance
	 * @param catalog target catalog
	 * @param schema target schema
	 * @param tablePattern table name pattern
	 * @param connector column converter
	 * 
	 * @return Column descriptions or null on errors
	 */
	public static Vector<ColumnAccessor> getColumnsMetadata(Connection connection,
		String catalog, String schema, String tablePattern, AbstractDatabase connector)
	{
		Vector<ColumnAccessor> result = null;
		ResultSet metaRs = null;

		try
		{
			// A null column pattern selects all columns. Rows that readRow cannot read are added
			// as null elements.
			metaRs = connection.getMetaData().getColumns(catalog,schema,tablePattern,null);

			result = new Vector<ColumnAccessor>(0);
			while(metaRs.next())
			{
				result.addElement(readRow(metaRs,connector));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			if(result != null)
			{
				result.removeAllElements();
				result = null;
			}
		}
		finally
		{
			closeResultSetAndStatement(metaRs);
		}

		return result;
	}

	/**
	 * Dumps available table types to stdout.
	 * 
	 * @param connection Connection instance
	 */
	public static void printTableTypes(Connection connection)
	{
		ResultSet metaRs = null;

		try
		{
			metaRs = connection.getMetaData().getTableTypes();

			while(metaRs.next())
			{
				System.out.println("TABLE_TYPE=" + metaRs.getString("TABLE_TYPE"));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			closeResultSetAndStatement(metaRs);
		}
	}

	/**
	 * Returns the JDBC data type name. Values are those of
	 * java.sql.Types.
	 * 
	 * @param code JDBC type code
	 * 
	 * @return Data type name or null, if unknown
	 */
	public static String jdbcTypeName(int code)
	{
		if(code == ARRAY)
		{
			return "ARRAY";
		}
		else if(code == BIGINT)
		{
			return "BIGINT";
		}
		else if(code == BINARY)
		{
			return "BINARY";
		}
		else if(code == BIT)
		{
			return "BIT";
		}
		else if(code == BLOB)
		{
			return "BLOB";
		}
		else if(code == BOOLEAN)
		{
			return "BOOLEAN";
		}
		else if(code == CHAR)
		{
			return "CHAR";
		}
		else if(code == CLOB)
		{
			return "CLOB";
		}
		else if(code == DATALINK)
		{
			return "DATALINK";
		}
		else if(code == DATE)
		{
			return "DATE";
		}
		else if(code == DECIMAL)
		{
			return "DECIMAL";
		}
		else if(code == DISTINCT)
		{
			return "DISTINCT";
		}
		else if(code == DOUBLE)
		{
			return "DOUBLE";
		}
		else if(code == FLOAT)
		{
			return "FLOAT";
		}
		else if(code == INTEGER)
		{
			return "INTEGER";
		}
		else if(code == JAVA_OBJECT)
		{
			return "JAVA_OBJECT";
		}
		else if(code == LONGNVARCHAR)
		{
			return "LONGNVARCHAR";
		}
		else if(code == LONGVARBINARY)
		{
			return "LONGVARBINARY";
		}
		else if(code == LONGVARCHAR)
		{
			return "LONGVARCHAR";
		}
		else if(code == NCHAR)
		{
			return "NCHAR";
		}
		else if(code == NCLOB)
		{
			return "NCLOB";
		}
		else if(code == NULL)
		{
			return "NULL";
		}
		else if(code == NUMERIC)
		{
			return "NUMERIC";
		}
		else if(code == NVARCHAR)
		{
			return "NVARCHAR";
		}
		else if(code == OTHER)
		{
			return "OTHER";
		}
		else if(code == REAL)
		{
			return "REAL";
		}
		else if(code == REF)
		{
			return "REF";
		}
		else if(code == ROWID)
		{
			return "ROWID";
		}
		else if(code == SMALLINT)
		{
			return "SMALLINT";
		}
		else if(code == SQLXML)
		{
			return "SQLXML";
		}
		else if(code == STRUCT)
		{
			return "STRUCT";
		}
		else if(code == TIME)
		{
			return "TIME";
		}
		else if(code == TIMESTAMP)
		{
			return "TIMESTAMP";
		}
		else if(code == TINYINT)
		{
			return "TINYINT";
		}
		else if(code == VARBINARY)
		{
			return "VARBINARY";
		}
		else if(code == VARCHAR)
		{
			// Unknown codes give null here, while getJdbcTypeName returns the number as text.
			return "VARCHAR";
		}
		else
		{
			// Invalid value:

			return null;
		}
	}

	/**
	 * Returns the JDBC type code for a database type name.
	 * Values are those of java.sql.Types.
	 * 
	 * @param name Database type name
	 * @return Type code
	 * 
	 * @throws IllegalArgumentException on invalid type names
	 */
	public static int jdbcTypeCode(String name)
	{
		switch(name)
		{
			case "ARRAY":
				return ARRAY;
			case "BIGINT":
				return BIGINT;
			case "BINARY":
				return BINARY;
			case "BIT":
				return BIT;
			case "BLOB":
				return BLOB;
			case "BOOLEAN":
				return BOOLEAN;
			case "CHAR":
				return CHAR;
			case "CLOB":
				return CLOB;
			case "DATALINK":
				return DATALINK;
			case "DATE":
				return DATE;
			case "DECIMAL":
				return DECIMAL;
			case "DISTINCT":
				return DISTINCT;
			case "DOUBLE":
				return DOUBLE;
			case "FLOAT":
				return FLOAT;
			case "INTEGER":
				return INTEGER;
			case "JAVA_OBJECT":
				return JAVA_OBJECT;
			case "LONGNVARCHAR":
				return LONGNVARCHAR;
			case "LONGVARBINARY":
				return LONGVARBINARY;
			case "LONGVARCHAR":
				return LONGVARCHAR;
			case "NCHAR":
				return NCHAR;
			case "NCLOB":
				return NCLOB;
			case "NULL":
				return NULL;
			case "NUMERIC":
				return NUMERIC;
			case "NVARCHAR":
				return NVARCHAR;
			case "OTHER":
				return OTHER;
			case "REAL":
				return REAL;
			case "REF":
				return REF;
			case "ROWID":
				return ROWID;
			case "SMALLINT":
				return SMALLINT;
			case "SQLXML":
				return SQLXML;
			case "STRUCT":
				return STRUCT;
			case "TIME":
				return TIME;
			case "TIMESTAMP":
				return TIMESTAMP;
			case "TINYINT":
				return TINYINT;
			case "VARBINARY":
				return VARBINARY;
			case "VARCHAR":
				return VARCHAR;
		}

		// The match is case-sensitive and unknown names throw. A null name throws a
		// NullPointerException from the switch.
		throw new IllegalArgumentException("Invalid JDBC type " + name);
	}

	/**
	 * Returns the connector info for a connector class name.
	 * 
	 * @param className original connector class name
	 * @return Connector
	 */
	public static DatabaseInfo getConnectorByClassName(String className)
	{
		// Return connector:

		if(className.equals(DerbyDatabase.class.getName()))
		{
			// Requires the exact connector class name. Unknown names throw.
			return DerbyDatabase.getDatabaseInfo();
		}
		else if(className.equals(SequenceSql.class.getName()))
		{
			return SequenceSql.getDriverInfo();
		}
		else if(className.equals(MariaDbDialect.class.getName()))
		{
			return MariaDbDialect.createDriverInfo();
		}
		else if(className.equals(MySqlDriver.class.getName()))
		{
			return MySqlDriver.createDriverInfo();
		}
		else if(className.equals(OracleDatabase.class.getName()))
		{
			return OracleDatabase.createDriverInfo();
		}
		else if(className.equals(PostgreSqlDatabase.class.getName()))
		{
			return PostgreSqlDatabase.getDriverInfo();
		}
		else if(className.equals(SqlServerDatabase.class.getName()))
		{
			return SqlServerDatabase.createDatabaseInfo();
		}
		else
		{
			throw new IllegalArgumentException("Invalid connector class " + className);
		}
	}
	/**
	 * Returns connector for a connection.
	 * 
	 * @param connection connection to be used
	 * 
	 * @return Database connector
	 */
	public static DatabaseInfo getConnectorForConnection(Connection connection)
	{
		return getConnectorForDriverClass(connection.getClass().getName());
	}
	/**
	 * Returns connector for a certain driver class name.
	 * 
	 * @param driverClassName driver class name to be checked
	 * 
	 * @return Connector info
	 */
	public static DatabaseInfo getConnectorForDriverClass(String driverClassName)
	{
		// Matched by package prefix, so connection implementation classes must live under their
		// driver's package. The Derby client and embedded classes map to different connectors.
		if(driverClassName.startsWith("org.apache.derby.client"))
		{
			return DerbyDatabase.getDatabaseInfo();
		}
		else if(driverClassName.startsWith("org.apache.derby.impl.jdbc"))
		{
			return SequenceSql.getDriverInfo();
		}
		else if(driverClassName.startsWith("org.mariadb"))
		{
			return MariaDbDialect.createDriverInfo();
		}
		else if(driverClassName.startsWith("com.mysql"))
		{
			return MySqlDriver.createDriverInfo();
		}
		else if(driverClassName.startsWith("oracle.jdbc.driver"))
		{
			return OracleDatabase.createDriverInfo();
		}
		else if(driverClassName.startsWith("org.postgresql"))
		{
			return PostgreSqlDatabase.getDriverInfo();
		}
		else if(driverClassName.startsWith("com.microsoft.sqlserver"))
		{
			return SqlServerDatabase.createDatabaseInfo();
		}
		else 
		{
			throw new IllegalArgumentException("Invalid connection class " + driverClassName);
		}
	}
	/**
	 * Returns all supported connectors.
	 * 
	 * @return Connector infos
	 */
	public static DatabaseInfo[] getAllConnectors()
	{
		// Same connectors and order as the lookups above.
		return new DatabaseInfo[] {
			DerbyDatabase.getDatabaseInfo(),
			SequenceSql.getDriverInfo(),
			MariaDbDialect.createDriverInfo(),
			MySqlDriver.createDriverInfo(),
			OracleDatabase.createDriverInfo(),
			PostgreSqlDatabase.getDriverInfo(),
			SqlServerDatabase.createDatabaseInfo() };
	}

	/**
	 * Allocates a connector of the specific class.
	 * 
	 * @param connectionDescriptor source connection def
	 * @param dialect owning dialect instance
	 * 
	 * @return Database connector instance
	 */
	public static AbstractDatabase createConnector(ConnectionDescriptor connectionDescriptor,
		DatabaseDialect dialect)
	{
		// The dialect and availability are checked before any connector is built.
		if(dialect == null) throw new NullPointerException();

		String className = connectionDescriptor.getType(null);

		// Check, if connector is available:

		if(!connectionDescriptor.isAvailable())
		{
			throw new IllegalArgumentException("Connector class " + className + " is not available");
		}

		// Copy descriptor properties to external properties:

		Configuration attributes = connectionDescriptor.getConfiguration();
		Configuration miniConfig = new Configuration();

		// Only configuration entries prefixed with PARAM_ reach the connector's properties.
		ConfigurationHelper.copyWithPrefix(attributes,miniConfig,"PARAM_",false);

		Properties properties = ConfigurationHelper.toProperties(miniConfig);

		// Return connector:

		if(className.equals(DerbyDatabase.class.getName()))
		{
			return new DerbyDatabase(properties,dialect);
		}
		else if(className.equals(SequenceSql.class.getName()))
		{
			return new SequenceSql(properties,dialect);
		}
		else if(className.equals(MariaDbDialect.class.getName()))
		{
			return new MariaDbDialect(properties,dialect);
		}
		else if(className.equals(MySqlDriver.class.getName()))
		{
			return new MySqlDriver(properties,dialect);
		}
		else if(className.equals(OracleDatabase.class.getName()))
		{
			return new OracleDatabase(properties,dialect);
		}
		else if(className.equals(PostgreSqlDatabase.class.getName()))
		{
			return new PostgreSqlDatabase(properties,dialect);
		}
		else if(className.equals(SqlServerDatabase.class.getName()))
		{
			return new SqlServerDatabase(properties,dialect);
		}
		else
		{
			throw new IllegalArgumentException("Invalid connector class " + className);
		}
	}

	/**
	 * Connects to JDBC database.
	 * 
	 * @param connectionName JDBC URL
	 * @param driverName JDBC driver class name
	 * @param info connection properties
	 * @param dialect database connector instance
	 * 
	 * @return Opened connection
	 * @throws SQLException on error
	 */
	public static Connection connect3(String connectionName, String driverName, Properties info,
		AbstractDatabase dialect) throws SQLException
	{
		// The URL is masked before it is logged or registered, so the password appears in neither.
		String maskedName = dialect.maskPassword(connectionName);
		Localizer.log(Level.CONFIG,"Connecting to " + maskedName);

		// Only drivers registered with DriverManager are found. If none matches, connect fails
		// with a NullPointerException.
		Driver driver = findDriver(driverName);
		Connection result =
			driver.connect(connectionName,info != null ? info : new Properties());
		DatabaseDialect.register(result,dialect.maskPassword(connectionName),dialect);

		return result;
	}

	/**
	 * Searches for a connector by specific name.
	 * 
	 * @param connectionDefs Connections to be check
	 * @param name name to be searched
	 * 
	 * @return Connector instance or null, if not found
	 */
	public static ConnectionDescriptor findConnectorByName(
		ConnectionDescriptor[] connectionDefs, String name)
	{
		for(ConnectionDescriptor def : connectionDefs)
		{
			// Definitions without a name compare as "". A null search name matches nothing.
			if(def.getName("").equals(name))
			{
				return def;
			}
		}

		return null;
	}

	/**
	 * Returns a description of the current connection state.
	 * 
	 * @param dialect database connector to be used
	 * @return Description, or null on errors
	 */
	public static String describeConnection(AbstractDatabase dialect)
	{
		// A disconnected connector gives the fixed text. Errors while connected yield null.
		if(dialect.isConnected())
		{
			// Get basic database information:

			try
			{
				String host = dialect.getHost();
				String result = Localizer.formatText(DBUtils.class,"CONNECTOR_CONNECTED",
					new String[] {"(%host%)"}, new String[] {host});

				// Get extended information about connection:

				Joiner more = new Joiner(", ");

				String user = dialect.getUser();
				String text = Localizer.formatText(DBUtils.class,"CONNECTOR_USERNAME",
					new String[] {"(%user%)" }, new String[] {user});

				more.add(text);

				if(dialect.isSslEnabled())
				{
					more.add(Localizer.getText(DBUtils.class,"CONNECTOR_USE_SSL"));
				}

				if(dialect.getConnectionPool() != null)
				{
					int pool = dialect.getConnectionPool().getPoolSize();
					String poolText = Localizer.formatText(DBUtils.class,"CONNECTOR_POOL",
						new String[] {"(%count%)" }, new String[] {String.valueOf(pool)});

					more.add(poolText);
				}

				// For example, "Connected to h (database user u, encrypted with SSL, connection
				// pool size is 4)".
				result = result + " (" + more + ")";

				return result;
			}
			catch(Exception ex)
			{
				return null;
			}
		}
		else
		{
			return Localizer.getText(DBUtils.class,"CONNECTOR_DISCONNECTED");
		}
	}

	/**
	 * Stores currently selected connection information in a
	 * Configuration instance.
	 * <p/>
	 * @param keyPrefix key prefix to be applied
	 * @param attributes target Configuration instance
	 * @param dbTabs container with connection instances
	 * @param categoryPrefix second part of the key prefix
	 */
	public static void dumpConnectionInfo(
		String keyPrefix, Configuration attributes, DatabaseTabs dbTabs, String categoryPrefix)
	{
		if(keyPrefix == null)
		{
			throw new NullPointerException();
		}

		int count = 0;
		// For prefix "P" and category "C", keys are "P:C.0.connection", "P:C.0.connected" and
		// "P:C.count".
		String prefix = keyPrefix + ":" + categoryPrefix;
		AbstractDatabase[] dbs = dbTabs.getDatabases();

		for(int i = 0; i < dbs.length; i++)
		{
			// Indexes follow the tab position, so skipped tabs leave gaps. With three tabs and the
			// middle one skipped, indexes 0 and 2 are written and count is 2.
			ConnectionDescriptor def = dbs[i].getDialect().createDescriptor(dbs[i]);

			if(def != null)
			{
				attributes.putEntry(prefix + "." + i + ".connection",
					def.getUrl(""));
				attributes.setBoolean(prefix + "." + i + ".connected",
					dbs[i].isConnected());
				count++;
			}
		}

		attributes.setInt(prefix + ".count",count);
	}

	public static String nonEmptyOrBlank(String s)
	{
		return (s != null && !s.isEmpty() ? s : " ");
	}
	
	/**
	 * Replaces empty or null values of non-nullable columns in the
	 * current row by a blank.
	 * 
	 * @param resultSet updatable result set
	 */
	public static void fillNullColumns(ResultSet resultSet) throws SQLException
	{
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columns = metaData.getColumnCount();
		
		for(int i = 1; i <= columns; i++)
		{
			// Only non-nullable columns are touched. An empty string or a null value becomes a
			// single blank.
			if(metaData.isNullable(i) == ResultSetMetaData.columnNoNulls)
			{
				if(resultSet.getObject(i) instanceof String)
				{
					if(resultSet.getString(i).isEmpty())
					{
						resultSet.updateString(i," ");
					}
				}
				else
				{
					if(resultSet.getObject(i) == null)
					{
						resultSet.updateString(i," ");
					}
				}
			}
		}
	}

	/**
	 * Returns a visibilty filter string for adjusting visibility filter
	 * with flag codes A/I/D.
	 * 
	 * @param flags flags to be applied
	 * 
	 * @return Visibility filter string, or null on errors
	 */
	public static String buildChangeTypeFilter(int flags)
	{
		// An empty flag set would give "in ()", which is not valid SQL, so a single blank code is
		// used instead. For example, ADD | DELETE (5) gives "('A','D')".
		if(flags == NONE)
		{
			return "(' ')"; // override value (SQL clause "in ()" makes no sense)
		}

		try
		{
			Joiner joiner = new Joiner(",");

			if((flags & ADD) == ADD) joiner.add("'A'");
			if((flags & INSERT) == INSERT) joiner.add("'I'");
			if((flags & DELETE) == DELETE) joiner.add("'D'");

			return "(" + joiner.toString() + ")";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns database-specific change type code for a
	 * certain flag.
	 * 
	 * @param changeTypeFlag visibilty filter flag
	 * 
	 * @return Change type code or null, if invalid
	 */
	public static String changeTypeCode(int changeTypeFlag)
	{
		try
		{
			// Only single flags map to a code. A combination such as ALL yields null.
			if(changeTypeFlag == ADD) return "A";
			if(changeTypeFlag == INSERT) return "I";
			if(changeTypeFlag == DELETE) return "D";
			
			return null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns flag code for a certain database-specific change type
	 * code.
	 * 
	 * @param code change type code
	 * 
	 * @return Vis-flag code (-1 if error)
	 */
	public static int changeTypeFlag(String code)
	{
		try
		{
			// A null code makes the switch throw, which is caught. Unknown codes and null both
			// yield -1.
			switch(code)
			{
				case "A":
					return ADD;
				case "I":
					return INSERT;
				case "D":
					return DELETE;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return -1;
	}

	/**
	 * Writes result set records to stdout.
	 * 
	 * @param resultSet currently selected records
	 */
	public static void debugPrint(ResultSet resultSet)
	{
		debugPrint(resultSet,null);
	}

	/**
	 * Writes result set records to stdout.
	 * 
	 * @param resultSet currently selected records
	 * @param converter optional column converter
	 */
	public static void debugPrint(ResultSet resultSet, AbstractDatabase converter)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("\n  ");

		try
		{
			ResultSetMetaData rsmd = resultSet.getMetaData();

			for(int i = 1; i <= rsmd.getColumnCount(); i++)
			{
				sb.append(i).append(".");
				sb.append(" Column: ").append(rsmd.getColumnName(i).toUpperCase());
				sb.append(" / Type: ").append(rsmd.getColumnTypeName(i));
				sb.append(" / Value: ").append(converter != null ? converter.getObjectValue(resultSet,i) :
					resultSet.getObject(i));
				sb.append("\n  ");
			}
		}
		catch(Exception ex)
		{
			sb.append("\n  ");
			sb.append("DBUtils.debugPrint: ").append(ex.getMessage());
			ex.printStackTrace();
		}

		System.out.println(ArrayUtil.timestampPrefix(false) + sb);
	}

	/**
	 * Checks, if a column of a record set is nullable.
	 * 
	 * @param resultSet record set to be checked
	 * @param columnName name of the column to be checked
	 * 
	 * @return true, if nullable
	 */
	public static boolean isColumnNullable(ResultSet resultSet, String columnName)
	{
		boolean result;

		try
		{
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int columns = rsmd.getColumnCount();

			result = false;

			for(int i = 1; i <= columns; i++)
			{
				if(rsmd.getColumnName(i).equals(columnName))
				{
					// A column of unknown nullability counts as not nullable. Names compare
					// case-sensitively, and an unknown column gives false.
					result = rsmd.isNullable(i) == ResultSetMetaData.columnNullable;
					break;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Returns the SQL type of a certain column of a record set.
	 * 
	 * @param resultSet record set to be checked
	 * @param columnName name of the column to be checked
	 * @return Column type or -1, if unknown column
	 */
	public static int getColumnType(ResultSet resultSet, String columnName)
	{
		int result;

		try
		{
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int columns = rsmd.getColumnCount();

			result = -1;

			for(int i = 1; i <= columns; i++)
			{
				// Names compare case-sensitively. Unknown columns and errors give -1.
				if(rsmd.getColumnName(i).equals(columnName))
				{
					result = rsmd.getColumnType(i);
					break;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = -1;
		}

		return result;
	}

	/**
	 * Returns SQL statement with column-values replaced.
	 * 
	 * @param database database controller instance
	 * @param sql SQL statement to be processed
	 * @param encoderName encoding name (default, if null)
	 * @param resultSet result set to be used
	 * @param tableAlias alias of the table name (optional)
	 * @param prefixPlaceholder name prefix (optional)
	 * 
	 * @return Updated SQL
	 */
	public static String replaceColumnPlaceholders(
		AbstractDatabase database, String sql, String encoderName,
		ResultSet resultSet, String tableAlias, String prefixPlaceholder)
	{
		if(sql == null || resultSet == null)
		{
			throw new NullPointerException();
		}

		try
		{
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columns = metaData.getColumnCount();

			for(int i = 1; i <= columns; i++)
			{
				String column = metaData.getColumnName(i);
				String searchColumn;

				// The search text is built in regular-expression syntax, which makes the prefix
				// optional. With prefix "T_", column "T_ID" and alias "a", the pattern is
				// "(%(a[\\.])?(T_)?ID%)", so "%ID%", "%T_ID%" and "%a.T_ID%" are all replaced.
				if(prefixPlaceholder != null && column.startsWith(prefixPlaceholder))
				{
					column = "(" + prefixPlaceholder + ")?" + column.substring(prefixPlaceholder.length());
				}

				if(tableAlias != null)
				{
					searchColumn = "(%(" + tableAlias + "[\\.])?" + column + "%)";
				}
				else
				{
					searchColumn = "(%" + column + "%)";
				}

				String text = null;
				// The column class decides the text format. Dates become yyyy-MM-dd, times
				// HH:mm:ss and timestamps yyyy-MM-dd HH:mm:ss without fractions.
				Class columnClass = database.getColumnClass(metaData.getColumnType(i));

				try
				{
					if(columnClass != null)
					{
						StringBuilder sb;

						if(columnClass.equals(String.class))
						{
							text = resultSet.getString(i);
						}
						else if(columnClass.equals(Integer.class))
						{
							int x = -1;

							try
							{
								x = resultSet.getInt(i);
							}
							catch(Exception ex)
							{
								// ignore
							}

							// -1 is the marker for no value, so an integer column that really
							// holds -1 gives an empty replacement. A SQL NULL read by getInt gives
							// 0.
							if(x != -1)
							{
								text = String.valueOf(x);
							}
						}
						else if(columnClass.equals(java.sql.Date.class))
						{
							java.sql.Date tmp = null;

							try
							{
								tmp = resultSet.getDate(i);
							}
							catch(Exception ex)
							{
								// ignore
							}

							if(tmp != null)
							{
								// always return date string:

								text = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(tmp.getTime()));
							}
						}
						else if(columnClass.equals(Time.class))
						{
							Time tmp = null;
							
							try
							{
								tmp = resultSet.getTime(i);
							}
							catch(Exception ex)
							{
								// ignore
							}

							if(tmp != null)
							{
								// always return time string:

								text = new SimpleDateFormat("HH:mm:ss").format(new java.util.Date(tmp.getTime()));
							}
						}							
						else if(columnClass.equals(Timestamp.class))
						{
							Timestamp tmp = null;

							try
							{
								tmp = resultSet.getTimestamp(i);
							}
							catch(Exception ex)
							{
								// ignore
							}

							if(tmp != null)
							{
								text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(tmp.getTime()));
							}
						}
						else if(columnClass.equals(BigDecimal.class))
						{
							java.math.BigDecimal tmp = null;

							try
							{
								tmp = resultSet.getBigDecimal(i);
							}
							catch(Exception ex)
							{
								// ignore
							}

							if(tmp != null)
							{
								sb = new StringBuilder();
								sb.append(tmp);
								text = sb.toString();
							}
						}
						else if(columnClass.equals(byte[].class))
						{
							byte[] data = null;

							try
							{
								data = database.readBytesAt(resultSet,i);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}

							if(data != null)
							{
								// Without an encoder name the platform default charset decodes the
								// bytes. An unknown name throws, is printed, and leaves the
								// placeholder empty.
								if(encoderName != null)
								{
									text = new String(data, encoderName);
								}
								else
								{
									text = new String(data);
								}
							}
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				// Every column's placeholder is replaced, with an empty string when the value is
				// null, unreadable or of an unlisted class. Values are trimmed first.
				sql = StringUtils.replace(sql,searchColumn,
					text != null ? text.trim() : "");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return sql;
	}

	/**
	 * Checks, if this SQL description is intended to be a
	 * default and will be used if no more specific can be found.
	 * 
	 * @param query annotation to be checked
	 * 
	 * @return true, if no match criteria is given (default match)
	 */
	public static boolean hasNoMatchCriteria(QueryConfig query)
	{
		// Whitespace-only criteria count as empty.
		return query.dbname().trim().isEmpty() &&
			query.dbnameregex().trim().isEmpty();
	}

	/**
	 * Compares a SQL annotation with a connector's properties
	 * (database name and version) to decide, if the SQL is
	 * suitable.
	 * 
	 * @param query SQL annotation to be checked
	 * @param dialect database support instance
	 * 
	 * @return true, if this SQL text matches the connector
	 */
	public static boolean matchesAnnotation(QueryConfig query, AbstractDatabase dialect)
	{
		// Entries without any database criteria never match here. They are only used by the
		// fallback loop in getSqlStatement, so a default entry cannot override a database-specific
		// one.
		if(hasNoMatchCriteria(query)) return false;

		String name1 = query.dbname().trim();
		String namePattern1 = query.dbnameregex().trim();
		String version1 = query.dbversion().trim();
		String versionPattern1 = query.dbversionregex().trim();
		String name2 = dialect.getDatabaseName();
		String version2 = dialect.getSchemaName();

		// An exact name match whose version check fails falls through to the name-pattern check
		// below. For the version, an exact dbversion match, an empty dbversionregex or a matching
		// dbversionregex each accepts. So dbname "Oracle" with dbversion "19" and no version regex
		// also accepts a dialect reporting "21".
		if(!name1.isEmpty() && name1.equals(name2))
		{
			if(!version1.isEmpty() && version1.equals(version2))
			{
				return true;
			}
			if(versionPattern1.isEmpty())
			{
				return true;
			}
			try
			{
				if(version2.matches(versionPattern1))
				{
					return true;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		try
		{
			// An invalid regex throws from matches(); it is caught below and counts as no match.
			if(namePattern1.isEmpty() ||
				!name2.matches(namePattern1))
			{
				return false;
			}
			if(!version1.isEmpty() && version1.equals(version2))
			{
				return true;
			}
			if(versionPattern1.isEmpty())
			{
				return true;
			}
			try
			{
				if(version2.matches(versionPattern1))
				{
					return true;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Appends SQL filter.
	 * 
	 * @param whereClause SQL filter builder instance
	 * @param delimiter delimiter to join multiple clauses
	 * @param value value to be applied to all columns
	 * @param columns columns to be checked
	 */
	public static void appendAssignments(StringBuilder whereClause, String delimiter,
		int value, String... columns)
	{
		// Support expressions that do not pad operator with spaces:

		if(!delimiter.startsWith(" "))
		{
			// The delimiter is padded, so "and" becomes " and ". With "x = 1", delimiter "or",
			// value 0 and columns A and B, the result is "x = 1 or A = 0 or B = 0".
			delimiter = " " + delimiter;
		}

		if(!delimiter.endsWith(" "))
		{
			delimiter += " ";
		}

		if(whereClause.length() >= 1)
		{
			whereClause.append(delimiter);
		}

		for(int i = 0; i < columns.length; i++)
		{
			whereClause.
				append(columns[i]).
				append(" = ").
				append(value);

			if(i + 1 < columns.length)
			{
				whereClause.append(delimiter);
			}
		}
	}

	/**
	 * Appends SQL filter.
	 * 
	 * @param whereClause SQL filter builder instance
	 * @param delimiter delimiter to join multiple clauses
	 * @param value text value to be used for all columns
	 * @param columns columns to be checked
	 */
	public static void appendLikeFilters(
		StringBuilder whereClause, String delimiter, String value, String... columns)
	{
		// Support expressions that do not pad operator with spaces:

		if(!delimiter.startsWith(" "))
		{
			// The match is case-insensitive because both sides are upper-cased. Single quotes in
			// the value are doubled. Percent and underscore keep their wildcard meaning.
			delimiter = " " + delimiter;
		}

		if(!delimiter.endsWith(" "))
		{
			delimiter += " ";
		}

		if(whereClause.length() >= 1)
		{
			whereClause.append(delimiter);
		}

		for(int i = 0; i < columns.length; i++)
		{
			whereClause.
				append("upper(" + columns[i]).
				append(") like upper('%" + value.replace("'", "''") + "%')");

			if(i + 1 < columns.length)
			{
				whereClause.append(delimiter);
			}
		}
	}

	/**
	 * Appends SQL EQUALS filter to where clause.
	 * 
	 * @param filter the filter field
	 * @param whereClause the where clause
	 * @param delimiter delimiter to join multiple clauses
	 * @param useQuotes Flag indicates, if value should be enclosed in
	 *            single quotes. This decides also if a numeric or
	 *            string value is passed.
	 * @param columnNames columns to be checked
	 */
	public static void appendEqualsFilters(
		EqualsFilter filter, StringBuilder whereClause, String delimiter, boolean useQuotes,
		String... columnNames)
	{
		ComboItem item = filter.getModel().getSelectedItem();

		// The NONE item adds nothing. Otherwise the columns are OR-ed inside one parenthesised
		// group.
		if(item != FilterConstants.NONE)
		{
			// Support expressions that do not pad operator with spaces:

			if(!delimiter.startsWith(" "))
			{
				delimiter = " " + delimiter;
			}

			if(!delimiter.endsWith(" "))
			{
				delimiter += " ";
			}

			if(whereClause.length() >= 1)
			{
				whereClause.append(delimiter);
			}

			whereClause.append('(');

			for(int i = 0; i < columnNames.length; i++)
			{
				whereClause.
					append(columnNames[i] + "=" + (useQuotes ? "'" : "")).
					append(item.getValue()).
					append(useQuotes ? "'" : "");

				if(i + 1 < columnNames.length)
				{
					whereClause.append(" or ");
				}
			}

			whereClause.append(')');
		}
	}

	/**
	 * Appends SQL LIKE filter to where clause, one clause per word of the
	 * filter text.
	 * 
	 * @param filter the filter field
	 * @param whereClause the where clause
	 * @param delimiter delimiter to join multiple clauses
	 * @param columnNames columns to be checked
	 */
	public static void appendContainsFilters(
		ContainsFilter filter, StringBuilder whereClause, String delimiter,
		String... columnNames)
	{
		String value = filter.getModel().getText();

		if(!value.trim().isEmpty())
		{
			// Each word gets its own group, and the groups are joined by the delimiter. "ab cd"
			// with delimiter "and" and columns X and Y gives "(X like '%ab%' or Y like '%ab%') and
			// (X like '%cd%' or Y like '%cd%')". Two spaces in a row make an empty word, giving
			// "like '%%'".
			for(String data : value.trim().split("[ ]"))
			{
				// Support expressions that do not pad operator with spaces:

				if(!delimiter.startsWith(" "))
				{
					delimiter = " " + delimiter;
				}

				if(!delimiter.endsWith(" "))
				{
					delimiter += " ";
				}

				if(whereClause.length() >= 1)
				{
					whereClause.append(delimiter);
				}

				whereClause.append('(');

				for(int i = 0; i < columnNames.length; i++)
				{
					// escape quotes of the entered text inside the SQL literal
					whereClause.
						append(columnNames[i]).
						append(" like ").
						append("'%" + data.replace("'", "''") + "%'");

					if(i + 1 < columnNames.length)
					{
						whereClause.append(" or ");
					}
				}

				whereClause.append(')');
			}
		}
	}

	/**
	 * Appends SQL filter to where clause.
	 * 
	 * @param filter the filter field
	 * @param whereClause the where clause
	 * @param delimiter delimiter to join multiple clauses
	 * @param columnNames columns to be checked
	 */
	public static void appendDateRangeFilters(
		DateRangeFilter filter, StringBuilder whereClause, String delimiter,
		String... columnNames)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date fromDate = filter.getModel().getFromDate();
		Date toDate = filter.getModel().getToDate();

		// Both dates are required. The range covers whole days from 00:00:00 to 23:59:59
		// inclusive, so a time after 23:59:59 on the last day, such as 23:59:59.5, falls outside.
		if(fromDate != null && toDate != null)
		{
			// Support expressions that do not pad operator with spaces:

			if(!delimiter.startsWith(" "))
			{
				delimiter = " " + delimiter;
			}

			if(!delimiter.endsWith(" "))
			{
				delimiter += " ";
			}

			if(whereClause.length() >= 1)
			{
				whereClause.append(delimiter);
			}

			whereClause.append('(');

			for(int i = 0; i < columnNames.length; i++)
			{
				whereClause.
					append(columnNames[i]).
					append(" between ").
					append("'" + sdf.format(fromDate) + " 00:00:00'").
					append(" and ").
					append("'" + sdf.format(toDate) + " 23:59:59'");

				if(i + 1 < columnNames.length)
				{
					whereClause.append(" or ");
				}
			}

			whereClause.append(')');
		}
	}

	/**
	 * Appends SQL filter to where clause.
	 * 
	 * @param filter filter model instance
	 * @param whereClause target where clause text
	 * @param delimiter delimiter to join multiple clauses
	 * @param columnName the column to be filtered
	 */
	public static void appendNumberRangeFilters(
		NumberRangeFilter filter, StringBuilder whereClause, String delimiter,
		String columnName)
	{
		NumberRangeModel model = filter.getModel();
		Number fromNumber = model.getMinimum();
		Number toNumber = model.getMaximum();

		// Both bounds and a non-blank field text are required. Both bounds are inclusive.
		if(fromNumber != null && toNumber != null)
		{
			if(!model.getField().getText().trim().isEmpty())
			{
				// Support expressions that do not pad operator with spaces:
	
				if(!delimiter.startsWith(" "))
				{
					delimiter = " " + delimiter;
				}
	
				if(!delimiter.endsWith(" "))
				{
					delimiter += " ";
				}
	
				if(whereClause.length() >= 1)
				{
					whereClause.append(delimiter);
				}
	
				whereClause.append('(');
	
				whereClause.
					append(columnName + " >= " + fromNumber).
					append(" and ").
					append(columnName + " <= " + toNumber);
	
				whereClause.append(')');
			}
		}
	}

	/**
	 * Inserts a record into table and logs the change.
	 * 
	 * @param resultSet Table to be manipulated
	 * @param insertData Insert data
	 * @param insertLogger Object that creates a change log for
	 *            inserting records (optional)
	 * 
	 * @return Flag indicated success
	 */
	public static boolean insertRow(ResultSet resultSet, ColumnAccessor insertData,
		InsertChangeLogger insertLogger)
	{
		boolean result = false;
		AbstractDatabase connector = insertData.getConnector();

		if(connector == null) throw new NullPointerException();

		try
		{
			TableUpdater transform = insertData.getMapper();

			// The mapper may change the data before any column is written.
			if(transform != null)
			{
				transform.onDataSet(insertData);
			}

			resultSet.moveToInsertRow();

			ArrayList<Pair<String, String>> valueObjects = new ArrayList<>();
			Hashtable<String, String> colAliases = insertData.getColumnAliases();

			for(Enumeration<String> en = insertData.getColumnNames(); en.hasMoreElements();)
			{
				String column = en.nextElement();

				insertData.writeColumn(connector,resultSet,column,colAliases.
					get(column),valueObjects);
			}

			// Read before insertRow, while the insert row still holds the written values.
			ColumnAccessor logData = ChangeLogWriter.readRow(resultSet,connector,valueObjects);

			resultSet.insertRow();

			// The logger is optional. Any failure before this point returns false.
			if(insertLogger != null)
			{
				insertLogger.createINSERTChangelog(connector,
					insertData.getCatalog(),logData,null);
			}

			result = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Exports row to a stream.
	 * 
	 * @param out target stream
	 * @param writer writer configuration instance
	 * @param row row to be written
	 * 
	 * @return true, if successful
	 */
	public static boolean writeRow(OutputStream out, Configuration writer, ColumnAccessor row)
	{
		boolean result = false;

		if(out == null) throw new NullPointerException();
		if(writer == null) throw new NullPointerException();

		try
		{
			writer.setObject("ROWDATA",row);
			// Each row is one ISO-8859-1 line ending in CRLF. Characters outside that charset are
			// written as '?'.
			out.write(((String) writer.getEntries().get("ROWDATA") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));

			result = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return result;
	}
	/**
	 * Imports a record from string.
	 * 
	 * @param rawString line to be read
	 * @param reader configuration instance used for parsing
	 * 
	 * @return record or null on error
	 */
	public static ColumnAccessor readRowFromString(String rawString, Configuration reader)
	{
		ColumnAccessor result = null;

		if(rawString == null) throw new NullPointerException();
		if(reader == null) throw new NullPointerException();

		try
		{
			// This is the counterpart of writeRow. The raw line is parsed back through the same
			// ROWDATA entry, and errors yield null.
			reader.getEntries().put("ROWDATA",rawString);
			result = (ColumnAccessor) reader.getObject("ROWDATA",ColumnAccessor.class,null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return result;
	}

	public static ResultSet executeQuery(Connection connection, String sql) throws SQLException
	{
		return executeQuery2(connection, sql);
	}

	/** @return the JDBC name of the type, e.g. VARCHAR */
	public static String getJdbcTypeName(int type)
	{
		try {
			return java.sql.JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			// Unknown codes come back as their number, for example "1234".
			return String.valueOf(type);
		}
	}

	/**
	 * @return the tables of the schema (as {@link com.lf.commons.db.export.SequenceInfo}); where the
	 *         DBMS has no schemas (MariaDB, MySQL), those of the catalog of that name
	 */
	public static Vector getTables(AbstractDatabase db, Connection con, String schema, String includeRegEx, String excludeRegEx) throws SQLException
	{
		Vector tables = new Vector(0);
		String[] types = {"TABLE"};
		DatabaseMetaData meta = con.getMetaData();
		// Without schema support, the schema name is used as the catalog.
		boolean catalogs = !meta.supportsSchemasInTableDefinitions();
		// the schema (catalog) as the metadata spells it: callers give it upper-cased, PostgreSQL keeps unquoted names in lower case
		try (ResultSet rs = catalogs ? meta.getCatalogs() : meta.getSchemas()) {
			while (rs.next()) if (rs.getString(1).equalsIgnoreCase(schema)) schema = rs.getString(1);
		}
		// The schema is passed as catalog or as schema, depending on the flag above. If no name
		// matched case-insensitively, the given spelling is used as is.
		try (ResultSet rs = catalogs ? meta.getTables(schema, null, "%", types) : meta.getTables(null, schema, "%", types)) {
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				// A null pattern means no restriction. A pattern must match the whole table name.
				if ((includeRegEx == null || name.matches(includeRegEx)) && (excludeRegEx == null || !name.matches(excludeRegEx))) {
					com.lf.commons.db.export.SequenceInfo info = com.lf.commons.db.export.SequenceInfo.fromMetaData(meta, rs);
					if (info != null) {
						tables.addElement(info);
					}
				}
			}
		}
		return tables;
	}

	/** @return the columns of the table in their order, each as a Configuration of its metadata row */
	public static Vector getColumns(Connection con, String sourceSchema, String schema, String table, AbstractDatabase db) throws SQLException
	{
		Vector columns = new Vector(0);
		// where the DBMS has no schemas (MariaDB, MySQL), the schema is the catalog: the driver ignores a schema
		boolean catalogs = !con.getMetaData().supportsSchemasInTableDefinitions();
		// Columns come in metadata order. Their labels are upper-cased below.
		try (ResultSet rs = con.getMetaData().getColumns(catalogs ? schema : null, catalogs ? null : schema, table, "%")) {
			while (rs.next()) {
				Configuration column = new Configuration();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					String value = rs.getString(i);
					// "null" is the configuration's mark of a null value
					column.putEntry(rs.getMetaData().getColumnName(i).toUpperCase(), value == null ? "null" : value);
				}
				columns.addElement(column);
			}
		}
		return columns;
	}

	public static void close(Connection connection) {
		closeConnection(connection);
	}
}
