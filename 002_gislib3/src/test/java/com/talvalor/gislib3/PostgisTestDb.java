package com.talvalor.gislib3;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.geotools.data.DataStore;
import org.geotools.data.postgis.PostgisNGDataStoreFactory;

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

    static Connection connect() throws Exception
    {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + DATABASE, USER, PASSWORD);
    }

    /** A PostGIS store made as the desktop makes it. */
    static DataStore store() throws Exception
    {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("dbtype", "postgis");
        p.put("host", HOST);
        p.put("port", PORT);
        p.put("database", DATABASE);
        p.put("schema", "public");
        p.put("user", USER);
        p.put("passwd", PASSWORD);
        return new PostgisNGDataStoreFactory().createDataStore(p);
    }

    static void sql(String... statements) throws Exception
    {
        try (Connection con = connect(); Statement st = con.createStatement())
        {
            for (String s : statements)
            {
                st.execute(s);
            }
        }
    }

    /** The rows of the query, each as its columns joined by spaces. */
    static List<String> rows(String query) throws Exception
    {
        List<String> out = new ArrayList<String>();
        try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query))
        {
            while (rs.next())
            {
                String row = "";
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                {
                    row += (i > 1 ? " " : "") + rs.getString(i);
                }
                out.add(row);
            }
        }
        return out;
    }
}
