// Stand-in for GeoTools' org.opengis.referencing.operation.TransformException, written from this project's calls, not from GeoTools' source.
package org.opengis.referencing.operation;

public class TransformException extends Exception {
  public TransformException(String message) { super(message); }
}
