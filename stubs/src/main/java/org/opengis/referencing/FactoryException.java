// Stand-in for GeoTools' org.opengis.referencing.FactoryException, written from this project's calls, not from GeoTools' source.
package org.opengis.referencing;

public class FactoryException extends Exception {
  public FactoryException(String message) { super(message); }
}
