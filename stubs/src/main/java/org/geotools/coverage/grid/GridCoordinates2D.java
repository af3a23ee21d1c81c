// Stand-in for GeoTools' org.geotools.coverage.grid.GridCoordinates2D, written from this project's calls, not from GeoTools' source.
package org.geotools.coverage.grid;

/** A cell of a 2D grid: x = column, y = row (row 0 at the top). */
public class GridCoordinates2D extends java.awt.Point implements org.opengis.coverage.grid.GridCoordinates {
  public GridCoordinates2D(int x, int y) { super(x, y); }
  public GridCoordinates2D(java.awt.Point point) { super(point); }
  public int getCoordinateValue(int dimension) { return dimension == 0 ? x : y; }
}
