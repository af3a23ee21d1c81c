/*
 * Connects to a PostGIS database through the GeoTools PostgisNGDataStoreFactory and exposes its
 * feature types as layers. Every constructor funnels into setupPostgisMapDataSource, which fills
 * defaults, rejects missing required values, stores the settings and then creates the DataStore in
 * init. Two sources are equal when type, host, port, database and schema match, ignoring case.
 * toXml writes the settings so the manager can rebuild the source later.
 */
package com.selredex.gisde.data;

import com.selredex.gisde.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.geotools.data.DataStore;
import org.geotools.data.postgis.PostgisNGDataStoreFactory;
import org.geotools.jdbc.JDBCDataStoreFactory;

public class PostgisMapDataSource extends MapDataSource {

    private String dbType = "postgis";
    private String hostIp = null;
    private int port = 5432;
    private String dbName = null;
    private String schema = "public";
    private String user = null;
    private String password = null;

    /**
     * Connection parameters as last passed to the factory; null until init runs.
     */
    private HashMap<String, String> params = null;
    private DataStore dataStore = null;

    public PostgisMapDataSource(String dbType, String host,
            int port, String dbname,
            String schema, String user,
            String passwd
            ) throws Exception {

        setupPostgisMapDataSource(dbType, host, port, dbname, schema, user, passwd);
    }

    public PostgisMapDataSource(String host,
            int port, String dbname,
            String user, String passwd
            ) throws Exception {

        setupPostgisMapDataSource("postgis", host, port, dbname, "public", user, passwd);
    }

    /**
     * The map needs at least five entries, but keys are read by name: a missing or non-numeric
     * port throws NumberFormatException, a missing dbtype or schema falls back to its default, and
     * a missing host, database, user or passwd fails in setup.
     */
    public PostgisMapDataSource(HashMap<String, String> params) throws Exception {
        if(params == null || params.size() < 5)
            throw new Exception("Incorrect params map!");

        String paramDbtype = params.get("dbtype");
        String paramHost = params.get("host");
        int paramPort = Integer.parseInt(params.get("port"));
        String paramDatabase = params.get("database");
        String paramSchema = params.get("schema");
        String paramUser = params.get("user");
        String paramPasswd = params.get("passwd");

        setupPostgisMapDataSource(paramDbtype, paramHost, paramPort, paramDatabase, paramSchema, paramUser, paramPasswd);
    }

    @Override
    protected void finalize() {
        if(dataStore != null)
            dataStore.dispose();
    }

    /**
     * A blank dbType becomes postgis, a blank schema becomes public, and a port of zero or less
     * becomes 5432. A blank host, database name, user or password throws before any field changes.
     * The fields are stored before init, so a failing store creation leaves them set.
     */
    public final void setupPostgisMapDataSource(String dbType, String host,
            int port, String dbname,
            String schema, String user,
            String passwd
            ) throws Exception {

        if(dbType == null || dbType.trim().length() <= 0)
            dbType = "postgis";

        if(host == null || host.trim().length() <= 0)
            throw new Exception("IP adress of the host is not set!");

        if(port <= 0)
            port = 5432;

        if(dbname == null || dbname.trim().length() <= 0)
            throw new Exception("Database name is not set!");

        if(schema == null || schema.trim().length() <= 0)
            schema = "public";

        if(user == null || user.trim().length() <= 0)
            throw new Exception("User name is not set!");

        if(passwd == null || passwd.trim().length() <= 0)
            throw new Exception("Password is not set!");

        this.dbType = dbType;
        this.hostIp = host;
        this.port = port;
        this.dbName = dbname;
        this.schema = schema;
        this.user = user;
        this.password = passwd;

        this.type = MapDataSource.DS_POSTGIS;

        init();
    }

