// Stand-in for GeoTools' org.geotools.filter.text.cql2.CQLException, written from this project's calls, not from GeoTools' source.
package org.geotools.filter.text.cql2;

public class CQLException extends Exception {
  public CQLException(String message) { super(message); }
}
