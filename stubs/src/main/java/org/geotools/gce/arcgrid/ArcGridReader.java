// Stand-in for GeoTools' org.geotools.gce.arcgrid.ArcGridReader, written from this project's calls, not from GeoTools' source.
package org.geotools.gce.arcgrid;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridEnvelope2D;
import org.geotools.coverage.grid.GridGeometry2D;

/**
 * Reads ESRI ASCII grids (ncols, nrows, xllcorner|xllcenter, yllcorner|yllcenter, cellsize|dx+dy, NODATA_value)
 * and GRASS ASCII grids (north:, south:, east:, west:, rows:, cols:, null:, '*' cells) into a one-band float
 * coverage; no-data cells keep the no-data value, which is the GC_NODATA property. The CRS comes from a .prj beside the file.
 */
public final class ArcGridReader extends org.geotools.coverage.grid.io.AbstractGridCoverage2DReader {
  public ArcGridReader(Object input) throws org.geotools.data.DataSourceException { super(input); }

  public org.opengis.coverage.grid.Format getFormat() { return new ArcGridFormat(); }

  /** Whether the file starts with an ESRI or GRASS ASCII grid header keyword. */
  static boolean isAsciiGrid(File f) {
    try (BufferedReader in = Files.newBufferedReader(f.toPath(), StandardCharsets.ISO_8859_1)) {
      char[] buf = new char[64];
      int n = in.read(buf);
      String first = n <= 0 ? "" : new String(buf, 0, n).trim().split("[:\\s]+", 2)[0].toLowerCase();
      return first.matches("ncols|nrows|xllcorner|xllcenter|yllcorner|yllcenter|cellsize|north|south|east|west|rows|cols|proj|zone");
    } catch (Exception e) {
      return false;
    }
  }

  protected GridCoverage2D createCoverage() throws IOException {
    Map<String, String> h = new HashMap<>();
    try (BufferedReader in = Files.newBufferedReader(source.toPath(), StandardCharsets.ISO_8859_1)) {
      String line;
      while ((line = in.readLine()) != null) {
        String t = line.trim();
        if (t.isEmpty())
          continue;
        if (!Character.isLetter(t.charAt(0)) || t.toLowerCase().startsWith("nan"))
          break;
        String[] kv = t.split("[:\\s]+", 2);
        h.put(kv[0].toLowerCase(), kv.length > 1 ? kv[1].trim() : "");
      }
      boolean grass = h.containsKey("north") || h.containsKey("rows");
      int ncols = Integer.parseInt(h.get(grass ? "cols" : "ncols")), nrows = Integer.parseInt(h.get(grass ? "rows" : "nrows"));
      double dx, dy, west, north;
      if (grass) {
        north = num(h, "north"); west = num(h, "west");
        dx = (num(h, "east") - west) / ncols; dy = (north - num(h, "south")) / nrows;
      } else {
        dx = h.containsKey("cellsize") ? num(h, "cellsize") : num(h, "dx");
        dy = h.containsKey("cellsize") ? dx : num(h, "dy");
        west = h.containsKey("xllcenter") ? num(h, "xllcenter") - dx / 2 : num(h, "xllcorner");
        north = (h.containsKey("yllcenter") ? num(h, "yllcenter") - dy / 2 : num(h, "yllcorner")) + nrows * dy;
      }
      String nd = h.get(grass ? "null" : "nodata_value");
      Double noData = nd != null ? Double.valueOf(nd) : null;
      float star = noData != null ? noData.floatValue() : -9999f;

      ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false, false,
          Transparency.OPAQUE, DataBuffer.TYPE_FLOAT);
      WritableRaster raster = cm.createCompatibleWritableRaster(ncols, nrows);
      int i = 0, total = ncols * nrows;
      while (line != null && i < total) {
        for (String v : line.trim().split("\\s+")) {
          if (v.isEmpty() || i >= total)
            continue;
          float value;
          if (v.equals("*")) {
            value = star;
            if (noData == null)
              noData = (double) star;
          } else {
            value = Float.parseFloat(v);
          }
          raster.setSample(i % ncols, i / ncols, 0, value);
          i++;
        }
        line = in.readLine();
      }
      if (i < total)
        throw new IOException("Grid " + source + " holds " + i + " of " + total + " values");
      Map<String, Object> props = new HashMap<>();
      if (noData != null)
        props.put("GC_NODATA", noData);
      GridGeometry2D gg = new GridGeometry2D(new GridEnvelope2D(0, 0, ncols, nrows),
          new AffineTransform(dx, 0, 0, -dy, west, north), readPrj(source));
      String name = source.getName().replaceFirst("\\.[^.]*$", "");
      return new GridCoverage2D(name, new BufferedImage(cm, raster, false, null), gg, null, props);
    } catch (RuntimeException e) {
      throw new IOException("Bad ASCII grid " + source + ": " + e, e);
    }
  }

  private static double num(Map<String, String> h, String key) throws IOException {
    String v = h.get(key);
    if (v == null)
      throw new IOException("Missing header entry " + key);
    return Double.parseDouble(v);
  }
}
