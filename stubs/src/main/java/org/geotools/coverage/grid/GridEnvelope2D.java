// Stand-in for GeoTools' org.geotools.coverage.grid.GridEnvelope2D, written from this project's calls, not from GeoTools' source.
package org.geotools.coverage.grid;

/** A range of grid cells; getHigh is inclusive (x + width - 1). */
public class GridEnvelope2D extends java.awt.Rectangle implements org.opengis.coverage.grid.GridEnvelope {
  public GridEnvelope2D(int x, int y, int width, int height) { super(x, y, width, height); }
  public int getLow(int dimension) { return dimension == 0 ? x : y; }
  public int getHigh(int dimension) { return dimension == 0 ? x + width - 1 : y + height - 1; }
}
