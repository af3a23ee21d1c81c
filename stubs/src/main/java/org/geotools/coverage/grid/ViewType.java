// Stand-in for GeoTools' org.geotools.coverage.grid.ViewType, written from this project's calls, not from GeoTools' source.
package org.geotools.coverage.grid;

public enum ViewType {
  GEOPHYSICS
}