    private void init() throws Exception {
        params = new HashMap();
        params.put(JDBCDataStoreFactory.DBTYPE.key, this.dbType);
        params.put(JDBCDataStoreFactory.DATABASE.key, this.dbName);
        params.put(JDBCDataStoreFactory.PORT.key, "" + this.port);
        params.put(JDBCDataStoreFactory.HOST.key, this.hostIp);
        params.put(JDBCDataStoreFactory.SCHEMA.key, this.schema);
        params.put(JDBCDataStoreFactory.USER.key, this.user);
        params.put(JDBCDataStoreFactory.PASSWD.key, this.password);
        // Asks the factory to check connections before they are used.
        params.put(JDBCDataStoreFactory.VALIDATECONN.key, "true");

        PostgisNGDataStoreFactory dsFactory = new PostgisNGDataStoreFactory();
        // Failure to build the store propagates out of the constructor, so no source object is
        // obtained.
        dataStore = dsFactory.createDataStore(params);
    }

    public String getDbType() {
        return dbType;
    }

    public String getHostIp() {
        return hostIp;
    }

    public int getPort() {
        return port;
    }

    public String getDbName() {
        return dbName;
    }

    public String getSchema() {
        return schema;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the live map held by this object, not a copy.
     */
    public HashMap<String, String> getParams() {
        return this.params;
    }

    @Override
    public Object getDataSource() {
        return this.dataStore;
    }

    @Override
    public ArrayList<String> getDataSourceLayerIds() {
        // Each feature type name in the database becomes a layer id. If listing fails, the error
        // is printed and an empty list is returned, so the manager records no layers for this
        // source.
        ArrayList<String> vec = new ArrayList();

        try {
            String[] typeNames = dataStore.getTypeNames();
            vec.addAll(Arrays.asList(typeNames));
        } catch(Exception ex) {
            System.err.println("PostgisMapDataSource.getAvailableLayers - "+ex.toString());
        }

        return vec;
    }

    /**
     * Listing the type names needs the database, so a connection failure surfaces here as an
     * exception.
     */
    public void testDataSourceAvailability() throws Exception {
        if(dataStore == null)
            throw new Exception("Postgis data store is not available!");

        dataStore.getTypeNames();
    }

    /**
     * User and password are not compared, so the same database reached with other credentials
     * counts as a duplicate in the manager.
     */
    @Override
    public boolean equals(MapDataSource ds) {
        if(ds == null)
            return false;

        if(ds instanceof PostgisMapDataSource) {
            PostgisMapDataSource ds1 = (PostgisMapDataSource)ds;

            if(!dbType.equalsIgnoreCase( ds1.getDbType() ))
                return false;
            if(!hostIp.equalsIgnoreCase( ds1.getHostIp() ))
                return false;
            if(port != ds1.getPort())
                return false;
            if(!dbName.equalsIgnoreCase( ds1.getDbName() ))
                return false;
            if(!schema.equalsIgnoreCase( ds1.getSchema() ))
                return false;
        }
        else
            return false;

        return true;
    }

    @Override
    public String toString() {
        // Example: host localhost, port 5432 and database gis give "Postgis DB [Vector Map Layers]
        // - localhost:5432, gis".
        String str = "Postgis DB [Vector Map Layers]";

        str += " - "+hostIp+":"+port;
        str += ", "+dbName;

        return str;
    }

    /**
     * Element names must match those parseXmlFile reads. The text values are escaped; setup
     * leaves none of them blank.
     */
    @Override
    public String toXml() {
        String xml = "<DS>";
        // TYPE and PORT are numbers and need no escaping; the password is written as escaped plain
        // text like the other values.
        xml += "<TYPE>"+type+"</TYPE>";
        xml += "<DBTYPE>"+Utils.getXmlFormattedText(dbType)+"</DBTYPE>";
        xml += "<HOSTIP>"+Utils.getXmlFormattedText(hostIp)+"</HOSTIP>";
        xml += "<PORT>"+port+"</PORT>";
        xml += "<DBNAME>"+Utils.getXmlFormattedText(dbName)+"</DBNAME>";
        xml += "<SCHEMA>"+Utils.getXmlFormattedText(schema)+"</SCHEMA>";
        xml += "<USER>"+Utils.getXmlFormattedText(user)+"</USER>";
        xml += "<PASSWD>"+Utils.getXmlFormattedText(password)+"</PASSWD>";

        xml += "</DS>";
        return xml;
    }
}
