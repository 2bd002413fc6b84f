package com.lf.commons.db;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.changelog.DatabaseLogListener;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ItemMap;
import com.lf.commons.printing2.DatabaseLoggerTask;
import com.lf.commons.printing2.TaskMonitor;

import java.io.File;
import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Abstract dialect of database. Every supported database has to implement this class.
 */
public abstract class DatabaseDialect {
    /**
     * Sentinel dataset that removeQueueUser puts at the end of a logging queue once its last user
     * leaves. It is one shared static instance, so a consumer can recognise it by identity.
     */
    public static final ColumnAccessor terminator = new ColumnAccessor();

    static {
        // Both catalog and schema are set so the sentinel passes the non-null checks in
        // queueDatasetLast and queueDatasetFirst.
        terminator.setCatalog("QUEUE_TERMINATOR");
        terminator.setSchema("QUEUE_TERMINATOR");
    }

    /**
     * Static, so every dialect instance shares this one registry of native SQL connections.
     */
    protected static final Vector connectionEntries = new Vector(0);
    protected Hashtable connections, connectorsByName, connectorsById;
    protected Hashtable configs, properties;
    protected Vector pendingUpdates = null;
    protected String[] excludedNames = null;
    protected int connectorCounter = 0;
    protected ItemMap queues; // database => datasets (columnaccessor)
    protected Hashtable loggerDialogs = null; // database => dialog
    protected Hashtable queueUsers = null; // database => vector of users
    protected File failsafeDirectory = null;

    /**
     * Construct empty dialect.
     */
    @I18nBundle(@I18nEntry(name = "NOT_AVAILABLE", text = "<Not Available>"))
    public DatabaseDialect() {
        this.connections = new Hashtable(0);
        this.connectorsByName = new Hashtable(0);
        this.connectorsById = new Hashtable(0);
        this.configs = new Hashtable(0);
        this.properties = new Hashtable(0);
        this.pendingUpdates = new Vector(0);
        this.excludedNames = new String[0];
        this.queues = new ItemMap(0);
        this.loggerDialogs = new Hashtable(0);
        this.queueUsers = new Hashtable(0);
    }

    /**
     * Connector lists are emptied before each connector is finalized. A failing connector only
     * prints its stack trace, and the loop goes on with the others.
     */
    @Override
    protected void finalize() throws java.lang.Throwable {
        super.finalize();

        this.connections.clear();

        //finalize connectors
        Enumeration en = this.connectorsByName.keys();
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            Vector v = (Vector)this.connectorsByName.get(key);
            v.removeAllElements();
        }
        this.connectorsByName.clear();
        en = this.connectorsById.keys();
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            AbstractDatabase connector = (AbstractDatabase)this.connectorsById.get(key);
            // The exception is caught per connector so one failure does not stop the rest from
            // being finalized.
            try {
                connector.finalize();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.connectorsById.clear();

        //clear configs
        this.configs.clear();

        //clear its properties
        this.properties.clear();

        //clear pending updates
        this.pendingUpdates.removeAllElements();

        //clear queues
        this.queues.clear();
        this.loggerDialogs.clear();
        this.queueUsers.clear();
    }

    /**
     * Runs the same cleanup as finalize. A second call finds every map empty and does nothing
     * more.
     */
    public synchronized void dispose() throws java.lang.Throwable {
        finalize();
    }

    // ====================================
    // CONNECTION MANAGEMENT
    // ===================================

    /**
     * Adds named connection.
     * @param id Connection-id.
     * @param conn Connection-info.
     */
    public void addConnection(String id, ConnectionDescriptor conn) {
        // Ids are unique. A duplicate id throws instead of overwriting the registered descriptor.
        if (this.connections.containsKey(id)) {
            throw new IllegalArgumentException("Connection does already exist");
        }
        this.connections.put(id, conn);
    }

    /**
     * Get connection info per id.
     * @param id Connection-id
     * @return Connection assigned to the given id
     */
    public ConnectionDescriptor getConnection(String id) {
        return (ConnectionDescriptor) this.connections.get(id);
    }

    /**
     * Removes connection.
     * @param id Connection-id
     */
    public void removeConnection(String id) {
        this.connections.remove(id);
    }

