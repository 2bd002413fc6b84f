/*
 * Describes a SQL Server connection for the shared database layer and opens connections to it. The
 * constructor requires five connection properties. buildConnectionUrl turns those properties into
 * a jdbc:sqlserver URL. connect2 opens a connection with the driver, stores it together with its
 * URL, and reports the outcome as a number; openConnection returns a separate connection without
 * storing it. Every URL that is logged or registered first passes through maskPassword. The static
 * block registers the driver with DriverManager when the class loads.
 */
package com.lf.commons.db.sqlserver;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.StringUtils;

import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

@SqlStatements(@QueryConfig(key = "NEXTVAL", text = "insert into %sequence% (DUMMY) values ('')"))
public class SqlServerDatabase extends AbstractDatabase {

  public static final String productName         = "SQL Server";
  public static final String vendorProductName   = "Microsoft SQL Server";
  public static final String driverClassName     = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  public static final String driverName          = "Microsoft SQL Server Driver";

  public static final URL logoUrl;

  static {
    // The driver is registered once, when the class loads. Any failure, such as the driver class
    // missing from the classpath, is swallowed so the class still loads; isDriverAvailable reports
    // availability separately.
    try {
      DriverManager.registerDriver((Driver) Class.forName(driverClassName).newInstance());
    }
    catch(Exception e) {}

    // If the image is not on the classpath this is null, and getIcon and createDatabaseInfo then
    // pass the text "null" to the icon loader.
    logoUrl = SqlServerDatabase.class.getResource("/com/lf/commons/resource/sqlserver_logo_16.png");
  }

