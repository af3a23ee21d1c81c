// Stand-in for GeoTools' org.geotools.jdbc.JDBCDataStoreFactory, written from this project's calls, not from GeoTools' source.
package org.geotools.jdbc;

public abstract class JDBCDataStoreFactory {
  public static final org.geotools.data.DataAccessFactory.Param DBTYPE = new org.geotools.data.DataAccessFactory.Param("dbtype");
  public static final org.geotools.data.DataAccessFactory.Param HOST = new org.geotools.data.DataAccessFactory.Param("host");
  public static final org.geotools.data.DataAccessFactory.Param PORT = new org.geotools.data.DataAccessFactory.Param("port");
  public static final org.geotools.data.DataAccessFactory.Param DATABASE = new org.geotools.data.DataAccessFactory.Param("database");
  public static final org.geotools.data.DataAccessFactory.Param SCHEMA = new org.geotools.data.DataAccessFactory.Param("schema");
  public static final org.geotools.data.DataAccessFactory.Param USER = new org.geotools.data.DataAccessFactory.Param("user");
  public static final org.geotools.data.DataAccessFactory.Param PASSWD = new org.geotools.data.DataAccessFactory.Param("passwd");
  public static final org.geotools.data.DataAccessFactory.Param VALIDATECONN = new org.geotools.data.DataAccessFactory.Param("validate connections");
  /** A store over jdbc:postgresql://host:port/database (port 5432 and schema "public" by default); it connects on first use. */
  public final JDBCDataStore createDataStore(java.util.Map params) throws java.io.IOException {
    Object port = params.get(PORT.key), schema = params.get(SCHEMA.key), user = params.get(USER.key), passwd = params.get(PASSWD.key);
    // The URL is always PostgreSQL, and dbtype and validate connections are ignored; GeoTools'
    // factory leaves the dialect to its subclass and pools connections.
    String url = "jdbc:postgresql://" + params.get(HOST.key) + ":" + (port == null ? "5432" : port) + "/" + params.get(DATABASE.key);
    return new JDBCDataStore(url, user == null ? null : user.toString(), passwd == null ? null : passwd.toString(), schema == null ? "public" : schema.toString());
  }
}
