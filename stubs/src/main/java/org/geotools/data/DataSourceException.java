// Stand-in for GeoTools' org.geotools.data.DataSourceException, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

public class DataSourceException extends java.io.IOException {
  public DataSourceException(String message) { super(message); }
}
