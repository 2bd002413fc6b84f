/*
 * Pools JDBC connections by URL string: pools maps each URL to the connections opened for it,
 * inUse holds those currently handed out, and allEntries keeps a PoolEntry per connection for
 * cleanup. getConnection and borrow reuse the first idle connection for the URL or open a new one.
 * release only marks a connection as free and leaves it open for reuse, while removeConnections,
 * removeIdle and releaseUnused close idle connections through destroyEntry. Each change is
 * mirrored in the connection's ConnectionDef, found with DatabaseDialect.findDefinition: true when
 * borrowed, false when released, null when dropped.
 */
package com.lf.commons.db;

import com.lf.commons.core.Localizer;
import com.lf.commons.diagnostics.ThreadsPanel;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ObjectPool;
import com.lf.commons.util.PoolEntry;
import com.lf.commons.util.PoolRegistry;
import com.lf.commons.util.strategy.DefaultStrategy;
import com.lf.commons.util.strategy.LimitedStrategy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

public class ConnectionPool extends ObjectPool
{

  private AbstractDatabase database = null;
  private DatabaseDialect connector = null;
  /**
   * Maps a URL to a Vector of connections opened for it and not yet destroyed, whether idle or in
   * use.
   */
  private final Hashtable pools;
  /**
   * Connections currently handed out, across all URLs; membership uses contains, so it follows the
   * connections' equals.
   */
  private final Vector inUse;
  /**
   * Filled only by takeFromPool when it opens a connection; cleanup finds connections through
   * these entries.
   */
  private final Vector allEntries;

  // --------------------------------------------------------------------------------------------------------------
  // PART 0: CONSTRUCTORS

  public ConnectionPool() {
    super();
    // The pool registers itself with PoolRegistry as soon as it is constructed.
    PoolRegistry.register(this);
    pools = new Hashtable(0);
    inUse = new Vector(0);
    allEntries = new Vector(0);
  }

  public ConnectionPool(AbstractDatabase database) {
    this();
    this.database = database;
    // When both database and connector are set, takeFromPool opens connections through the
    // connector rather than DriverManager.
    connector = database.getConnector();
  }

  // --------------------------------------------------------------------------------------------------------------
  // PART 1: INSTANCE METHODS

  @Override
  protected void finalize()
    throws Throwable
  {
  	super.finalize();
    // Closes every pooled connection, including ones still in use, and then empties all three
    // collections.
    Enumeration e = pools.keys();
    while (e.hasMoreElements()) {
      Vector v = (Vector) pools.get(e.nextElement());
      int size = v.size();
      for (int i = 0; i < size; i++) {
        DBUtils.closeConnection((Connection) v.elementAt(i));
      }
      v.removeAllElements();
     }
    pools.clear();
    Connection c;
    ConnectionDef def;
    // Only connections that were in use get their definition reset to null; idle ones keep false.
    for (int i = 0; i < inUse.size(); i++) {
      c = (Connection) inUse.get(i);
      def = DatabaseDialect.findDefinition(c);
      if (def != null)
        def.setPoolRegistered(null);
    }
    inUse.removeAllElements();
    allEntries.removeAllElements();
  }

  public synchronized void destroy()
  {
    try {
      // Calls finalize directly and ignores anything it throws.
      finalize();
    }
    catch (Throwable t) {
    }
  }

  @Override
  public synchronized Object borrow(Object oKey) {
    // A non-String key is turned into a string, so a null key becomes the URL "null".
    return getConnection(oKey instanceof String ? (String) oKey : String.valueOf(oKey));
  }

  public synchronized Connection getConnection(String url) {
    Vector v = (Vector) pools.get(url);
    // Creates the URL's vector on first request, so poolCount grows even if no connection is ever
    // opened.
    if (v == null) {
      v = new Vector(0);
      pools.put(url, v);
    }
    return takeFromPool(v, url);
  }

