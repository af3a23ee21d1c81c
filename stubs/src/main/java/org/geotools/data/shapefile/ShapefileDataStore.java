// Stand-in for GeoTools' org.geotools.data.shapefile.ShapefileDataStore, written from this project's calls, not from GeoTools' source.
package org.geotools.data.shapefile;

import com.linuxense.javadbf.*;
import com.vividsolutions.jts.geom.Geometry;
import java.io.*;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.*;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

/**
 * One shapefile (.shp .shx .dbf .prj) as a store of one feature type named after the file. The files are read whole
 * on demand (again whenever they change on disk) and rewritten whole on every committed edit; no file stays open.
 */
public class ShapefileDataStore implements org.geotools.data.DataStore {
  private final String base;
  private final String typeName;
  private final Charset charset;
  private Snapshot cache;

  /** What was read from the files: schema, DBF fields, one value row per record (geometry first). */
  static final class Snapshot {
    long stamp;
    SimpleFeatureType type;
    DBFField[] fields;
    int shapeType;
    com.vividsolutions.jts.geom.Envelope bounds;
    List<Object[]> rows = new ArrayList<>();
  }

  public ShapefileDataStore(java.net.URL url, boolean useMemoryMappedBuffer, Charset dbfCharset) throws java.net.MalformedURLException {
    File f;
    try { f = new File(url.toURI()); } catch (Exception e) { f = new File(url.getPath()); }
    String path = f.getPath();
    base = path.toLowerCase().endsWith(".shp") ? path.substring(0, path.length() - 4) : path;
    typeName = new File(base).getName();
    charset = dbfCharset != null ? dbfCharset : Charset.forName("ISO-8859-1");
  }

  /** The sidecar file with the given extension, in the case that exists (lower case when none does). */
  File file(String ext) {
    File lower = new File(base + "." + ext), upper = new File(base + "." + ext.toUpperCase());
    return !lower.exists() && upper.exists() ? upper : lower;
  }

  String typeName() { return typeName; }

  public String[] getTypeNames() throws IOException { read(); return new String[] { typeName }; }
  public org.geotools.data.simple.SimpleFeatureSource getFeatureSource() throws IOException { read(); return new ShapefileFeatureStore(this); }
  public org.geotools.data.simple.SimpleFeatureSource getFeatureSource(String typeName) throws IOException {
    if (!this.typeName.equals(typeName)) throw new IOException("No type " + typeName + " in " + base + ".shp");
    return getFeatureSource();
  }
  public SimpleFeatureType getSchema() throws IOException { return read().type; }
  public synchronized void dispose() { cache = null; }

  private long stamp() {
    long s = 17;
    for (String ext : new String[] { "shp", "dbf", "prj" }) { File f = file(ext); s = s * 31 + f.lastModified(); s = s * 31 + f.length(); }
    return s;
  }

  /** The file contents, read again when the files changed. */
  synchronized Snapshot read() throws IOException {
    long stamp = stamp();
    if (cache != null && cache.stamp == stamp) return cache;
    File shp = file("shp"), dbf = file("dbf"), prj = file("prj");
    if (!shp.exists()) throw new FileNotFoundException(shp.getPath());
    Snapshot s = new Snapshot();
    s.stamp = stamp;
    byte[] shpBytes = Files.readAllBytes(shp.toPath());
    s.shapeType = ShpCodec.headerType(shpBytes);
    s.bounds = ShpCodec.headerBounds(shpBytes);
    List<Geometry> geoms = ShpCodec.read(shpBytes);
    org.opengis.referencing.crs.CoordinateReferenceSystem crs = null;
    if (prj.exists()) {
      try { crs = org.geotools.referencing.CRS.parseWKT(new String(Files.readAllBytes(prj.toPath()), charset).trim()); }
      catch (Exception e) { System.err.println("ShapefileDataStore - cannot parse " + prj + ": " + e); }
    }
    SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
    tb.setName(typeName);
    tb.setCRS(crs);
    tb.add("the_geom", ShpCodec.binding(s.shapeType));
    List<Object[]> records = new ArrayList<>();
    s.fields = new DBFField[0];
    if (dbf.exists()) {
      // Deleted rows are kept so records stay aligned with the shapes; the reader then puts a "deleted" flag field first.
      DBFReader r = new DBFReader(new ByteArrayInputStream(Files.readAllBytes(dbf.toPath())), charset, true);
      try {
        s.fields = new DBFField[r.getFieldCount() - 1];
        for (int i = 0; i < s.fields.length; i++) {
          s.fields[i] = r.getField(i + 1);
          tb.length(s.fields[i].getLength());
          tb.add(s.fields[i].getName(), binding(s.fields[i]));
        }
        Object[] rec;
        while ((rec = r.nextRecord()) != null) records.add(rec);
      } finally {
        r.close();
      }
    }
    s.type = tb.buildFeatureType();
    for (int i = 0; i < geoms.size(); i++) {
      Object[] row = new Object[1 + s.fields.length];
      row[0] = geoms.get(i);
      Object[] rec = i < records.size() ? records.get(i) : null;
      for (int j = 0; j < s.fields.length; j++)
        row[j + 1] = rec == null ? null : org.geotools.util.Converters.convert(rec[j + 1], s.type.getDescriptor(j + 1).getType().getBinding());
      s.rows.add(row);
    }
    cache = s;
    return s;
  }

  /** Attribute binding of a DBF field, as GeoTools maps them. */
  private static Class<?> binding(DBFField f) {
    switch (f.getType()) {
      case NUMERIC: case FLOATING_POINT:
        if (f.getDecimalCount() > 0) return Double.class;
        return f.getLength() < 10 ? Integer.class : f.getLength() < 19 ? Long.class : Double.class;
      case DOUBLE: case CURRENCY: return Double.class;
      case LONG: case AUTOINCREMENT: return Integer.class;
      case LOGICAL: return Boolean.class;
      case DATE: case TIMESTAMP: case TIMESTAMP_DBASE7: return Date.class;
      default: return String.class;
    }
  }

