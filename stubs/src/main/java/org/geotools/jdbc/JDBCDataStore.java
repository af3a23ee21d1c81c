// Stand-in for GeoTools' org.geotools.jdbc.JDBCDataStore, written from this project's calls, not from GeoTools' source.
package org.geotools.jdbc;

public class JDBCDataStore implements org.geotools.data.DataStore {
  public void dispose() { throw new UnsupportedOperationException(); }
  public String[] getTypeNames() throws java.io.IOException { throw new UnsupportedOperationException(); }
  public org.geotools.data.simple.SimpleFeatureSource getFeatureSource(String typeName) throws java.io.IOException { throw new UnsupportedOperationException(); }
}
