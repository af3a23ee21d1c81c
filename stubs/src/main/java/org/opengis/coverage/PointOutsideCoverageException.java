// Stand-in for GeoTools' org.opengis.coverage.PointOutsideCoverageException, written from this project's calls, not from GeoTools' source.
package org.opengis.coverage;

/** Thrown when a coverage is evaluated at a position outside its grid. */
public class PointOutsideCoverageException extends RuntimeException {
  public PointOutsideCoverageException(String message) { super(message); }
}
