package com.selredex.gisde.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.sql.DataSource;

import org.postgresql.ds.PGPoolingDataSource;

public class DbUtils {

    /**
     * Get connection to PostgreSQL DB
     * @param ip DB server
     * @param port DB server port
     * @param dbname DB name
     * @param user user name
     * @param passwd user password
     * @return DB data source
     */
    public static DataSource getConnectionToPostgresDB(String ip, int port, String dbname, String user, String passwd) {
        // Only configures the pool; the server is first contacted when a connection is requested
        // from the returned source.
        PGPoolingDataSource pgds = new PGPoolingDataSource();
        pgds.setServerName(ip);
        pgds.setDatabaseName(dbname);
        pgds.setPortNumber(port);
        pgds.setUser(user);
        pgds.setPassword(passwd);
        return pgds;
    }

    /**
     * Close connection to DB
     */
    public static void closeConnection(Connection dbcon) {
        // A null connection is ignored, and a failure while closing is printed rather than thrown.
        try {
            if(dbcon!=null)
                dbcon.close();
        } catch (Exception ex) {
            System.err.println("DbUtils.closeConnection - " + ex.toString());
        }
    }

    /**
     * Execute batch of queries
     * @param con DB connection
     * @param queries SQL-queries
     * @throws java.sql.SQLException
     */
    public static void executeBatch(Connection con, ArrayList<String> queries) throws SQLException {
        if (con == null)
            throw new SQLException("Connection is not initialized!");
        String errorString = null;
        try {
            boolean autoCommit = con.getAutoCommit();
            // Auto-commit is switched off so every query in the batch is committed or rolled back
            // as one unit.
            con.setAutoCommit(false);

            Statement statement = con.createStatement();
            statement.clearBatch();

            for (String query : queries) {
                statement.addBatch(query);
            }

            statement.executeBatch();
            con.commit();
            con.setAutoCommit(autoCommit);
        } catch (Exception ex) {
            errorString = ex.toString();
            System.err.println("DbUtils.executeBatch - " + errorString);
            con.rollback();
        } finally {
            // The connection is closed on success and on failure alike, also when the rollback
            // fails, so callers must not use it after this call.
            con.close();
        }
        if (errorString != null) {
            // Only the message text of the caught exception reaches the caller.
            throw new SQLException(errorString);
        }
    }

    /**
     * Get new sequence value
     * @param con DB connection
     * @param seqName sequence name
     * @return new sequence value
     * @throws java.sql.SQLException
     */
    public static int getNewSeqValue(Connection con, String seqName) throws SQLException {
        if (con == null)
            return -1;
        // Casting to regclass lets the sequence name be bound as a parameter instead of joined
        // into the SQL.
        String query = "select nextval(cast(? as regclass));";
        PreparedStatement st = con.prepareStatement(query);
        try {
            st.setString(1, seqName);
            ResultSet rs = st.executeQuery();
            // -1 is returned for a null connection and when no row comes back.
            int value = -1;
            if (rs.next()) {
                value = rs.getInt(1);
            }
            rs.close();
            return value;
        } finally {
            // Closing the statement also closes its result set, also when the query or the read
            // fails.
            st.close();
        }
    }

    /**
     * Get formatted text for DB
     * @return formatted text for DB
     */
    public static String getDbFormattedText(String text) {
        // Quote characters are removed, not escaped; blank input, or input that is blank once
        // quotes are gone, yields null.
        if (text != null && text.trim().length() > 0) {
            text = text.replaceAll("'", "");
            text = text.replaceAll("\"", "");
            if (text.trim().length() <= 0)
                return null;
            return text;
        }
        return null;
    }
}
