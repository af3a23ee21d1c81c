// Stand-in for GeoTools' org.geotools.gce.geotiff.GeoTiffReader, written from this project's calls, not from GeoTools' source.
package org.geotools.gce.geotiff;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFImageReadParam;
import javax.imageio.stream.ImageInputStream;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridEnvelope2D;
import org.geotools.coverage.grid.GridGeometry2D;
import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Reads a GeoTIFF through the JDK's TIFF reader: ModelTransformation, or ModelPixelScale + ModelTiePoint,
 * for the placement (RasterType PixelIsPoint shifts it by half a cell); the EPSG code of ProjectedCSType
 * or GeographicType for the CRS (4326 and WGS 84 UTM zones; else the .prj beside it, else WGS 84); GDAL_NODATA for GC_NODATA.
 * Without placement tags the cells are unit squares from (0, 0) to (width, height).
 */
public class GeoTiffReader extends org.geotools.coverage.grid.io.AbstractGridCoverage2DReader {
  private static final int MODEL_PIXEL_SCALE = 33550, MODEL_TIEPOINT = 33922, MODEL_TRANSFORMATION = 34264,
      GEO_KEY_DIRECTORY = 34735, GDAL_NODATA = 42113;

  public GeoTiffReader(Object input) throws org.geotools.data.DataSourceException { super(input); }

  public org.opengis.coverage.grid.Format getFormat() { return new GeoTiffFormat(); }

  /** Whether the file is a TIFF carrying GeoTIFF placement or key tags. */
  static boolean hasGeoTags(File f) {
    // Only files whose names end in .tif or .tiff are opened here, so a GeoTIFF under another name
    // is refused; GeoTools' format looks at the file's content instead.
    if (!f.getName().toLowerCase().matches(".*\\.tiff?"))
      return false;
    ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
    try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
      reader.setInput(in);
      TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
      return dir.containsTIFFField(MODEL_TIEPOINT) || dir.containsTIFFField(MODEL_TRANSFORMATION) || dir.containsTIFFField(GEO_KEY_DIRECTORY);
    } catch (Exception e) {
      return false;
    } finally {
      reader.dispose();
    }
  }

  /** There is no EPSG database: 4326 and the WGS 84 UTM zones (326zz north, 327zz south) are known, other codes give null. */
  private static CoordinateReferenceSystem epsg(int code) throws org.opengis.referencing.FactoryException {
    int zone = code % 100;
    if (code == 4326)
      return org.geotools.referencing.crs.DefaultGeographicCRS.WGS84;
    if ((code / 100 == 326 || code / 100 == 327) && zone >= 1 && zone <= 60)
      return CRS.parseWKT("PROJCS[\"WGS 84 / UTM zone " + zone + (code / 100 == 326 ? "N" : "S") + "\",GEOGCS[\"WGS 84\","
          + "DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],"
          + "UNIT[\"degree\",0.0174532925199433]],PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],"
          + "PARAMETER[\"central_meridian\"," + (zone * 6 - 183) + "],PARAMETER[\"scale_factor\",0.9996],"
          + "PARAMETER[\"false_easting\",500000],PARAMETER[\"false_northing\"," + (code / 100 == 326 ? 0 : 10000000) + "],"
          + "UNIT[\"metre\",1],AUTHORITY[\"EPSG\",\"" + code + "\"]]");
    System.err.println("GeoTiffReader - EPSG:" + code + " is not known here; the .prj or WGS 84 is used");
    return null;
  }

  protected GridCoverage2D createCoverage() throws IOException {
    ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
    try (ImageInputStream in = ImageIO.createImageInputStream(source)) {
      if (in == null)
        throw new IOException("Cannot open " + source);
      reader.setInput(in);
      TIFFImageReadParam param = new TIFFImageReadParam();
      param.setReadUnknownTags(true);
      // Only the first image is read, in full and at once; GeoTools' reader reads lazily and can
      // also use the file's overviews.
      BufferedImage image = reader.read(0, param);
      TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));

      AffineTransform t;
      TIFFField f = dir.getTIFFField(MODEL_TRANSFORMATION), scale = dir.getTIFFField(MODEL_PIXEL_SCALE), tie = dir.getTIFFField(MODEL_TIEPOINT);
      if (f != null) {
        t = new AffineTransform(f.getAsDouble(0), f.getAsDouble(4), f.getAsDouble(1), f.getAsDouble(5), f.getAsDouble(3), f.getAsDouble(7));
      } else if (scale != null && tie != null) {
        double sx = scale.getAsDouble(0), sy = scale.getAsDouble(1);
        t = new AffineTransform(sx, 0, 0, -sy, tie.getAsDouble(3) - tie.getAsDouble(0) * sx, tie.getAsDouble(4) + tie.getAsDouble(1) * sy);
      } else {
        t = new AffineTransform(1, 0, 0, -1, 0, image.getHeight());
      }
      CoordinateReferenceSystem crs = null;
      TIFFField keys = dir.getTIFFField(GEO_KEY_DIRECTORY);
      for (int i = 4; keys != null && i + 3 < keys.getCount(); i += 4) {
        int key = keys.getAsInt(i), location = keys.getAsInt(i + 1), value = keys.getAsInt(i + 3);
        // Each key has four shorts after a four-short header. A key whose value lies in another
        // tag (non-zero location) is skipped, so citations and double-valued parameters are never
        // read, unlike in GeoTools.
        if (location != 0)
          continue;
        if (key == 1025 && value == 2 && (f != null || tie != null))
          t.translate(-0.5, -0.5);   // PixelIsPoint: the model maps cell centres
        if ((key == 3072 || key == 2048) && value > 0 && value < 32767 && crs == null) {
          try { crs = epsg(value); }
          catch (Exception e) { System.err.println("GeoTiffReader - EPSG:" + value + ": " + e); }
        }
      }
      if (crs == null)
        crs = readPrj(source);
      Map<String, Object> props = new HashMap<>();
      TIFFField nd = dir.getTIFFField(GDAL_NODATA);
      if (nd != null)
        props.put("GC_NODATA", Double.valueOf(nd.getAsString(0).trim()));
      GridGeometry2D gg = new GridGeometry2D(new GridEnvelope2D(0, 0, image.getWidth(), image.getHeight()), t, crs);
      return new GridCoverage2D(source.getName().replaceFirst("\\.[^.]*$", ""), image, gg, null, props);
    } finally {
      reader.dispose();
    }
  }
}
