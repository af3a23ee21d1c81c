// Stand-in for GeoTools' org.geotools.gce.geotiff.GeoTiffFormat, written from this project's calls, not from GeoTools' source.
package org.geotools.gce.geotiff;

/** TIFF files with GeoTIFF tags; named "GeoTIFF". */
public final class GeoTiffFormat extends org.geotools.coverage.grid.io.AbstractGridFormat {
  public GeoTiffFormat() { super("GeoTIFF"); }
  public boolean accepts(Object source) { return source instanceof java.io.File && GeoTiffReader.hasGeoTags((java.io.File) source); }
  public org.geotools.coverage.grid.io.AbstractGridCoverage2DReader getReader(Object source) {
    try { return new GeoTiffReader(source); }
    catch (org.geotools.data.DataSourceException e) { throw new IllegalArgumentException(e.getMessage(), e); }
  }
}
