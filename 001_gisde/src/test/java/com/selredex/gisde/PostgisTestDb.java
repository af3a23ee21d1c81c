package com.selredex.gisde;

import com.selredex.gisde.data.PostgisMapDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The PostGIS test database that .ci/postgis-setup creates on this machine. Settings: system properties pg.host,
 * pg.port, pg.database, pg.user, pg.password, else the environment's PGHOST, PGPORT, PGDATABASE, PGUSER,
 * PGPASSWORD, else localhost, 5432, gisde_test, gisde, gisde. Without the database the tests fail.
 */
final class PostgisTestDb
{
    static final String HOST = setting("pg.host", "PGHOST", "localhost");
    static final int PORT = Integer.parseInt(setting("pg.port", "PGPORT", "5432"));
    static final String DATABASE = setting("pg.database", "PGDATABASE", "gisde_test");
    static final String USER = setting("pg.user", "PGUSER", "gisde");
    static final String PASSWORD = setting("pg.password", "PGPASSWORD", "gisde");

    private static String setting(String property, String env, String def)
    {
        String value = System.getProperty(property, System.getenv(env));
        return value == null || value.isEmpty() ? def : value;
    }

    /** A connection as the PostGIS pane defines it. */
    static PostgisMapDataSource source(String password) throws Exception
    {
        return new PostgisMapDataSource("postgis", HOST, PORT, DATABASE, "public", USER, password);
    }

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
