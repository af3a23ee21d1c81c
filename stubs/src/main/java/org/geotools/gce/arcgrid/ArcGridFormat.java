// Stand-in for GeoTools' org.geotools.gce.arcgrid.ArcGridFormat, written from this project's calls, not from GeoTools' source.
package org.geotools.gce.arcgrid;

/** ESRI and GRASS ASCII grids, recognised by their header; named "ArcGrid". */
public final class ArcGridFormat extends org.geotools.coverage.grid.io.AbstractGridFormat {
  /** Writer parameter: true writes a GRASS ASCII grid instead of an ESRI one. */
  public static final org.geotools.parameter.DefaultParameterDescriptor<Boolean> GRASS =
      new org.geotools.parameter.DefaultParameterDescriptor<>("GRASS", Boolean.class, Boolean.FALSE);
  public ArcGridFormat() { super("ArcGrid"); }
  public boolean accepts(Object source) { return source instanceof java.io.File && ArcGridReader.isAsciiGrid((java.io.File) source); }
  public org.geotools.coverage.grid.io.AbstractGridCoverage2DReader getReader(Object source) {
    try { return new ArcGridReader(source); }
    catch (org.geotools.data.DataSourceException e) { throw new IllegalArgumentException(e.getMessage(), e); }
  }
}
