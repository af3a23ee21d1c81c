// Stand-in for GeoTools' org.geotools.coverage.grid.io.GridFormatFinder, written from this project's calls, not from GeoTools' source.
package org.geotools.coverage.grid.io;

public final class GridFormatFinder {
  /** The first format accepting the source: GeoTIFF, then world image, then ASCII grid; throws IllegalArgumentException if none does. */
  public static AbstractGridFormat findFormat(Object o) {
    AbstractGridFormat[] formats = {new org.geotools.gce.geotiff.GeoTiffFormat(),
        new org.geotools.gce.image.WorldImageFormat(), new org.geotools.gce.arcgrid.ArcGridFormat()};
    for (AbstractGridFormat f : formats)
      if (f.accepts(o))
        return f;
    throw new IllegalArgumentException("No raster format can read " + o);
  }
}
