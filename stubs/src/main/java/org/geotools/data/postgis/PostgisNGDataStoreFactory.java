// Stand-in for GeoTools' org.geotools.data.postgis.PostgisNGDataStoreFactory, written from this project's calls, not from GeoTools' source.
package org.geotools.data.postgis;

public class PostgisNGDataStoreFactory extends org.geotools.jdbc.JDBCDataStoreFactory {
  public PostgisNGDataStoreFactory() {}
}
