// Stand-in for GeoTools' org.geotools.data.shapefile.ShpCodec (its .shp/.shx geometry reading and writing), written from this project's calls, not from GeoTools' source.
package org.geotools.data.shapefile;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;

/** Decodes and encodes the geometry records of .shp files (Z and M variants are read as 2D). */
final class ShpCodec {
  static final GeometryFactory GF = new GeometryFactory();
  private ShpCodec() {}

  /** Shape type of the file header. */
  static int headerType(byte[] shp) { return shp.length < 100 ? 0 : ByteBuffer.wrap(shp).order(ByteOrder.LITTLE_ENDIAN).getInt(32); }

  /** Bounding box of the file header (as written: an empty file gives 0, 0, 0, 0). */
  static Envelope headerBounds(byte[] shp) {
    if (shp.length < 100) return new Envelope();
    ByteBuffer b = ByteBuffer.wrap(shp).order(ByteOrder.LITTLE_ENDIAN);
    return new Envelope(b.getDouble(36), b.getDouble(52), b.getDouble(44), b.getDouble(60));
  }

  /** JTS binding for a shape type: Point, MultiPoint, MultiLineString, MultiPolygon, or Geometry. */
  static Class<?> binding(int shapeType) {
    switch (shapeType % 10) {
      case 1: return Point.class;
      case 8: return MultiPoint.class;
      case 3: return MultiLineString.class;
      case 5: return MultiPolygon.class;
      default: return Geometry.class;
    }
  }

  /** Shape type (1, 8, 3, 5) for a JTS binding, 0 when not decided by the binding. */
  static int shapeType(Class<?> binding) {
    if (Point.class.isAssignableFrom(binding)) return 1;
    if (MultiPoint.class.isAssignableFrom(binding)) return 8;
    if (LineString.class.isAssignableFrom(binding) || MultiLineString.class.isAssignableFrom(binding)) return 3;
    if (Polygon.class.isAssignableFrom(binding) || MultiPolygon.class.isAssignableFrom(binding)) return 5;
    return 0;
  }

  /** The geometries of all records in file order (null for null shapes). */
  static List<Geometry> read(byte[] shp) {
    ByteBuffer b = ByteBuffer.wrap(shp);
    List<Geometry> out = new ArrayList<>();
    int pos = 100;
    while (pos + 12 <= shp.length) {
      b.order(ByteOrder.BIG_ENDIAN);
      int len = b.getInt(pos + 4) * 2;
      int c = pos + 8;
      b.order(ByteOrder.LITTLE_ENDIAN);
      out.add(readShape(b, c, b.getInt(c)));
      pos = c + len;
    }
    return out;
  }

  private static Coordinate[] points(ByteBuffer b, int at, int from, int to) {
    Coordinate[] cs = new Coordinate[to - from];
    for (int i = from; i < to; i++) cs[i - from] = new Coordinate(b.getDouble(at + 16 * i), b.getDouble(at + 16 * i + 8));
    return cs;
  }

  private static Geometry readShape(ByteBuffer b, int c, int type) {
    switch (type % 10) {
      case 1:
        // PointZ and PointM records also land here and keep only x and y, whereas GeoTools'
        // shapefile reader keeps the z value of a PointZ record.
        return GF.createPoint(new Coordinate(b.getDouble(c + 4), b.getDouble(c + 12)));
      case 8:
        return GF.createMultiPoint(points(b, c + 40, 0, b.getInt(c + 36)));
      case 3:
      case 5: {
        int nParts = b.getInt(c + 36), nPoints = b.getInt(c + 40), pts = c + 44 + 4 * nParts;
        List<Coordinate[]> parts = new ArrayList<>();
        for (int p = 0; p < nParts; p++)
          parts.add(points(b, pts, b.getInt(c + 44 + 4 * p), p + 1 < nParts ? b.getInt(c + 48 + 4 * p) : nPoints));
        return type % 10 == 3 ? lines(parts) : polygons(parts);
      }
      default:
        return null;
    }
  }

  private static MultiLineString lines(List<Coordinate[]> parts) {
    List<LineString> ls = new ArrayList<>();
    for (Coordinate[] p : parts) {
      if (p.length == 1) p = new Coordinate[] { p[0], new Coordinate(p[0]) };
      if (p.length > 0) ls.add(GF.createLineString(p));
    }
    return GF.createMultiLineString(ls.toArray(new LineString[0]));
  }

