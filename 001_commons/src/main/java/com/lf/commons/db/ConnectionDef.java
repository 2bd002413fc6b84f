/*
 * Describes one JDBC connection for display and diagnostics: its driver class, a name, the URL, an
 * icon, whether it was open, a formatted stack trace and its pool state. The connection-based
 * constructor takes these from a live connection and asks the database's ConnectionPool whether it
 * is pooled and in use. The other constructor builds the same record from values the caller
 * supplies. ConnectionPool later changes the pool state and stack trace through the setters as the
 * connection is borrowed, released or dropped.
 */
package com.lf.commons.db;

import com.lf.commons.diagnostics.ThreadsPanel;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ObjectFactory;

import java.sql.Connection;

import javax.swing.ImageIcon;

/** Pool registration status is independent of the {@link ConnectionPool} itself but
 *  asserted by it.
 */
public class ConnectionDef
{

	/**
	 * Works only at design time; anywhere else it throws InstantiationException.
	 */
	public ConnectionDef()
		throws InstantiationException
	{
		if(!java.beans.Beans.isDesignTime())
		      throw new InstantiationException("Do not use this constructor!");
	}

  /** Creates a new ConnectionDef object. */
  public ConnectionDef(Connection conn, String jdbcUrl, AbstractDatabase database) {
    if (conn == null)
      throw new java.lang.NullPointerException();

    // The connector for the connection supplies the icon here, and describe looks it up again for
    // the name.
    DatabaseInfo dbc = DBUtils.getConnectorForConnection(conn);
    this.driverClass = conn.getClass().getName();
    // For a connector named "H" and a hashCode of 255, the name is "H [ff]".
    this.name = describe(conn);
    this.jdbcUrl = jdbcUrl;
    this.icon = dbc.getIcon();
    // Falls back to the default icon when the connector has none.
    if(icon == null)
      icon = IconLoader.loadIcon(String.valueOf(IconLoader.DEFAULT_ICON));

    try {
      // If isClosed throws, the exception is ignored and open keeps its field default of false.
      this.open = !conn.isClosed();
    }
    catch (Exception e) {
    }

    // Three states: null means no database was given or the pool does not hold this connection,
    // true means pooled and handed out, false means pooled and idle.
    this.poolRegistered = null;
    if(database != null) {
      ConnectionPool pool = database.getConnectionPool();
      if (pool.isPooled(conn)) {
        this.poolRegistered = pool.isInUse(conn) ? true : false;
      }
    }

    // Records who created this description; ConnectionPool replaces it with the borrower's trace
    // each time it reuses the connection.
    this.stackTrace = ThreadsPanel.formatStackTrace(Thread.currentThread().getStackTrace());
  }

  /** Creates a new ConnectionDef object. */
  public ConnectionDef(String driverClass, String name, String jdbcUrl, ImageIcon icon, boolean open,
      String[] stackTrace, Boolean poolRegistered) {
    // driverClass, name, icon and stackTrace must not be null; jdbcUrl and poolRegistered may be.
    if (driverClass == null)
      throw new java.lang.NullPointerException();
    if (name == null)
      throw new java.lang.NullPointerException();
    if (icon == null)
      throw new java.lang.NullPointerException();
    if (stackTrace == null)
      throw new java.lang.NullPointerException();
    this.driverClass = driverClass;
    this.name = name;
    this.jdbcUrl = jdbcUrl;
    this.icon = icon;
    this.open = open;
    this.stackTrace = stackTrace;
    this.poolRegistered = poolRegistered;
  }

  // --------------------------------------------------------------------------------------------------------------
  // PART 0: STATIC METHODS

  public static String describe(Connection conn) {
    // Combines the connector name with the hexadecimal identity hash so that two connections from
    // the same connector get different names.
    return DBUtils.getConnectorForConnection(conn).getName() + " [" + Integer.toHexString(conn.hashCode()) + "]";
  }

  // --------------------------------------------------------------------------------------------------------------
  // PART 1: INSTANCE METHODS

  /** Returns a simple human readable description. */
  @Override
  public String toString() {
    return name;
  }

  public boolean matches(ConnectionDef oOther) {
    return ObjectFactory.matches(this, oOther);
  }

  // --------------------------------------------------------------------------------------------------------------
  // PART 2: FIELDS, PROPERTIES

  protected String driverClass = null;
  protected String name = null;
  protected String jdbcUrl = null;
  protected ImageIcon icon = null;
  protected boolean open = false;
  protected String[] stackTrace = null;
  /**
   * Both constructors overwrite this default; the connection-based one starts from null.
   */
  protected Boolean poolRegistered = false;
  
  public String getDriverClass() {
	    return driverClass;
	  }
  public String getName() {
	    return name;
	  }
  /**
   * Returns the same value as getName.
   */
  public String getName2() {
	    return getName();
	  }
  public String getJdbcUrl() {
	    return jdbcUrl;
	  }
  public ImageIcon getIcon() {
	    return icon;
	  }
  public boolean isOpen() {
	    return open;
	  }
  public void setOpen(boolean b) {
	    open = b;
	  }
  public String[] getStackTrace() {
	    return stackTrace;
	  }
  public void setStackTrace(String[] s) {
	    stackTrace = s;
	  }
  public Boolean getPoolRegistered() {
	    return poolRegistered;
	  }
  /**
   * ConnectionPool sets true on borrow, false on release and null when it drops or finalizes the
   * connection.
   */
  public void setPoolRegistered(Boolean b) {
	    poolRegistered = b;
	  }

	// --------------------------------------------------------------------------------------------------------------
	// PART 3: UTILITIES

  public void debugPrint() {
		String s = "\n\n  ";
		try {
			//	Easier to use the stack trace with line breaks instead of
			//	"array with index = line number" presentation:
			StringBuilder sfStackTrace = new StringBuilder(0);
			// Starts at index 1, so the first formatted line is left out; lines are joined with
			// '\n' and no leading break.
			for (int i = 1; i < stackTrace.length; i++) {
				if (sfStackTrace.length() > 0)
					sfStackTrace.append('\n');
				sfStackTrace.append(stackTrace[i]);
			}
			s += " type:           " + driverClass + "\n  ";
			s += " name:           " + name + "\n  ";
			s += " jdbcurl:        " + jdbcUrl + "\n  ";
			s += " icon:           " + icon + "\n  ";
			s += " open:           " + open + "\n  ";
			s += " poolRegistered: " + poolRegistered + "\n  ";
			s += " stacktrace:     " + sfStackTrace;
		}
		catch (Exception e) {
			// A null stackTrace throws before any field is appended, so the output then holds only
			// this error message.
			s += "\n  ConnectionDef.debugPrint: " + e.getMessage();
			e.printStackTrace();
		}
		System.out.println(ArrayUtil.logPrefix(false) + s);
	}

}  /* End ConnectionDef */
