// Stand-in for GeoTools' org.geotools.gce.image.WorldImageReader, written from this project's calls, not from GeoTools' source.
package org.geotools.gce.image;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.imageio.ImageIO;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridEnvelope2D;
import org.geotools.coverage.grid.GridGeometry2D;

/**
 * Reads a PNG, JPEG, GIF, TIFF or BMP image placed by its world file (.pgw, .jgw, .gfw, .tfw, ..., .pngw, .wld:
 * A, D, B, E, C, F of the upper-left cell centre) and the CRS of the .prj beside it. Without a world file
 * the cells are unit squares from (0, 0) to (width, height).
 */
public final class WorldImageReader extends org.geotools.coverage.grid.io.AbstractGridCoverage2DReader {
  public WorldImageReader(Object input) throws org.geotools.data.DataSourceException { super(input); }

  public org.opengis.coverage.grid.Format getFormat() { return new WorldImageFormat(); }

  /** The world file of an image: first and last letter of its extension + "w", the extension + "w", or .wld; null if none. */
  static File findWorldFile(File image) {
    String name = image.getName();
    int dot = name.lastIndexOf('.');
    if (dot < 0 || dot == name.length() - 1)
      return null;
    String ext = name.substring(dot + 1);
    for (String w : new String[] {"" + ext.charAt(0) + ext.charAt(ext.length() - 1) + "w", ext + "w", "wld"}) {
      File f = sibling(image, w);
      if (f != null)
        return f;
    }
    return null;
  }

  /** The cell-corner grid-to-world transform from a world file. */
  static AffineTransform readWorldFile(File worldFile) throws IOException {
    List<Double> v = new ArrayList<>();
    for (String line : Files.readAllLines(worldFile.toPath(), StandardCharsets.ISO_8859_1))
      if (!line.trim().isEmpty())
        v.add(Double.valueOf(line.trim()));
    if (v.size() < 6)
      throw new IOException("World file " + worldFile + " has fewer than 6 values");
    AffineTransform t = new AffineTransform(v.get(0), v.get(1), v.get(2), v.get(3), v.get(4), v.get(5));
    t.translate(-0.5, -0.5);
    return t;
  }

  protected GridCoverage2D createCoverage() throws IOException {
    BufferedImage image = ImageIO.read(source);
    if (image == null)
      throw new IOException("No image reader for " + source);
    File wf = findWorldFile(source);
    AffineTransform t = wf != null ? readWorldFile(wf) : new AffineTransform(1, 0, 0, -1, 0, image.getHeight());
    GridGeometry2D gg = new GridGeometry2D(new GridEnvelope2D(0, 0, image.getWidth(), image.getHeight()), t, readPrj(source));
    return new GridCoverage2D(source.getName().replaceFirst("\\.[^.]*$", ""), image, gg, null, new HashMap());
  }
}