  /** The features of the files, as new objects (fids "typeName.n", n from 1 in file order). */
  List<SimpleFeature> features() throws IOException {
    Snapshot s = read();
    List<SimpleFeature> out = new ArrayList<>(s.rows.size());
    for (int i = 0; i < s.rows.size(); i++) out.add(new SimpleFeatureImpl(s.rows.get(i).clone(), s.type, typeName + "." + (i + 1)));
    return out;
  }

  /** Writes empty .shp, .shx and .dbf files for the type (geometry class decides the shape type) and a .prj from its CRS. */
  public void createSchema(SimpleFeatureType featureType) throws IOException {
    List<DBFField> fields = new ArrayList<>();
    for (AttributeDescriptor a : featureType.getAttributeDescriptors()) {
      if (a == featureType.getGeometryDescriptor()) continue;
      int len = a instanceof org.geotools.feature.type.AttributeDescriptorImpl ? ((org.geotools.feature.type.AttributeDescriptorImpl) a).getLength() : 0;
      fields.add(field(a.getLocalName(), a.getType().getBinding(), len));
    }
    Class<?> g = featureType.getGeometryDescriptor() == null ? Geometry.class : featureType.getGeometryDescriptor().getType().getBinding();
    write(ShpCodec.shapeType(g), fields.toArray(new DBFField[0]), new ArrayList<Object[]>());
    org.opengis.referencing.crs.CoordinateReferenceSystem crs = featureType.getCoordinateReferenceSystem();
    if (crs != null) {
      String wkt;
      try { wkt = crs.toWKT(); } catch (RuntimeException e) { wkt = crs.toString(); }
      Files.write(file("prj").toPath(), wkt.getBytes(charset));
    }
  }

  /** A DBF field for an attribute binding; length 0 gives the default length. */
  private static DBFField field(String name, Class<?> b, int len) {
    if (name.length() > 10) name = name.substring(0, 10);
    if (Boolean.class.isAssignableFrom(b)) return new DBFField(name, DBFDataType.LOGICAL);
    if (Date.class.isAssignableFrom(b)) return new DBFField(name, DBFDataType.DATE);
    if (Integer.class.isAssignableFrom(b) || Short.class.isAssignableFrom(b) || Byte.class.isAssignableFrom(b))
      return new DBFField(name, DBFDataType.NUMERIC, len > 0 && len < 10 ? len : 9, 0);
    if (Long.class.isAssignableFrom(b)) return new DBFField(name, DBFDataType.NUMERIC, len > 0 ? Math.min(Math.max(len, 10), 18) : 18, 0);
    if (Number.class.isAssignableFrom(b)) {
      int l = len > 0 ? Math.min(Math.max(len, 3), 32) : 32;
      return new DBFField(name, DBFDataType.NUMERIC, l, Math.min(15, l / 2));
    }
    return new DBFField(name, DBFDataType.CHARACTER, len > 0 ? Math.min(len, 254) : 254);
  }

  /** Rewrites the files with the features (values taken by attribute name; fids are renumbered by position). */
  synchronized void write(List<SimpleFeature> features) throws IOException {
    Snapshot s = read();
    List<Object[]> rows = new ArrayList<>();
    for (SimpleFeature f : features) {
      Object[] row = new Object[1 + s.fields.length];
      row[0] = f.getDefaultGeometry();
      for (int j = 0; j < s.fields.length; j++) row[j + 1] = f.getAttribute(s.fields[j].getName());
      rows.add(row);
    }
    // Z and M files are written back as 2D (their third ordinates are not read).
    int type = s.shapeType == 31 ? 0 : s.shapeType % 10;
    for (int i = 0; type == 0 && i < rows.size(); i++) if (rows.get(i)[0] != null) type = ShpCodec.shapeType(rows.get(i)[0].getClass());
    write(type, s.fields, rows);
  }

  private synchronized void write(int shapeType, DBFField[] fields, List<Object[]> rows) throws IOException {
    List<Geometry> geoms = new ArrayList<>();
    for (Object[] row : rows) geoms.add((Geometry) row[0]);
    byte[][] shp = ShpCodec.write(shapeType, geoms);
    ByteArrayOutputStream dbfBytes = new ByteArrayOutputStream();
    DBFWriter w = new DBFWriter(dbfBytes, charset);
    w.setFields(fields);
    for (Object[] row : rows) {
      Object[] rec = new Object[fields.length];
      for (int j = 0; j < fields.length; j++) rec[j] = dbfValue(fields[j], row[j + 1]);
      w.addRecord(rec);
    }
    w.close();
    Files.write(file("shp").toPath(), shp[0]);
    Files.write(file("shx").toPath(), shp[1]);
    Files.write(file("dbf").toPath(), dbfBytes.toByteArray());
    for (String ext : new String[] { "qix", "fix", "sbn", "sbx" }) Files.deleteIfExists(file(ext).toPath());
    cache = null;
  }

  private static Object dbfValue(DBFField f, Object v) {
    switch (f.getType()) {
      case NUMERIC: case FLOATING_POINT:
        return f.getDecimalCount() > 0 ? org.geotools.util.Converters.convert(v, Double.class) : org.geotools.util.Converters.convert(v, Long.class);
      case LOGICAL: return org.geotools.util.Converters.convert(v, Boolean.class);
      case DATE: return org.geotools.util.Converters.convert(v, Date.class);
      default: return org.geotools.util.Converters.convert(v, String.class);
    }
  }
}
