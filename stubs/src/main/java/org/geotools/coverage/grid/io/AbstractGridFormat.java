// Stand-in for GeoTools' org.geotools.coverage.grid.io.AbstractGridFormat, written from this project's calls, not from GeoTools' source.
package org.geotools.coverage.grid.io;

/** A raster file format: its name, a test whether it can read a source, and its reader. */
public abstract class AbstractGridFormat implements org.opengis.coverage.grid.Format {
  private final String name;
  protected AbstractGridFormat(String name) { this.name = name; }
  public String getName() { return name; }
  public abstract boolean accepts(Object source);
  /** Throws IllegalArgumentException when the source cannot be read. */
  public abstract AbstractGridCoverage2DReader getReader(Object source);
  /** The CRS given to rasters without CRS information: WGS 84. */
  public static org.opengis.referencing.crs.CoordinateReferenceSystem getDefaultCRS() { return org.geotools.referencing.crs.DefaultGeographicCRS.WGS84; }
}