  private Connection takeFromPool(Vector v, String url)
  {
    Connection conn = null;
    Object extra = null;
    String objClass = Connection.class.getName();
    Date lastUsed  = new Date();
    // Locks this URL's vector in addition to the lock on the pool that getConnection already
    // holds.
    synchronized (v) {
      ConnectionDef def;
      int size = v.size();
      // First-fit: returns the first connection for this URL that is not in inUse, without
      // checking whether it still works.
      for (int i = 0; i < size; i++) {
        conn = (Connection) v.elementAt(i);
        if (!inUse.contains(conn)) {
          inUse.addElement(conn);
          def = DatabaseDialect.findDefinition(conn);
          if (def != null) {
            def.setPoolRegistered(true);
            def.setStackTrace(ThreadsPanel.formatStackTrace(Thread.currentThread().getStackTrace()));
          }
          // Refreshes the entry's last-used time so strategies see the reuse.
          findEntry(conn).lastUsed = lastUsed;
          // The password is masked only for the log message; the connection was opened or found
          // with the full URL.
          url = DefaultStrategy.maskPassword(url);
          Localizer.log(Level.CONFIG,
              "Re-used connection from pool " + url + " [conn=" + conn + "]");
          return conn;
        }  // inUse does not contain
      }  // for
      try {
        if (database != null && connector != null) {
          conn = connector.connect(database, url);
        }
        else
          conn = DriverManager.getConnection(url);
        // A connection the connector could not open (null) is not pooled, so the next call tries again
        if (conn == null)
          return null;
        // A new connection goes both into the URL's vector and into inUse, so it is handed out
        // straight away.
        v.addElement(conn);
        inUse.addElement(conn);
        def = DatabaseDialect.findDefinition(conn);
        if (def != null) {
          def.setPoolRegistered(true);
        }
        // Created with a LimitedStrategy, not a DefaultStrategy, so removeIdle counts it as
        // removable whenever it is idle.
        PoolEntry entry = new PoolEntry(conn, extra, objClass,
            new LimitedStrategy(10), lastUsed, 0, 0);
        allEntries.addElement(entry);
        url = DefaultStrategy.maskPassword(url);
        Localizer.log(Level.CONFIG, "Created new connection from pool " + url + " [conn="
            + conn + "]");
        return conn;
      }
      catch (Exception e) {
        // A failed connect is printed and the method returns null.
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Not synchronized; compares by identity across all URLs.
   */
  public boolean isPooled(Connection c) {
    Enumeration keys = pools.keys();
    while (keys.hasMoreElements()) {
      Vector v = (Vector) pools.get(keys.nextElement());
      int size = v.size();
      for (int i = 0; i < size; i++) {
        if ((Connection) v.elementAt(i) == c)
          return true;
      }
    }
    return false;
  }

  /**
   * Does not close or unpool the connection, so the next getConnection for its URL can reuse it;
   * url is only used for the log line, and the result is true unless an exception occurs.
   */
  public synchronized boolean release(Connection conn, String url) {
    try {
      inUse.removeElement(conn);
      ConnectionDef def = DatabaseDialect.findDefinition(conn);
      if (def != null) {
        def.setPoolRegistered(false);
      }
      url = DefaultStrategy.maskPassword(url);
      Localizer.log(Level.CONFIG, "Released connection from pool " + url + " [conn="
          + conn + "]");
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean isInUse(Connection conn) {
    return inUse.contains(conn);
  }

  @Override
  public synchronized boolean validate(Object obj) {
    // Every object is accepted.
    return true;
  }

  @Override
  public synchronized void onReturn(Object obj) {
  }

  @Override
  public synchronized void removeConnections(Object oKey) {
    String url = oKey instanceof String ? (String) oKey : String.valueOf(oKey);
    Connection c;
    Vector v = (Vector) pools.get(url);
    if (v != null) {
      Vector vRemove = new Vector(0);
      PoolEntry entry;
      // Idle connections are collected first and destroyed afterwards, because destroyEntry
      // removes them from v and would shift the indices of this loop; connections without an entry
      // are left in place.
      for (int i = 0; i < v.size(); i++) {
        c = (Connection) v.get(i);
        if (inUse.contains(c))
          continue;
        entry = findEntry(c);
        if (entry != null)
          vRemove.addElement(entry);
      }
      for (int i = 0; i < vRemove.size(); i++) {
        destroyEntry((PoolEntry) vRemove.get(i));
      }
      vRemove.removeAllElements();
    }
  }

  @Override
  public synchronized void removeIdle() {
    PoolEntry entry;
    Connection c;
    Vector vRemove = new Vector(0);
    // Marks each idle entry whose strategy is set and is not a DefaultStrategy; the removals
    // happen after the scan for the same index reason as in removeConnections.
    for (int i = 0; i < allEntries.size(); i++) {
      entry = (PoolEntry) allEntries.get(i);
      c = (Connection) entry.object;
      if (c == null)
        continue;
      if (inUse.contains(c))
        continue;
      if (entry.strategy == null)
        continue;
      if (entry.strategy instanceof DefaultStrategy)
        continue;
      vRemove.addElement(entry);

  }
    for (int i = 0; i < vRemove.size(); i++) {
      destroyEntry((PoolEntry) vRemove.get(i));
    }
    vRemove.removeAllElements();
  }

	@Override
	public synchronized void releaseUnused() {
		PoolEntry entry;
		Connection c;
		for (int i = 0; i < allEntries.size(); i++) {
			entry = (PoolEntry) allEntries.elementAt(i);
			c = (Connection) entry.object;
			if (c == null)
				continue;
			if (inUse.contains(c))
				continue;
			// Only idle entries whose strategy accepts them are released.
			if (entry.strategy == null || !entry.strategy.accepts(entry))
				continue;
			String s = entry.object != null ? entry.object.getClass().getName() : "?";
			String s2 = entry.strategy != null ? entry.strategy.toString() : "?";
			Localizer.log(Level.CONFIG, "Released object " + s + " (strategy " + s2 + ") [conn="
					+ c + "]");
			// destroyEntry removes the entry from allEntries, so the next entry moves into index
			// i; with [A,B,C], destroying A at 0 moves B to 0 and the decrement makes the loop
			// check index 0 again.
			if (destroyEntry(entry))
				i--;
		}
	}

  private boolean destroyEntry(PoolEntry entry)
  {
    try {
      Connection c = (Connection) entry.object;
      // Closes the connection first, then removes it from its URL vector, inUse and allEntries;
      // any exception along the way is printed and the method returns false.
      DBUtils.closeConnection(c);
      String key = findKey(c);
      String url = DefaultStrategy.maskPassword(key);
      Localizer.log(Level.CONFIG, "Cleanup for connection from pool " + url
          + " [conn=" + c + "]");
      Vector v = (Vector) pools.get(key);
      v.remove(c);
      inUse.removeElement(c);
      allEntries.remove(entry);
      ConnectionDef def = DatabaseDialect.findDefinition(c);
      // null marks the connection as no longer known to the pool.
      if (def != null)
        def.setPoolRegistered(null);
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /** @return The first key which contains the specified Connection. */
  private String findKey(Connection c) {
    // Searches by identity and returns the first match in the Hashtable's enumeration order, or
    // null.
    String key;
    Enumeration keys = pools.keys();
    while (keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      Vector v = (Vector) pools.get(key);
      int size = v.size();
      for (int i = 0; i < size; i++) {
        if ((Connection) v.elementAt(i) == c)
          return key;
      }
    }
    return null;
  }

  /** @return The first PoolEntry which contains the specified Connection. */
  private PoolEntry findEntry(Connection c) {
    PoolEntry entry;
    for (int i = 0; i < allEntries.size(); i++) {
      entry = (PoolEntry) allEntries.get(i);
      if ((Connection) entry.object == c)
        return entry;
    }
    return null;
  }

  @Override
  public synchronized PoolEntry[] getEntries() {
    PoolEntry[] entries = new PoolEntry[allEntries.size()];
    // Copies allEntries into a new array, so later pool changes do not alter the array the caller
    // receives.
    return (PoolEntry[]) ArrayUtil.toArray(allEntries, entries);
  }

  public int poolCount() {
    // Counts URL keys, including those whose vectors are empty.
    return pools.size();
  }

}  /* End ConnectionPool */
