/*
 * Administers one embedded Apache Derby database, reached through the AbstractDatabase given to
 * setDatabase, which must be set before any other call because every method reads its URL. Each
 * operation opens its own connection with DBUtils.connect3 on that URL, does one thing and closes
 * it. The operations are a probe, creation with optional encryption, shutdown, checkpoint, freeze,
 * unfreeze and defining a user. Failures are printed and reported as false rather than thrown.
 * create and shutdown also log their outcome at CONFIG level.
 */
package com.lf.commons.db.derby;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseAdmin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * This class provides database administraton access to a
 * certain embedded Apache Derby database.
 *
 */
public class DerbyDatabaseAdmin implements DatabaseAdmin {

    /**
     * The database to access.
     */
    protected AbstractDatabase database = null;

    /**
     * Sets a database.
     * @param database the database instance
     */
    public void setDatabase(AbstractDatabase database) {
        this.database = database;
    }

    @Override
    public String getName() {
        // Reports the name of the embedded Derby connector class, not the name of this admin
        // class.
        return SequenceSql.class.getName();
    }

    @Override
    public boolean tryConnect() {
        try {
            // The connection exists only to prove the database can be opened, so it is closed at
            // once. Any SQLException, such as a database that has not been created yet, yields
            // false. DerbyDatabaseCreator depends on that false before it creates.
            DBUtils.closeConnection(DBUtils.connect3(database.getUrl(), SequenceSql.DRIVER_CLASS, null, database));
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public boolean create() {
        try {
            StringBuilder buffer = new StringBuilder(0);
            buffer.append(database.getUrl());
            Properties props = database.getProperties();
            // The create attribute is appended only when PARAM_DB_CREATE is present. For example,
            // with URL "jdbc:derby:db;user=u", PARAM_DB_CREATE "true", encryption "true",
            // algorithm A and key K, the result is
            // "jdbc:derby:db;user=u;create=true;dataEncryption=true;encryptionAlgorithm=A;encryptionKey=K".
            if (props.containsKey("PARAM_DB_CREATE")) buffer.append(";create=" + props.getProperty("PARAM_DB_CREATE"));
            // Encryption is requested only when the property is exactly "true". The algorithm and
            // key are appended only inside this branch, so they are ignored without it.
            if (props.containsKey("PARAM_DB_ENCRYPTION") && props.getProperty("PARAM_DB_ENCRYPTION", "false").equals("true")) {
                buffer.append(";dataEncryption=true");
                if (props.containsKey("PARAM_DB_ENCRYPTION_ALGO")) {
                    buffer.append(";encryptionAlgorithm=" + props.getProperty("PARAM_DB_ENCRYPTION_ALGO"));
                }
                if (props.containsKey("PARAM_DB_ENCRYPTION_KEY")) {
                    buffer.append(";encryptionKey=" + props.getProperty("PARAM_DB_ENCRYPTION_KEY"));
                }
            }
            // Any failure here is only printed. Whether creation worked is decided by the
            // tryConnect probe that follows.
            DBUtils.closeConnection(DBUtils.connect3(buffer.toString(), SequenceSql.DRIVER_CLASS, null, database));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The probe reconnects on the plain URL without the creation attributes, so true means the
        // database now exists and accepts the configured login.
        boolean ok = tryConnect();
        String msg = "Starting embedded Apache Derby... " + (ok?"successful":"failed");
        Localizer.log(Level.CONFIG, msg);
        return ok;
    }

    @Override
    public boolean shutdown() {
        boolean ok = false;
        try {
            Connection conn = null;
            StringBuilder buffer = new StringBuilder(0);
            buffer.append(database.getUrl());
            // Derby's shutdown attribute closes this single database rather than opening a
            // connection.
            buffer.append(";shutdown=true");
            try {
                conn = DBUtils.connect3(buffer.toString(), SequenceSql.DRIVER_CLASS, null, database);
            } catch (SQLException e) {
                // Derby reports a successful shutdown of a single database by throwing SQLState
                // 08006. That state is swallowed and counts as success. Any other SQLException is
                // rethrown to the outer catch, which leaves ok false.
                if (!e.getSQLState().equals("08006"))
                    throw e;
            }
            ok = true;
            DBUtils.closeConnection(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String msg = "Shutting down embedded Apache Derby... " + (ok?"successful":"failed");
        Localizer.log(Level.CONFIG, msg);
        return ok;
    }

    @Override
    public boolean checkpoint() {
        try {
            Connection conn = DBUtils.connect3(database.getUrl(), SequenceSql.DRIVER_CLASS, null, database);
            // Derby's SYSCS_CHECKPOINT_DATABASE procedure writes cached data to disk.
            DBUtils.executeCallable(conn, "call SYSCS_UTIL.SYSCS_CHECKPOINT_DATABASE()");
            DBUtils.closeConnection(conn);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean freeze() {
        try {
            Connection conn = DBUtils.connect3(database.getUrl(), SequenceSql.DRIVER_CLASS, null, database);
            // Derby's SYSCS_FREEZE_DATABASE blocks writes so the files can be copied. Writes stay
            // blocked until unfreeze runs SYSCS_UNFREEZE_DATABASE.
            DBUtils.executeCallable(conn, "call SYSCS_UTIL.SYSCS_FREEZE_DATABASE()");
            DBUtils.closeConnection(conn);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean unfreeze() {
        try {
            Connection conn = DBUtils.connect3(database.getUrl(), SequenceSql.DRIVER_CLASS, null, database);
            DBUtils.executeCallable(conn, "call SYSCS_UTIL.SYSCS_UNFREEZE_DATABASE()");
            DBUtils.closeConnection(conn);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean createUser(String user, String password) {
        try {
            Connection conn = DBUtils.connect3(database.getUrl(), SequenceSql.DRIVER_CLASS, null, database);
            // Derby's built-in authentication keeps each user's password in the database property
            // "derby.user.<name>". Setting it both creates a user and changes an existing user's
            // password.
            DBUtils.setDatabaseProperty(conn, "derby.user."+user, password);
            DBUtils.closeConnection(conn);
            // check if we can update database object
            Properties props = database.getProperties();
            String defUser = props.getProperty("PARAM_DB_USER");
            // When the changed user is the configured login, the stored password is updated too.
            // Otherwise later URLs built from PARAM_DB_USER_PWD would carry the old password and
            // fail to authenticate.
            if (defUser!=null && defUser.equals(user)) {
                props.setProperty("PARAM_DB_USER_PWD", password);
                if (database!=null)
                    database.getProperties().setProperty("PARAM_DB_USER_PWD", password);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
