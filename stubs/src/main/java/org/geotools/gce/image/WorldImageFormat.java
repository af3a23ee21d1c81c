// Stand-in for GeoTools' org.geotools.gce.image.WorldImageFormat, written from this project's calls, not from GeoTools' source.
package org.geotools.gce.image;

/** Images (png, jpg, jpeg, gif, tif, tiff, bmp) with a world file beside them; named "WorldImage". */
public final class WorldImageFormat extends org.geotools.coverage.grid.io.AbstractGridFormat {
  public WorldImageFormat() { super("WorldImage"); }
  public boolean accepts(Object source) {
    return source instanceof java.io.File && ((java.io.File) source).getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|tiff?|bmp)")
        && WorldImageReader.findWorldFile((java.io.File) source) != null;
  }
  public org.geotools.coverage.grid.io.AbstractGridCoverage2DReader getReader(Object source) {
    try { return new WorldImageReader(source); }
    catch (org.geotools.data.DataSourceException e) { throw new IllegalArgumentException(e.getMessage(), e); }
  }
}
