// Stand-in for GeoTools' org.geotools.gce.arcgrid.ArcGridWriter, written from this project's calls, not from GeoTools' source.
package org.geotools.gce.arcgrid;

import java.awt.geom.AffineTransform;
import java.awt.image.Raster;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridEnvelope2D;
import org.opengis.parameter.GeneralParameterValue;
import org.opengis.parameter.ParameterValue;

/**
 * Writes band 0 of a north-up coverage as an ESRI ASCII grid, or a GRASS ASCII grid when the
 * ArcGridFormat.GRASS parameter is true. GC_NODATA becomes NODATA_value / null:. The CRS's WKT goes to a .prj beside it.
 */
public final class ArcGridWriter {
  private final File destination;

  public ArcGridWriter(Object destination) {
    this.destination = destination instanceof File ? (File) destination : new File(destination.toString()); }

  public void write(GridCoverage2D coverage, GeneralParameterValue[] parameters) throws IOException {
    boolean grass = false;
    if (parameters != null)
      for (GeneralParameterValue p : parameters)
        if (p instanceof ParameterValue && ((ParameterValue) p).getDescriptor() == ArcGridFormat.GRASS)
          grass = Boolean.TRUE.equals(((ParameterValue) p).getValue());
    AffineTransform t = coverage.getGridGeometry().getGridToCRS2D();
    if (t.getShearX() != 0 || t.getShearY() != 0)
      throw new IOException("A rotated grid cannot be written as an ASCII grid");
    GridEnvelope2D range = coverage.getGridGeometry().getGridRange2D();
    int ncols = range.width, nrows = range.height;
    double dx = t.getScaleX(), dy = -t.getScaleY(), west = t.getTranslateX(), north = t.getTranslateY();
    Object noData = coverage.getProperty("GC_NODATA");
    Raster raster = coverage.getRenderedImage().getData();
    try (BufferedWriter out = Files.newBufferedWriter(destination.toPath(), StandardCharsets.ISO_8859_1)) {
      if (grass) {
        out.write("north: " + num(north) + "\nsouth: " + num(north - nrows * dy) + "\neast: " + num(west + ncols * dx)
            + "\nwest: " + num(west) + "\nrows: " + nrows + "\ncols: " + ncols + "\n");
        if (noData != null)
          out.write("null: " + format(((Number) noData).doubleValue()) + "\n");
      } else {
        out.write("ncols " + ncols + "\nnrows " + nrows + "\nxllcorner " + num(west) + "\nyllcorner " + num(north - nrows * dy) + "\n");
        out.write(num(dx).equals(num(dy)) ? "cellsize " + num(dx) + "\n" : "dx " + num(dx) + "\ndy " + num(dy) + "\n");
        if (noData != null)
          out.write("NODATA_value " + format(((Number) noData).doubleValue()) + "\n");
      }
      StringBuilder row = new StringBuilder();
      for (int y = 0; y < nrows; y++) {
        row.setLength(0);
        for (int x = 0; x < ncols; x++)
          row.append(x > 0 ? " " : "").append(format(raster.getSampleDouble(x + raster.getMinX(), y + raster.getMinY(), 0)));
        out.write(row.append('\n').toString());
      }
    }
    try {
      if (coverage.getCoordinateReferenceSystem() != null) {
        String name = destination.getName().replaceFirst("\\.[^.]*$", "");
        Files.write(new File(destination.getAbsoluteFile().getParentFile(), name + ".prj").toPath(),
            coverage.getCoordinateReferenceSystem().toWKT().getBytes(StandardCharsets.ISO_8859_1));
      }
    } catch (RuntimeException e) {
      System.err.println("ArcGridWriter - no .prj written: " + e);
    }
  }

  /** Header numbers to 13 significant digits, so values computed from typed ones (e.g. a cell size of 0.1 / 10) come out as typed. */
  private static String num(double v) {
    return new java.math.BigDecimal(v).round(new java.math.MathContext(13)).stripTrailingZeros().toPlainString();
  }

  /** Float precision; integral values without a trailing ".0". */
  private static String format(double v) {
    String s = Float.toString((float) v);
    return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
  }
}