  /** Groups rings into polygons: clockwise rings are shells, the others holes of the smallest shell containing them. */
  private static MultiPolygon polygons(List<Coordinate[]> parts) {
    List<LinearRing> shells = new ArrayList<>(), holes = new ArrayList<>();
    for (Coordinate[] p : parts) {
      if (p.length > 0 && !p[0].equals2D(p[p.length - 1])) { p = Arrays.copyOf(p, p.length + 1); p[p.length - 1] = new Coordinate(p[0]); }
      if (p.length < 4) continue;
      (CGAlgorithms.isCCW(p) ? holes : shells).add(GF.createLinearRing(p));
    }
    if (shells.isEmpty()) { shells = holes; holes = new ArrayList<>(); }
    List<List<LinearRing>> holesOf = new ArrayList<>();
    for (int i = 0; i < shells.size(); i++) holesOf.add(new ArrayList<LinearRing>());
    for (LinearRing h : holes) {
      int best = -1;
      for (int i = 0; i < shells.size(); i++) {
        LinearRing s = shells.get(i);
        if (s.getEnvelopeInternal().contains(h.getEnvelopeInternal()) && CGAlgorithms.isPointInRing(h.getCoordinateN(0), s.getCoordinates())
            && (best < 0 || s.getEnvelopeInternal().getArea() < shells.get(best).getEnvelopeInternal().getArea())) best = i;
      }
      if (best >= 0) holesOf.get(best).add(h);
      else { shells.add(h); holesOf.add(new ArrayList<LinearRing>()); }
    }
    Polygon[] polys = new Polygon[shells.size()];
    for (int i = 0; i < polys.length; i++) polys[i] = GF.createPolygon(shells.get(i), holesOf.get(i).toArray(new LinearRing[0]));
    return GF.createMultiPolygon(polys);
  }

  /** Writes .shp and .shx contents for the geometries with the given shape type (1, 8, 3, 5 or 0 for null shapes only). */
  static byte[][] write(int type, List<Geometry> geoms) {
    List<byte[]> recs = new ArrayList<>();
    Envelope env = new Envelope();
    for (Geometry g : geoms) {
      if (g == null || g.isEmpty()) { recs.add(le(4).putInt(0).array()); continue; }
      env.expandToInclude(g.getEnvelopeInternal());
      recs.add(encode(type, g));
    }
    int shpLen = 100, n = recs.size();
    for (byte[] r : recs) shpLen += 8 + r.length;
    ByteBuffer shp = header(shpLen, type, env), shx = header(100 + 8 * n, type, env);
    int off = 100;
    for (int i = 0; i < n; i++) {
      byte[] r = recs.get(i);
      shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(r.length / 2).put(r);
      shx.order(ByteOrder.BIG_ENDIAN).putInt(off / 2).putInt(r.length / 2);
      off += 8 + r.length;
    }
    return new byte[][] { shp.array(), shx.array() };
  }

  private static ByteBuffer le(int size) { return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN); }

  private static ByteBuffer header(int length, int type, Envelope env) {
    ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.BIG_ENDIAN);
    b.putInt(9994).position(24);
    b.putInt(length / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
    if (!env.isNull()) b.putDouble(env.getMinX()).putDouble(env.getMinY()).putDouble(env.getMaxX()).putDouble(env.getMaxY());
    b.position(100);
    return b;
  }

  private static byte[] encode(int type, Geometry g) {
    if (type == 1) {
      Coordinate c = g.getCoordinate();
      return le(20).putInt(1).putDouble(c.x).putDouble(c.y).array();
    }
    if (type == 8) {
      Coordinate[] cs = g.getCoordinates();
      ByteBuffer b = box(le(40 + 16 * cs.length).putInt(8), g).putInt(cs.length);
      for (Coordinate c : cs) b.putDouble(c.x).putDouble(c.y);
      return b.array();
    }
    List<Coordinate[]> parts = new ArrayList<>();
    for (int i = 0; i < g.getNumGeometries(); i++) {
      Geometry part = g.getGeometryN(i);
      if (part instanceof Polygon) {
        Polygon p = (Polygon) part;
        parts.add(oriented(p.getExteriorRing().getCoordinates(), type == 5 ? false : null));
        for (int h = 0; h < p.getNumInteriorRing(); h++) parts.add(oriented(p.getInteriorRingN(h).getCoordinates(), type == 5 ? true : null));
      } else if (part instanceof LineString && type == 3) parts.add(part.getCoordinates());
      else if (!part.isEmpty()) throw new IllegalArgumentException("A " + part.getGeometryType() + " cannot be written as shape type " + type);
    }
    int nPoints = 0;
    for (Coordinate[] p : parts) nPoints += p.length;
    ByteBuffer b = box(le(44 + 4 * parts.size() + 16 * nPoints).putInt(type), g).putInt(parts.size()).putInt(nPoints);
    int start = 0;
    for (Coordinate[] p : parts) { b.putInt(start); start += p.length; }
    for (Coordinate[] p : parts) for (Coordinate c : p) b.putDouble(c.x).putDouble(c.y);
    return b.array();
  }

  private static ByteBuffer box(ByteBuffer b, Geometry g) {
    Envelope e = g.getEnvelopeInternal();
    return b.putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
  }

  /** The ring counter-clockwise when ccw is true, clockwise when false, unchanged when null. */
  private static Coordinate[] oriented(Coordinate[] ring, Boolean ccw) {
    if (ccw == null || CGAlgorithms.isCCW(ring) == ccw) return ring;
    Coordinate[] r = ring.clone();
    Collections.reverse(Arrays.asList(r));
    return r;
  }
}
