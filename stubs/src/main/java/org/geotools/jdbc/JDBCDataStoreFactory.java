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
  public final JDBCDataStore createDataStore(java.util.Map params) throws java.io.IOException { throw new UnsupportedOperationException(); }
}