    /**
     * Removes connection per object.
     * @param ci Connection to remove
     */
    public void removeConnectionObject(ConnectionDescriptor ci) {
        // Matches by identity (==), not equals. Only the first matching key is removed, and the
        // method returns at once, so the enumeration is not continued after the change.
        Enumeration en = this.connections.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            ConnectionDescriptor value = (ConnectionDescriptor) this.connections.get(key);
            if (value == ci) {
                this.connections.remove(key);
                return;
            }
        }
    }

    /**
     * Clears the connections.
     */
    public void clearConnections() {
        this.connections.clear();
    }

    /**
     * Returns connections as array, sorted by name.
     * @return Connections
     */
    public ConnectionDescriptor[] drainConnections() {
        // The stored connections stay registered. Only the temporary sorted copy is emptied after
        // the array is filled.
        ConnectionDescriptor[] connections = null;
        Vector vc = this.getConnections();
        int size = vc.size();
        connections = new ConnectionDescriptor[size];
        for (int x = 0; x < size; x++) {
            connections[x] = (ConnectionDescriptor) vc.elementAt(x);
        }
        vc.removeAllElements();
        return connections;
    }

    /**
     * Returns vector of connections sorted by name.
     * @return Vector of connections
     */
    public Vector getConnections() {
        Vector v = new Vector(0);
        Enumeration en = this.connections.keys();
        Object key;
        while (en.hasMoreElements()) {
            key = en.nextElement();
            ConnectionDescriptor conn = (ConnectionDescriptor) this.connections.get(key);
            v.addElement(conn);
        }
        // Names are compared with String.compareTo, so the order is case-sensitive, e.g. "Zeta"
        // sorts before "alpha".
        v.sort((Comparator<ConnectionDescriptor>) (c1, c2) -> {
            return c1.getName("").compareTo(c2.getName(""));
        });
        return v;
    }

    /**
     * Returns all connections of requested type.
     * @param type Connection Type to filter for.
     * @return Array of filtered connections, sorted by ConnectionComparator.
     */
    public ConnectionDescriptor[] getConnectionsOfType(String type) {
        ConnectionDescriptor[] connections = null;
        Vector vc = new Vector(0);
        Enumeration en = this.connections.keys();
        String key;
        ConnectionDescriptor info;
        while (en.hasMoreElements()) {
            key = (String) en.nextElement();
            info = (ConnectionDescriptor) this.connections.get(key);
            // A null type never matches, so it yields an empty array.
            if (!info.getType("").equals(type)) {
                continue;
            }
            vc.addElement(info);
        }
        Collections.sort(vc, new ConnectionComparator(this));
        int size = vc.size();
        connections = new ConnectionDescriptor[size];
        for (int x = 0; x < size; x++) {
            connections[x] = (ConnectionDescriptor) vc.elementAt(x);
        }
        vc.removeAllElements();
        return connections;
    }

    /**
     * Generate unique id for connection.
     * @return Id
     */
    public synchronized String newConnectionId() {
        // Works on a snapshot of the current ids. The loop only repeats if a random UUID is
        // already taken.
        Hashtable all = new Hashtable(0);
        Enumeration en = this.connections.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            all.put(key, key);
        }

        boolean ok = false;
        String id = null;
        while (!ok) {
            id = UUID.randomUUID().toString();
            if (all.containsKey(id)) {
                continue;
            }
            ok = true;
        }
        return id;
    }

    public String createConnectionId() {
        return newConnectionId();
    }

    public String createUniqueId() {
        return newConnectionId();
    }

    public ConnectionDescriptor findConnectionById(String id) {
        return getConnection(id);
    }

    /** Gives the registered connection of the same id the descriptor's settings. */
    public void saveConnection(ConnectionDescriptor conn) {
        ConnectionDescriptor known = getConnection(conn.getId(""));
        if (known != null && known != conn) {
            known.getConfiguration().clear();
            ConfigurationHelper.merge(conn.getConfiguration(), known.getConfiguration());
        }
    }

    /** @return the connectors open for the connection */
    public AbstractDatabase[] findUsages(String id) {
        return java.util.Arrays.stream(getConnectors()).filter(c -> getConnectionInfo(c) != null && id.equals(getConnectionInfo(c).getId(null))).toArray(AbstractDatabase[]::new);
    }

    /**
     * Replaces the connections by the given set.
     * Existing connections are kept and their configuration is merged.
     * @param conns Connections
     */
    public void replaceConnections(Vector conns) {
        // Ids missing from the new set are collected first and removed afterwards, so the key
        // enumeration is not walked while the table changes.
        Vector del = new Vector(0);
        String key;
        Enumeration en = this.connections.keys();
        while (en.hasMoreElements()) {
            key = (String) en.nextElement();
            //look up connection
            ConnectionDescriptor con;
            boolean exists = false;
            Iterator i = conns.iterator();
            while (i.hasNext()) {
                con = (ConnectionDescriptor) i.next();
                // A descriptor in conns with a null id throws here.
                if (con.getId(null).equals(key)) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                continue;
            }
            del.addElement(key);
        }
        //remove all deleted
        Iterator i = del.iterator();
        while (i.hasNext()) {
            key = (String) i.next();
            this.connections.remove(key);
        }
        del.removeAllElements();

        //add all existing
        ConnectionDescriptor con;
        Iterator j = conns.iterator();
        while (j.hasNext()) {
            con = (ConnectionDescriptor) j.next();
            key = con.getId(null);
            // New ids are added as given. For known ids the registered descriptor object stays in
            // place and only its configuration is replaced, so holders of that object see the new
            // values.
            if (!this.connections.containsKey(key)) {
                this.connections.put(key, con);
                continue;
            }
            //merge existing
            Configuration c1 = ((ConnectionDescriptor) this.connections.get(key)).getConfiguration();
            Configuration c2 = con.getConfiguration();
            // Cleared first so children missing from the incoming configuration do not survive the
            // merge.
            c1.clear(); //remove all deleted children
            ConfigurationHelper.merge(c2, c1);
        }
    }

    // ====================================
    // CONFIGURATION MANAGEMENT
    // ===================================
    /**
     * Add database configuration.
     * @param info Configuration to add.
     */
    public void addConfig(DatabaseInfo info) {
        // Keyed by info.name. A second config with the same name silently replaces the first.
        this.configs.put(info.name, info);
    }

    public boolean hasConnector(String name) {
        return hasConfig(name);
    }

    public DatabaseInfo[] getDrivers() {
        return getConfigs();
    }

    /**
     * Check if configuration is already known.
     * @param name Configuration-name
     * @return True if already existing.
     */
    public boolean hasConfig(String name) {
        return this.configs.containsKey(name);
    }

    /**
     * Removes configuration from store.
     */
    public void removeConfig(String name) {
        this.configs.remove(name);
    }

    /**
     * Removes configuration per object.
     */
    public void removeConfigObject(DatabaseInfo dbc) {
        Enumeration en = this.configs.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            DatabaseInfo value = (DatabaseInfo) this.configs.get(key);
            if (value == dbc) {
                this.configs.remove(key);
                return;
            }
        }
    }

    /**
     * Clear Configurations.
     */
    public void clearConfigs() {
        this.configs.clear();
    }

    /**
     * Returns all configurations, sorted by name.
     * @return Configurations
     */
    public DatabaseInfo[] getConfigs() {
        DatabaseInfo[] db = null;
        //get name vector
        Vector vn = new Vector(0);
        Enumeration en = this.configs.keys();
        while (en.hasMoreElements()) {
            vn.addElement((String) en.nextElement());
        }
        // Sorted by key, in natural String order.
        Collections.sort(vn);

        int size = vn.size();
        db = new DatabaseInfo[size];
        for (int x = 0; x < size; x++) {
            db[x] = (DatabaseInfo) this.configs.get(vn.elementAt(x));
        }
        vn.removeAllElements();
        return db;
    }

    public DatabaseInfo[] getEntries() {
        return getConfigs();
    }

    /**
     * Returns all active configurations, sorted by name.
     * @return Configurations
     */
    public DatabaseInfo[] getActiveConfigs() {
        //get name vector
        Vector vn = new Vector(0);
        Enumeration en = this.configs.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            DatabaseInfo db = (DatabaseInfo) this.configs.get(key);
            // Inactive configs are skipped, so the result may be shorter than getConfigs().
            if (!db.isActive()) {
                continue;
            }
            vn.addElement(key);
        }
        Collections.sort(vn);
        int size = vn.size();
        DatabaseInfo[] db = new DatabaseInfo[size];
        for (int x = 0; x < size; x++) {
            db[x] = (DatabaseInfo) this.configs.get(vn.elementAt(x));
        }
        vn.removeAllElements();
        return db;
    }

    /**
     * Check if config is marked as active.
     */
    public boolean isConfigActive(String name) {
        DatabaseInfo dbc = (DatabaseInfo) this.configs.get(name);
        if (dbc != null && dbc.isActive()) {
            return true;
        }
        return false;
    }

    /**
     * Find config per name.
     */
    public DatabaseInfo getConfigByName(String name) {
        return (DatabaseInfo) this.configs.get(name);
    }

    // ====================================
    // CONNECTOR MANAGEMENT
    // ===================================
    /**
     * Creates connector for given connection.
     * @param conn The connection-info of connector
     * @param force Create connector also if connection is unknown.
     */
    public synchronized AbstractDatabase createConnector(ConnectionDescriptor conn, boolean force) {
        // With force set, the descriptor need not be registered. Otherwise an unknown id prints
        // all connections and then throws.
        String connId = conn.getId(null);
        if (!force) {
            if (!this.connections.containsKey(connId)) {
                this.printConnections();
                throw new IllegalArgumentException("Database connection " + connId + " is unknown");
            }
        }
        AbstractDatabase con = DBUtils.createConnector(conn, this);
        // Ids start at 1, so they never clash with the -1 that getConnectorId returns for unknown
        // connectors.
        int id = this.nextConnectorId();
        this.connectorsById.put(id, con);
        // Keyed by connection id, not by name. One connection can own several connectors, kept in
        // creation order.
        Vector v = (Vector) this.connectorsByName.computeIfAbsent(connId, (key) -> {
            return new Vector(0);
        });
        v.addElement(con);
        return con;
    }

    /**
     * Removes connector per object.
     */
    public synchronized void removeConnector(AbstractDatabase connector) {
        if (connector == null) {
            throw new NullPointerException();
        }
        //remove connector from connections
        int id = this.getConnectorId(connector);
        this.connectorsById.remove(id);

        //remove
        String key;
        AbstractDatabase con;
        Vector vc;
        Iterator i;
        Enumeration en = this.connectorsByName.keys();
        while (en.hasMoreElements()) {
            key = (String) en.nextElement();
            vc = (Vector) this.connectorsByName.get(key);
            i = vc.iterator();
            while (i.hasNext()) {
                con = (AbstractDatabase) i.next();
                if (con != connector) {
                    continue;
                }
                // Removing through the vector is safe here only because the method returns right
                // after, without touching the iterator again.
                vc.remove(con);
                // An empty list is dropped, so getConnectorsByName then returns an empty array and
                // getAvailableConnector returns null.
                if (vc.isEmpty()) { //remove from connections
                    this.connectorsByName.remove(key);
                }
                return;
            }
        }
    }

    /**
     * Find name of connection (!) not of connector!
     */
    public String getConnectionName(AbstractDatabase connector) {
        if (connector == null) {
            throw new NullPointerException();
        }
        String key;
        AbstractDatabase con;
        Vector vc;
        Iterator i;
        Enumeration en = this.connectorsByName.keys();
        while (en.hasMoreElements()) {
            key = (String) en.nextElement();
            vc = (Vector) this.connectorsByName.get(key);
            i = vc.iterator();
            while (i.hasNext()) {
                con = (AbstractDatabase) i.next();
                if (con != connector) {
                    continue;
                }
                //found
                ConnectionDescriptor info = (ConnectionDescriptor) this.connections.get(key);
                // Null when the connector's connection id is no longer in the connection registry.
                return info != null ? info.getName(null) : null;
            }
        }
        return null;
    }

    public ConnectionDescriptor findDescriptor(AbstractDatabase connector) {
        return getConnectionInfo(connector);
    }

    /** @return the default schema of the DBMS, or null where the connection's settings name it */
    public String getDefaultSchema() {
        return null;
    }

    /**
     * Get connection info related to given connector.
     */
    public ConnectionDescriptor getConnectionInfo(AbstractDatabase connector) {
        if (connector == null) {
            throw new NullPointerException();
        }
        String key;
        AbstractDatabase con;
        Vector vc;
        Iterator i;
        Enumeration en = this.connectorsByName.keys();
        while (en.hasMoreElements()) {
            key = (String) en.nextElement();
            vc = (Vector) this.connectorsByName.get(key);
            i = vc.iterator();
            while (i.hasNext()) {
                con = (AbstractDatabase) i.next();
                if (con != connector) {
                    continue;
                }
                return (ConnectionDescriptor) this.connections.get(key);
            }
        }
        return null;
    }

    // ====================================
    // PROPERTY MANAGEMENT
    // ===================================
    /**
     * Adds property.
     * @param prop Database property settings
     */
    public void addProperty(DatabaseAdmin prop) {
        // Keyed by getName(). hasPropertyForConnector looks up fully qualified connector class
        // names here.
        this.properties.put(prop.getName(), prop);
    }

    /**
     * Checks existence of property.
     */
    public boolean hasProperty(String name) {
        return this.properties.containsKey(name);
    }

    /**
     * Removes property.
     */
    public void removeProperty(String name) {
        this.properties.remove(name);
    }

    /**
     * Gets the property-specific database registration
     */
    public DatabaseAdmin getProperty(String name) {
        return (DatabaseAdmin) this.properties.get(name);
    }

    /**
     * Return all property-specific database registrations
     */
    public DatabaseAdmin[] getProperties() {
        Object key;
        // Order follows the Hashtable enumeration and is not sorted.
        DatabaseAdmin[] props = new DatabaseAdmin[0];
        Enumeration en = this.properties.keys();
        while (en.hasMoreElements()) {
            key = en.nextElement();
            props = (DatabaseAdmin[]) ArrayUtil.append(props, this.properties.get(key));
        }
        return props;
    }

    /**
     * Finds connector-id on given connector.
     * @return Id or -1 if not found
     */
    public int getConnectorId(AbstractDatabase con) {
        // Linear scan by identity. Returns -1 if the connector was never created here or was
        // already removed.
        Enumeration en = this.connectorsById.keys();
        while (en.hasMoreElements()) {
            int key = (int) en.nextElement();
            AbstractDatabase value = (AbstractDatabase) this.connectorsById.get(key);
            if (value == con) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Returns connector per given id.
     */
    public AbstractDatabase getConnector(int id) {
        return (AbstractDatabase) this.connectorsById.get(id);
    }

    /**
     * Returns all connectors, sorted by id ascending.
     */
    public AbstractDatabase[] getConnectors() {
        AbstractDatabase[] all = null;
        Vector vc = new Vector(0);
        Enumeration en = this.connectorsById.keys();
        while (en.hasMoreElements()) {
            int key = (int) en.nextElement();
            vc.addElement((AbstractDatabase) this.connectorsById.get(key));
        }
        //sort connectors vector
        vc.sort((Comparator<AbstractDatabase>) (o1, o2) -> Integer.valueOf(getConnectorId(o1)).compareTo(Integer.valueOf(getConnectorId(o2))));
        int size = vc.size();
        all = new AbstractDatabase[size];
        for (int x = 0; x < size; x++) {
            all[x] = (AbstractDatabase) vc.elementAt(x);
        }
        vc.removeAllElements();
        return all;
    }

    /**
     * Find connectors per connection id.
     * @param connectionName Connection id
     */
    public AbstractDatabase[] getConnectorsByName(String connectionName) {
        // Empty array, never null, when the connection id has no connectors.
        AbstractDatabase[] all = new AbstractDatabase[0];
        Vector v = (Vector) this.connectorsByName.get(connectionName);
        if (v != null) {
            AbstractDatabase con;
            Iterator i = v.iterator();
            while (i.hasNext()) {
                con = (AbstractDatabase) i.next();
                all = (AbstractDatabase[]) ArrayUtil.append(all, con);
            }
        }
        return all;
    }

    /**
     * Determine first connected connector matching the given connection id.
     * @param connectionName Connection id
     */
    public AbstractDatabase getAvailableConnector(String connectionName) {
        Vector v = (Vector) this.connectorsByName.get(connectionName);
        if (v != null) {
            AbstractDatabase con;
            Iterator i = v.iterator();
            while (i.hasNext()) {
                con = (AbstractDatabase) i.next();
                // Returns the first connected connector in creation order, or null if none is
                // connected.
                if (con.isConnected()) {
                    return con;
                }
            }
        }
        return null;
    }

    /**
     * Filter connectors of same type as the given connector class.
     */
    public static AbstractDatabase[] filterConnectorsByClass(AbstractDatabase[] connectors, Class connector) {
        AbstractDatabase[] existing = new AbstractDatabase[0];
        for (AbstractDatabase c : connectors) {
            // Compares exact class names, so subclasses of the given class are not included.
            if (!c.getClass().getName().equals(connector.getName())) {
                continue;
            }
            existing = (AbstractDatabase[]) ArrayUtil.append(existing, c);
        }
        return existing;
    }

    // ====================================
    // UPGRADE RELATED
    // ====================================
    /**
     * Adds entry to pending updates.
     * @param set Set
     * @param column Column
     * @param values Saved values for identification
     */
    public void addPendingUpdate(String set, String column, String values) {
        if (set == null) {
            throw new NullPointerException();
        }
        // Stored as {set, column, values}. Only set must be non-null.
        this.pendingUpdates.addElement(new String[]{set, column, values});
    }

    /**
     * Return all pending updates.
     */
    public Vector getPendingUpdates() {
        // Returns the internal vector itself. Changes made by the caller change this dialect's
        // pending updates.
        return this.pendingUpdates;
    }

    /**
     * Allows to define a name-pattern which is excluded from generic database operations.
     *
     * @param name Name to exclude.
     */
    public void addExcludedName(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        // Appended as given. The same name can be added more than once.
        this.excludedNames = (String[]) ArrayUtil.append(this.excludedNames, name);
    }

    /**
     * Prints all registered connections to the console
     */
    public void printConnections() {
        ConnectionDescriptor[] dbcs = drainConnections();
        for (ConnectionDescriptor dbc : dbcs) {
            System.out.println("Connection id=" + dbc.getId((String) null) + ", name=" + dbc.getName(null));
        }
    }

    /**
     * Returns all configured names which will be excluded from any database operations.
     *
     * @return names to exclude from any database operation
     */
    public String[] getExcludedNames() {
        return this.excludedNames;
    }

    /**
     * Increments and returns internal counter value.
     */
    protected synchronized int nextConnectorId() {
        // Synchronized so concurrent createConnector calls never get the same id. The first id
        // handed out is 1.
        this.connectorCounter++;
        return this.connectorCounter;
    }

    /**
     * Returns true if the given connector has connector-specific property.
     */
    public boolean hasPropertyForConnector(AbstractDatabase connector) {
        Class cls = connector.getClass();
        return this.hasProperty(cls.getName());
    }

    // ====================================
    // QUEUES FOR LOGGING PURPOSES
    // ===================================
    /**
     * Create queue for given connector.
     * Same queue can be used from different dialogs/threads at same time.
     */
    public void registerQueue(AbstractDatabase connector) {
        // Calling this again is a no-op. The queue and its empty user list are always created
        // together, which addQueueUser relies on.
        if (this.queues.containsKey(connector)) {
            return;
        }
        // A no-arg LinkedBlockingDeque is bounded only by Integer.MAX_VALUE, so offers fail only
        // at that size.
        this.queues.put(connector, new LinkedBlockingDeque()); //infinite capacity
        this.queueUsers.put(connector, new Vector(0));
    }

    /**
     * Logging queue can be used from different dialogs/threads at same time.
     * First adding the user creates the logger dialog/task.
     * Last removing the user will terminate logging dialog/task.
     */
    public void addQueueUser(Object user, AbstractDatabase connector, DatabaseLogListener listener) {
        Vector v = (Vector) this.queueUsers.get(connector);
        if (v == null) {
            throw new IllegalArgumentException("Connector queue has to be added first");
        }
        // The logger dialog is opened only while none is registered for the connector. It is
        // opened again after the last user has left.
        if (!this.loggerDialogs.containsKey(connector)) {
            this.showLoggerDialog(connector, listener);
        }
        // Users are compared with equals, so adding the same user twice counts it once.
        if (!v.contains(user)) {
            v.addElement(user);
        }
    }

    /**
     * Logging queue can be used from different dialogs/threads at same time.
     * First adding the user creates the logger dialog/task.
     * Last removing the user will terminate logging dialog/task.
     */
    public void removeQueueUser(Object user, AbstractDatabase connector) {
        Vector v = (Vector) this.queueUsers.get(connector);
        if (v == null) {
            throw new IllegalArgumentException("Connector queue has to be added first");
        }
        // Removing an unknown user changes nothing. If the list was already empty, another
        // terminator is still queued.
        v.removeElement(user);
        if (v.isEmpty()) {
            //no more users - terminate dialog
            this.queueDatasetLast(connector, DatabaseDialect.terminator);
            this.loggerDialogs.remove(connector);
        }
    }

    /**
     * Check existence of queue per connector.
     * @param connector Connector or key.
     * @return True if queue already exists.
     */
    public boolean hasQueue(AbstractDatabase connector) {
        return this.queues.containsKey(connector);
    }

    /**
     * Insert dataset at end of logging queue.
     * @param connector Connector
     * @param data Data to log
     */
    public synchronized boolean queueDatasetLast(AbstractDatabase connector, ColumnAccessor data) {
        LinkedBlockingDeque lq = (LinkedBlockingDeque) this.queues.get(connector);
        if (lq == null) {
            throw new IllegalArgumentException("Connector queue has to be added first");
        }
        // Both fields must be non-null. The shared terminator sets both.
        if (data.getSchema() == null) {
            throw new IllegalArgumentException("INSERT query must be set for dataset");
        }
        if (data.getCatalog() == null) {
            throw new IllegalArgumentException("Target table must be set for dataset");
        }
        return lq.offerLast(data);
    }

    /**
     * Insert dataset at beginning of logging queue.
     */
    public synchronized boolean queueDatasetFirst(AbstractDatabase connector, ColumnAccessor data) {
        LinkedBlockingDeque lq = (LinkedBlockingDeque) this.queues.get(connector);
        if (lq == null) {
            throw new IllegalArgumentException("Connector queue has to be added first");
        }
        if (data.getSchema() == null) {
            throw new IllegalArgumentException("INSERT query must be set for dataset");
        }
        if (data.getCatalog() == null) {
            throw new IllegalArgumentException("Target table must be set for dataset");
        }
        // Goes ahead of everything already queued, including a terminator that was queued earlier.
        return lq.offerFirst(data);
    }

    /**
     * Retrieve and remove first element from given queue, waiting if necessary
     * until an element becomes available.
     * @throws java.lang.InterruptedException 
     */
    public ColumnAccessor takeDataset(AbstractDatabase connector) throws InterruptedException {
        // Not synchronized: blocking here does not hold the dialect lock, so the synchronized
        // queueDatasetLast and queueDatasetFirst can keep adding while a consumer waits.
        LinkedBlockingDeque lq = (LinkedBlockingDeque) this.queues.get(connector);
        if (lq == null) {
            throw new IllegalArgumentException("Connector queue has to be added first");
        }
        // Waits until a dataset arrives, and throws InterruptedException if the thread is
        // interrupted while waiting.
        return (ColumnAccessor) lq.take();
    }

    /**
     * Return number of queued messages for requested connector.
     */
    public int getQueueSize(AbstractDatabase connector) {
        LinkedBlockingDeque lq = (LinkedBlockingDeque) this.queues.get(connector);
        if (lq == null) {
            throw new IllegalArgumentException("Connector queue has to be added first");
        }
        return lq.size();
    }

    /**
     * Return total number of queued messages.
     */
    public int getTotalQueueSize() {
        // The sum is a snapshot. Queues can change while it is being added up.
        int size = 0;
        AbstractDatabase connector;
        LinkedBlockingDeque lq;
        Enumeration en = this.queues.keys();
        while (en.hasMoreElements()) {
            connector = (AbstractDatabase) en.nextElement();
            lq = (LinkedBlockingDeque) this.queues.get(connector);
            size += lq.size();
        }
        return size;
    }

    /**
     * Return number of registered queues.
     */
    public int getQueueCount() {
        return this.queues.size();
    }

    /**
     * Show dialog of type DatabaseLoggerTask for requested connector.
     * Without docking manager the task is started in its own thread with the monitor's priority.
     * @param listener Listener passed to the logger task
     */
    private void showLoggerDialog(AbstractDatabase connector, DatabaseLogListener listener) {
        // The task is stored in loggerDialogs before it is shown or started, so addQueueUser sees
        // it and does not open a second dialog.
        String helpId = Localizer.getString("COMMONS_HELP_ID_TASK_DIALOG_DATABASE_LOGGER");
        TaskMonitor monitor = DatabaseLoggerTask.create(connector, this.failsafeDirectory, 0, null, helpId, false, null, null, listener);
        DatabaseLoggerTask task = (DatabaseLoggerTask) monitor.getTask();

        //register for later dispose
        this.loggerDialogs.put(connector, task);

        //determine docking-TaskDialog service
        DockingPanel dp = (DockingPanel) Localizer.getApplication().getServiceRegistry().getService("DockingManager", (Object) null);
        // Without a "DockingManager" service the task runs in its own thread, named after the
        // monitor title and using the monitor's priority.
        if (dp != null) {
            //show in docking manager
            dp.showTaskDialog(monitor, monitor.getIcon(), "Commons_DatabaseLoggerTaskDialog", null);
        } else {
            Thread t = new Thread(task, monitor.getTitle());
            t.setPriority(monitor.getPriority());
            t.start();
        }
    }

    /**
     * Return dialog if already created.
     */
    public DatabaseLoggerTask getLoggerDialog(AbstractDatabase connector) {
        return (DatabaseLoggerTask) this.loggerDialogs.get(connector);
    }

    /**
     * Defines directory where failsafe-backup will be written for reading if database-connection is lost.
     * @param dir Existing directory or null
     */
    public void setFailsafeDirectory(File dir) {
        // Null is allowed and clears the directory. A non-null path must already exist.
        if (dir != null) {
            if (!dir.exists()) {
                throw new IllegalArgumentException("Failsafe directory must exist");
            }
        }
        this.failsafeDirectory = dir;
    }

    /**
     * Returns directory where failsafe-backup will be written for reading if database-connection is lost.
     */
    public File getFailsafeDirectory() {
        return this.failsafeDirectory;
    }

    // ====================================
    // SQL CONNECTION REGISTRY
    // ===================================
    /**
     * Allows to register native sql connection for tracking purposes.
     * @param conn SQL connection
     * @param name Name of connection
     * @param connector Connector
     */
    public static void registerSqlConnection(java.sql.Connection conn, String name, AbstractDatabase connector) {
        // Every call adds a new entry, even if the same connection is already registered.
        if (conn == null) {
            throw new NullPointerException();
        }
        connectionEntries.addElement(new ConnectionDef(conn, name, connector));
    }

    public static void registerConnection(java.sql.Connection conn, String name, AbstractDatabase connector) {
        registerSqlConnection(conn, name, connector);
    }

    public static void register(java.sql.Connection conn, String name, AbstractDatabase connector) {
        registerSqlConnection(conn, name, connector);
    }

    public static void onConnect(java.sql.Connection conn, String name, AbstractDatabase connector) {
        registerSqlConnection(conn, name, connector);
    }

    public static void initialize(java.sql.Connection conn, String name, AbstractDatabase connector) {
        registerSqlConnection(conn, name, connector);
    }

    public static ConnectionDef unregister(java.sql.Connection conn) {
        return unregisterSqlConnection(conn);
    }

    public static ConnectionDef findDefinition(java.sql.Connection conn) {
        return findSqlConnectionEntry(conn);
    }

    public static ConnectionDef getConnectionDef(java.sql.Connection conn) {
        return findSqlConnectionEntry(conn);
    }

    /**
     * Allows to unregister java driver sql connection.
     * @param conn SQL connection
     * @return connection-definition
     */
    public static ConnectionDef unregisterSqlConnection(java.sql.Connection conn) {
        // Entries are matched by comparing getName2() with ConnectionDef.describe(conn), not by
        // object identity.
        String uid = ConnectionDef.describe(conn);
        Iterator i = connectionEntries.iterator();
        ConnectionDef def;
        while (i.hasNext()) {
            def = (ConnectionDef) i.next();
            if (!def.getName2().equals(uid)) {
                continue;
            }
            // Only the first match is removed. The method returns right after, so the iterator is
            // not used again once the vector has changed.
            connectionEntries.removeElement(def);
            return def;
        }
        // Null when the connection was never registered or is already removed.
        return null;
    }

    /**
     * Returns native registered connections.
     */
    public static Vector getSqlConnectionEntries() {
        // Returns the shared static vector itself, not a copy.
        return connectionEntries;
    }

    /**
     * Looks up connection definition.
     * @param conn Connection
     * @return  null if not found
     */
    public static ConnectionDef findSqlConnectionEntry(java.sql.Connection conn) {
        String uid = ConnectionDef.describe(conn);
        Iterator i = connectionEntries.iterator();
        ConnectionDef def;
        while (i.hasNext()) {
            def = (ConnectionDef) i.next();
            if (!def.getName2().equals(uid)) {
                continue;
            }
            return def;
        }
        return null;
    }

    // ====================================
    // ABSTRACT METHODS
    // ====================================
    /**
     * Returns name of database.
     * @param db Database connector
     */
    public abstract String getDatabaseName(AbstractDatabase db);

    /**
     * Connects to database.
     * @param db Database connector
     * @param reportErrors Report errors
     * @return True if connection succeeded.
     */
    public abstract boolean connect(AbstractDatabase db, boolean reportErrors, Boolean start, boolean maximized);

    /**
     * Check if database is available.
     */
    public abstract boolean isAvailable(AbstractDatabase db);

    /**
     * Check connection of the given connector.
     */
    public abstract boolean checkConnection(AbstractDatabase db);

    /**
     * Opens connection per given connection-URL.
     */
    public abstract java.sql.Connection openConnection(AbstractDatabase con, String url);

    public java.sql.Connection connect(AbstractDatabase con, String url) {
        return openConnection(con, url);
    }

    /**
     * Opens connection per default URL.
     */
    public java.sql.Connection openDefaultConnection(AbstractDatabase con) {
        // Uses the URL stored in the connector.
        return openConnection(con, con.getUrl());
    }

    /**
     * Creates database with given connection information.
     * @return True if succeeded.
     */
    public abstract boolean createDatabase(String url, String comment);

    /**
     * Replaces properties of given database.
     * @return True if succeeded
     */
    public abstract boolean updateSchema(AbstractDatabase con, SchemaProps props);

    /**
     * Check existence of table.
     * @return True if table exists.
     */
    public abstract boolean tableExists(String name);

    /**
     * Drop table if exists.
     */
    public abstract boolean dropTable(String name);

    /**
     * Check existence of view.
     * @return True if view exists.
     */
    public abstract boolean viewExists(String name);

    /**
     * Check existence of schema.
     * @return True if schema exists.
     */
    public abstract boolean schemaExists(String name);

    /**
     * Drop schema if exists.
     */
    public abstract boolean dropSchema(String name);

    /**
     * Drop view if exists.
     */
    public abstract boolean dropView(String name);

    /**
     * Creates index.
     * @param name Index-name
     * @param table Table for which index should be created
     * @param column Column to index
     */
    public abstract boolean createIndex(String name, String table, String column);

    /**
     * Returns task monitor for logging.
     */
    public abstract TaskMonitor createLoggerTask(ConnectionDescriptor conn, boolean useRelativePaths, boolean activateLogFile, boolean activateDatabaseLogging, boolean startChangeLog);

    /**
     * Check if connect with given parameters succeeds.
     * @param conn Connection
     */
    public abstract void testConnection(ConnectionDescriptor conn);

    /**
     * Returns schema-properties.
     */
    public abstract SchemaProps readSchema(AbstractDatabase connector, java.sql.Connection con);

    /**
     * Returns server-name per database connector.
     */
    public abstract String getServerName(AbstractDatabase con);

    /**
     * Returns the schema that the connector works in by default.
     */
    public abstract String getDefaultSchema(AbstractDatabase db);

    public ConnectionDescriptor createDescriptor(AbstractDatabase connector) {
        return getConnectionInfo(connector);
    }

    public ConnectionDescriptor describe(AbstractDatabase connector) {
        return getConnectionInfo(connector);
    }

    public String getTitle(AbstractDatabase connector) {
        return getConnectionName(connector);
    }

    /** @return true if the schema's version (major.minor.build) is newer than the program's */
    public boolean isSchemaTooNew(String schemaVersion, String appVersion) {
        return com.lf.commons.util.DeployConfig.getUpdateType(appVersion, schemaVersion) > 0;
    }

    /**
     * Orders connections by their names.
     */
    public static class ConnectionComparator implements Comparator<ConnectionDescriptor> {
        private final DatabaseDialect dialect;

        public ConnectionComparator(DatabaseDialect dialect) {
            this.dialect = dialect;
        }

        @Override
        public int compare(ConnectionDescriptor c1, ConnectionDescriptor c2) {
            return c1.getName("").compareTo(c2.getName(""));
        }
    }

    /** The schemas that a backup holds, each as {schema, include pattern, exclude pattern}. */
    private final Vector backupSchemas = new Vector(0);

    public Vector getTables() {
        return backupSchemas;
    }

    /** @return the schemas whose tables a backup reads (and orders by their foreign keys) */
    public String[] getExtraNames() {
        String[] names = new String[backupSchemas.size()];
        for (int i = 0; i < names.length; i++) names[i] = ((String[]) backupSchemas.elementAt(i))[0];
        return names;
    }

    /**
     * @return the properties the schema keeps of itself in SYSSCHEMAPROPS, where the schema update
     *         writes them (its version among them); none before it has written them
     */
    public com.lf.commons.db.update.SchemaProps readSchemaProps(AbstractDatabase db, Connection con) {
        com.lf.commons.db.update.SchemaProps props = new com.lf.commons.db.update.SchemaProps();
        props.read(db, con, "SYSSCHEMAPROPS");
        return props;
    }

    public Vector getTableGroups() {
        return getTables();
    }

    public String[] getFilterUserTables() {
        return getExtraNames();
    }

    public Vector getCatalog() {
        return getTables();
    }

    public String[] getSchema() {
        return getExtraNames();
    }

    public ConnectionDescriptor getDescriptor(AbstractDatabase connector) {
        return getConnectionInfo(connector);
    }

    public Vector getSchemaPattern() {
        return getTables();
    }

    public String[] getTablePattern() {
        return getExtraNames();
    }

    public ConnectionDescriptor getConnectionDescriptor(AbstractDatabase connector) {
        return getConnectionInfo(connector);
    }
}
