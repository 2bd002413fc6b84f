package com.lf.commons.db.derby;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.util.StringUtils;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This class provides utilities for executing sequence related tasks.
 *
 */
@SqlStatements(value = {
        @QueryConfig(key = "NEXTVAL", text = "insert into %sequence% (DUMMY) values ('')")
})
public class DerbySequenceSupport {

    /**
     * Default constructor for Java beans and nobody else.
     * @throws InstantiationException if not at designtime.
     */
    public DerbySequenceSupport() throws InstantiationException {
        // Only bean tools may instantiate this. Everything else uses the static methods.
        if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * Opens and initializes a database connection.
     * @param dbname the name of the target database
     * @param user the database user account
     * @param pwd the database password
     * @param database the original database instance
     * @return an open connection or NULL if the driver is not available
     * @throws SQLException an error occurred.
     */
    private static Connection openConnection(String dbname, String user, String pwd, AbstractDatabase database)
            throws SQLException
    {
        // A missing driver yields a null connection, which nextValue turns into -1 through the
        // caught exception.
        Driver d = DBUtils.findDriver(SequenceSql.DRIVER_CLASS);
        if (d==null) return null;
        // The url comes from the arguments, not from the database's properties. The connection is
        // still registered under the database's masked url, so a null database throws here.
        String url = "jdbc:derby:" + dbname + ";user=" + user;
        if (pwd!=null) url += ";password=" + pwd;
        Connection conn = d.connect(url, new Properties());
        DatabaseDialect.registerSqlConnection(conn, database.maskPassword(database.getUrl()), database);
        return conn;
    }

    /**
     * Increments and returns the next value of the sequence.
     * @param database the original database instance
     * @param dbname the name of the target database
     * @param user the database user account
     * @param pwd the database password
     * @param scheme the target schema name
     * @param sequence the sequence name
     * @return the next value of a sequence or -1 if an error occurred
     */
    public static int nextValue(AbstractDatabase database, String dbname, String user, String pwd, String scheme, String sequence) {
        Connection conn = null;
        ResultSet rs = null;
        int nextval = -1;
        try {
            conn = openConnection(dbname, user, pwd, database);
            String sql = Localizer.getString(DerbySequenceSupport.class, "NEXTVAL", database);
            // Sequence is used as the full table name. No SEQ_ prefix is added here, unlike in
            // SequenceSql.
            if (scheme!=null && database!=null) sequence = scheme+database.getSchemaSeparator()+sequence;
            sql = StringUtils.replace(sql, new String[] { "(%sequence%)" }, new String[] { sequence });
            // Each call inserts one row. The generated identity key is the returned value.
            rs = DBUtils.executeWithKeys(conn, sql, true).getGeneratedKeys();
            rs.next();
            nextval = rs.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.closeResultSetAndStatement(rs);
            DBUtils.closeConnection(conn);
        }
        return nextval;
    }
}
