// Stand-in for GeoTools' org.geotools.coverage.grid.GridCoverage2D, written from this project's calls, not from GeoTools' source.
package org.geotools.coverage.grid;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.HashMap;
import java.util.Map;
import org.geotools.coverage.GridSampleDimension;
import org.opengis.coverage.PointOutsideCoverageException;

/** An image whose pixels are the grid cells, placed in the world by a GridGeometry2D. Properties hold "GC_NODATA" (a Double) when known. */
public class GridCoverage2D {
  private final String name;
  private final RenderedImage image;
  private final Raster raster;
  private final GridGeometry2D gridGeometry;
  private final GridSampleDimension[] bands;
  private final Map properties;

  /** bands may be null: they are then derived from the image's colour model. */
  public GridCoverage2D(CharSequence name, RenderedImage image, GridGeometry2D gridGeometry, GridSampleDimension[] bands, Map properties) {
    this.name = name.toString(); this.image = image; this.gridGeometry = gridGeometry;
    this.raster = image instanceof BufferedImage ? ((BufferedImage) image).getRaster() : image.getData();
    this.bands = bands != null ? bands : GridSampleDimension.fromImage(image);
    this.properties = properties != null ? new HashMap(properties) : new HashMap();
  }

  public String getName() { return name; }
  public RenderedImage getRenderedImage() { return image; }
  public GridGeometry2D getGridGeometry() { return gridGeometry; }
  public org.geotools.geometry.Envelope2D getEnvelope2D() { return gridGeometry.getEnvelope2D(); }
  public org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem() { return gridGeometry.getCoordinateReferenceSystem(); }
  public int getNumSampleDimensions() { return bands.length; }
  public GridSampleDimension getSampleDimension(int index) { return bands[index]; }
  public Map getProperties() { return properties; }
  public Object getProperty(String name) { return properties.get(name); }
  /** Samples are already geophysical values (no packed/scaled bands here). */
  public GridCoverage2D view(ViewType type) { return this; }

  /** All band values of the cell (column x, row y). */
  public double[] evaluate(GridCoordinates2D coord, double[] dest) {
    if (!gridGeometry.getGridRange2D().contains(coord))
      throw new PointOutsideCoverageException("Cell " + coord.x + "," + coord.y + " is outside the coverage " + name);
    return raster.getPixel(coord.x, coord.y, dest);
  }

  public boolean dispose(boolean force) { return true; }
}
