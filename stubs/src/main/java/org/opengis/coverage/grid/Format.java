// Stand-in for GeoTools' org.opengis.coverage.grid.Format, written from this project's calls, not from GeoTools' source.
package org.opengis.coverage.grid;

public interface Format {
  String getName();
}
