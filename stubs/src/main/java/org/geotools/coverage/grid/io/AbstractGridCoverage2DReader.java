// Stand-in for GeoTools' org.geotools.coverage.grid.io.AbstractGridCoverage2DReader, written from this project's calls, not from GeoTools' source.
package org.geotools.coverage.grid.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.data.DataSourceException;
import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** A reader of one raster file. The whole coverage is decoded on the first read and kept until dispose(). */
public abstract class AbstractGridCoverage2DReader {
  protected final File source;
  private GridCoverage2D coverage;

  /** Takes a File (or a path String / file URL) and reads it once, throwing DataSourceException if it is unreadable. */
  protected AbstractGridCoverage2DReader(Object input) throws DataSourceException {
    try {
      source = input instanceof File ? (File) input : input instanceof java.net.URL
          ? new File(((java.net.URL) input).toURI()) : new File(input.toString());
      read(null);
    } catch (Exception e) {
      throw new DataSourceException("Cannot read raster " + input + ": " + e);
    }
  }

  /** Decodes the whole file. */
  protected abstract GridCoverage2D createCoverage() throws IOException;
  public abstract org.opengis.coverage.grid.Format getFormat();

  /** The whole coverage (parameters are ignored). */
  public synchronized GridCoverage2D read(org.opengis.parameter.GeneralParameterValue[] parameters) throws IOException {
    if (coverage == null)
      coverage = createCoverage();
    return coverage;
  }

  public Object getSource() { return source; }
  /** Drops the decoded coverage; the reader stays usable and decodes the file again when read. */
  public synchronized void dispose() { coverage = null; }
  public org.geotools.geometry.Envelope2D getOriginalEnvelope() { return coverage().getEnvelope2D(); }

  private GridCoverage2D coverage() {
    try { return read(null); }
    catch (IOException e) { throw new IllegalStateException(e); }
  }

  /** The file beside f with the same base name and the extension ext (either case), or null. */
  protected static File sibling(File f, String ext) {
    String name = f.getName(), base = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    for (String e : new String[] {ext.toLowerCase(), ext.toUpperCase()}) {
      File s = new File(f.getAbsoluteFile().getParentFile(), base + "." + e);
      if (s.isFile())
        return s;
    }
    return null;
  }

  /** The CRS in the .prj beside f, or the default CRS when there is none or it cannot be parsed. */
  protected static CoordinateReferenceSystem readPrj(File f) {
    File prj = sibling(f, "prj");
    if (prj != null) {
      try { return CRS.parseWKT(new String(Files.readAllBytes(prj.toPath()), StandardCharsets.ISO_8859_1).trim()); }
      catch (Exception e) { System.err.println("Cannot parse " + prj + ": " + e); }
    }
    return AbstractGridFormat.getDefaultCRS();
  }
}