  public SqlServerDatabase() throws InstantiationException {
    // The no-argument constructor only works inside a design-time bean tool; at runtime it always
    // throws.
    if(!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  public SqlServerDatabase(Properties properties, DatabaseDialect databaseDialect) {
    super(properties, databaseDialect);

    // All five keys must be present, although the password value may be empty.
    if(!properties.containsKey("PARAM_DB_HOST") ||
        !properties.containsKey("PARAM_DB_PORT") ||
        !properties.containsKey("PARAM_DB_NAME") ||
        !properties.containsKey("PARAM_DB_USER") ||
        !properties.containsKey("PARAM_DB_USER_PWD")) {
      throw new IllegalArgumentException("Database host, port, name, and default user must be specified!");
    }

    // Copies this class's constants into the base class's descriptive fields.
    super.productName = productName;
    super.databaseType = vendorProductName;
    super.driverClassName = driverClassName;
    super.driverName = driverName;
  }

  @Override
  public String maskPassword(String jdbcUrl) {
    Properties property = DBUtils.parseProperties(jdbcUrl);
    StringBuffer sb = new StringBuffer(0);
    sb.append(jdbcUrl);
    String password = property.getProperty("password");
    if (password != null && !password.isEmpty())
      StringUtils.replaceInBuffer(sb, ";password=" + password, ";password=***");
    return sb.toString();
  }

  public String buildConnectionUrl() {
    final StringBuilder url = new StringBuilder(0);

    url.append("jdbc:sqlserver://");

    if(properties.containsKey("PARAM_DB_HOST")) {
      url.append((String) properties.getProperty("PARAM_DB_HOST"));

      if(properties.containsKey("PARAM_DB_PORT")) {
        url.append(":" + (String) properties.getProperty("PARAM_DB_PORT")).append(";");
      }
    }

    url.append("databaseName=" + (String) properties.getProperty("PARAM_DB_NAME")).append(";");
    url.append("user=" + (String) properties.getProperty("PARAM_DB_USER")).append(";");
    if(properties.containsKey("PARAM_DB_USER_PWD")) {
      url.append("password=" + (String) properties.getProperty("PARAM_DB_USER_PWD")).append(";");
    }

    if(properties.containsKey("PARAM_DB_ADDITIONAL_PARAMS") &&
        !StringUtils.isEmpty(properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS"))) {
      String arg = (String) properties.getProperty("PARAM_DB_ADDITIONAL_PARAMS");
      // Makes sure a semicolon precedes the extra parameters before they are appended as given.
      if(!arg.startsWith(";")) {
        url.append(";");
      }
      url.append(arg);
    }

    return url.toString();
  }

  /**
   * Unlike connect2, this does not store the connection or the URL. The caller receives the
   * connection and is responsible for closing it.
   */
  public Connection openConnection(String connectionUrl) throws SQLException {
    final String messageUrl = maskPassword(connectionUrl);
    Localizer.logDetail(Level.CONFIG, "Connecting to " + messageUrl);

    final Connection c = getDriver().connect(
        connectionUrl,
        new Properties());
    DatabaseDialect.registerConnection(c, maskPassword(connectionUrl), this);
    return c;
  }

  @Override
  public synchronized int connect2(String connectionUrl) {
    if (super.isConnected())
      return 0;
    try {
      String messageUrl = maskPassword(connectionUrl);
      Localizer.logDetail(Level.CONFIG, "Connecting to " + messageUrl);
      connection = getDriver().connect(
          connectionUrl,
          new Properties());
      DatabaseDialect.registerConnection(connection, maskPassword(connectionUrl), this);
      this.url = connectionUrl;
      return 0;
    } catch (SQLException e) {
      System.out.println(e.getMessage());
      System.out.println(e.getSQLState());
      if (e.getSQLState() != null && e.getSQLState().equals("S0001"))
        return 2;
      // without a password the same result code is returned
      if (getPassword() == null || getPassword().trim().isEmpty())
        return 2;
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 1;
  }

  @Override
  public boolean isConnected() {
    return super.isConnected();
  }

  @Override
  public String getUrl() {
    // While connected, returns the URL that was actually used; otherwise rebuilds it from the
    // properties.
    return isConnected() ? url : buildConnectionUrl();
  }

  @Override
  public String getUser() {
    return properties.getProperty("PARAM_DB_USER","");
  }

  @Override
  public String getPassword() {
    // Falls back to an empty string, so callers such as connect2 see "" rather than null when the
    // key is absent.
    return properties.getProperty("PARAM_DB_USER_PWD","");
  }

  @Override
  public boolean sequenceExists(String schemaName, String table) {
    return false;
  }

  @Override
  public boolean createSequence(String table, String alias, int lockType) {
    return true;
  }

  @Override
  public int currentSequenceValue(String table, String columnName){
	  return -1;
  }
  @Override
  public int nextSequenceValue(String tableName, String strSequence){
	  return -1;
  }

  @Override
  public boolean resetSequence(String table, String columnName, int bachelorexam){
	  return false;
  }
  
  @Override
  public boolean dropSequence(String primarykeytable, String columnName){
  	return false;
  }
  
  @Override
  public ImageIcon getIcon() {
    return IconLoader.loadIcon(String.valueOf(logoUrl));
  }

  public static DatabaseInfo createDatabaseInfo() {
    return new DatabaseInfo(
        SqlServerDatabase.class.getName(),
        productName,
        IconLoader.loadIcon(String.valueOf(logoUrl)),
        isDriverAvailable());
  }

  public static boolean isDriverAvailable() {
    return DBUtils.findDriver(driverClassName) != null;
  }

  public static Properties buildParameters(String host, int port, String database, String parms, String user, String password) {
    // Properties rejects null values, so every string argument must be non-null. The port is
    // stored as its decimal text.
    Properties p = new Properties();
    p.setProperty("PARAM_DB_HOST", host);
    p.setProperty("PARAM_DB_PORT", String.valueOf(port));
    p.setProperty("PARAM_DB_NAME", database);
    p.setProperty("PARAM_DB_ADDITIONAL_PARAMS", parms);
    p.setProperty("PARAM_DB_USER", user);
    p.setProperty("PARAM_DB_USER_PWD", password);
    return p;
  }

}
