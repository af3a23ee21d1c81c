package org.geotools.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

/**
 * The PostGIS test database that .ci/postgis-setup creates on this machine. Settings: system properties pg.host,
 * pg.port, pg.database, pg.user, pg.password, else the environment's PGHOST, PGPORT, PGDATABASE, PGUSER,
 * PGPASSWORD, else localhost, 5432, gisde_test, gisde, gisde. Without the database the tests fail.
 */
final class PostgisTestDb
{
    static final String HOST = setting("pg.host", "PGHOST", "localhost");
    static final String PORT = setting("pg.port", "PGPORT", "5432");
    static final String DATABASE = setting("pg.database", "PGDATABASE", "gisde_test");
    static final String USER = setting("pg.user", "PGUSER", "gisde");
    static final String PASSWORD = setting("pg.password", "PGPASSWORD", "gisde");

    private static String setting(String property, String env, String def)
    {
        String value = System.getProperty(property, System.getenv(env));
        return value == null || value.isEmpty() ? def : value;
    }

    /** The parameters PostgisMapDataSource gives the store factory. */
    static HashMap<String, String> params(String password)
    {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("dbtype", "postgis");
        p.put("host", HOST);
        p.put("port", PORT);
        p.put("database", DATABASE);
        p.put("schema", "public");
        p.put("user", USER);
        p.put("passwd", password);
        return p;
    }

    /** Runs the statements on a connection of its own. */
    static void sql(String... statements) throws Exception
    {
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + DATABASE, USER, PASSWORD);
            Statement st = con.createStatement())
        {
            for (String s : statements)
            {
                st.execute(s);
            }
        }
    }
}
