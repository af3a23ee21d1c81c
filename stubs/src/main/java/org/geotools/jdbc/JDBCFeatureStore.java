// Stand-in for GeoTools' org.geotools.jdbc.JDBCFeatureStore, written from this project's calls, not from GeoTools' source.
package org.geotools.jdbc;

import com.vividsolutions.jts.geom.*;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import java.io.IOException;
import java.sql.*;
import java.util.*;
import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.util.Converters;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.Filter;
import org.opengis.filter.Id;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.identity.Identifier;
import org.opengis.filter.spatial.Intersects;

/**
 * The features of one PostGIS table. The schema holds the columns other than the primary key, geometry types and
 * SRIDs from geometry_columns, the CRS from spatial_ref_sys.srtext; feature ids are "table.pk". Id and Intersects
 * filters become SQL, other filters are evaluated on the rows read. Values go to the database as parameters,
 * geometries as WKB. Under AUTO_COMMIT the store's connection is used, under another transaction a connection of its
 * own that commits, rolls back and closes with it.
 */
public class JDBCFeatureStore implements org.geotools.data.simple.SimpleFeatureStore {
  private final JDBCDataStore store;
  private final String table;
  private final SimpleFeatureType type;
  private final Map<String, Integer> srids = new HashMap<>();
  private String pk;
  private Class<?> pkClass;
  private Transaction transaction = Transaction.AUTO_COMMIT;
  /** The key each inserted feature id got. */
  private final Map<String, Object> givenKeys = new HashMap<>();

  /** The connection of a transaction. */
  private static final class TxState implements Transaction.State {
    final Connection con;
    TxState(Connection con) { this.con = con; }
    public void setTransaction(Transaction t) { if (t == null) try { con.close(); } catch (SQLException e) {} }
    public void commit() throws IOException { try { con.commit(); } catch (SQLException e) { throw new IOException(e.getMessage(), e); } }
    public void rollback() throws IOException { try { con.rollback(); } catch (SQLException e) { throw new IOException(e.getMessage(), e); } }
  }

  public JDBCFeatureStore(JDBCDataStore store, String table) throws IOException {
    this.store = store; this.table = table;
    String schema = store.getDatabaseSchema();
    Map<String, String> geomTypes = new HashMap<>();
    SimpleFeatureTypeBuilder b = new SimpleFeatureTypeBuilder();
    b.setName(table);
    synchronized (store) {
      try {
        Connection con = store.getConnection();
        try (PreparedStatement st = prepare(con, "SELECT f_geometry_column, srid, type FROM geometry_columns WHERE f_table_schema = ? AND f_table_name = ?", Arrays.asList(schema, table)); ResultSet rs = st.executeQuery()) {
          while (rs.next()) { srids.put(rs.getString(1), rs.getInt(2)); geomTypes.put(rs.getString(1), rs.getString(3)); }
        }
        if (srids.isEmpty()) throw new IOException("No geometry table " + store.qualified(table));
        try (PreparedStatement st = prepare(con, "SELECT a.attname FROM pg_index i JOIN pg_attribute a ON a.attrelid = i.indrelid AND a.attnum = ANY(i.indkey) WHERE i.indrelid = CAST(? AS regclass) AND i.indisprimary", Arrays.asList(store.qualified(table))); ResultSet rs = st.executeQuery()) {
          if (rs.next()) pk = rs.getString(1);
        }
        try (PreparedStatement st = prepare(con, "SELECT column_name, udt_name, character_maximum_length FROM information_schema.columns WHERE table_schema = ? AND table_name = ? ORDER BY ordinal_position", Arrays.asList(schema, table)); ResultSet rs = st.executeQuery()) {
          while (rs.next()) {
            String name = rs.getString(1), udt = rs.getString(2);
            if (geomTypes.containsKey(name)) {
              b.setCRS(crs(con, srids.get(name)));
              b.add(name, geometryClass(geomTypes.get(name)));
              continue;
            }
            Class<?> c = udt.matches("int[24]") ? Integer.class : udt.equals("int8") ? Long.class : udt.matches("float[48]|numeric") ? Double.class
                : udt.equals("bool") ? Boolean.class : udt.matches("date|timestamp|timestamptz") ? java.util.Date.class : String.class;
            if (name.equals(pk)) pkClass = c;
            else b.length(rs.getInt(3)).add(name, c);
          }
        }
      } catch (SQLException e) { throw new IOException(e.getMessage(), e); }
    }
    type = b.buildFeatureType();
  }

  private static Class<?> geometryClass(String type) {
    for (Class<?> c : new Class<?>[] { Point.class, MultiPoint.class, LineString.class, MultiLineString.class, Polygon.class, MultiPolygon.class, GeometryCollection.class })
      if (c.getSimpleName().equalsIgnoreCase(type)) return c;
    return Geometry.class;
  }

  /** The CRS of the SRID from its spatial_ref_sys.srtext; null when unknown or not readable. */
  private static org.opengis.referencing.crs.CoordinateReferenceSystem crs(Connection con, int srid) throws SQLException {
    try (PreparedStatement st = prepare(con, "SELECT srtext FROM spatial_ref_sys WHERE srid = ?", Arrays.asList(srid)); ResultSet rs = st.executeQuery()) {
      return rs.next() && rs.getString(1) != null ? org.geotools.referencing.CRS.parseWKT(rs.getString(1)) : null;
    } catch (org.opengis.referencing.FactoryException e) {
      return null;
    }
  }

  private static PreparedStatement prepare(Connection con, String sql, List<?> params) throws SQLException {
    PreparedStatement st = con.prepareStatement(sql);
    for (int i = 0; i < params.size(); i++) {
      Object v = params.get(i);
      if (v instanceof java.util.Date && !(v instanceof java.sql.Date || v instanceof Timestamp)) v = new Timestamp(((java.util.Date) v).getTime());
      st.setObject(i + 1, v);
    }
    return st;
  }

  public SimpleFeatureType getSchema() { return type; }
  public void setTransaction(Transaction transaction) { this.transaction = transaction == null ? Transaction.AUTO_COMMIT : transaction; }

  /** The connection of the current transaction (callers synchronize on the store). */
  private Connection connection() throws IOException {
    if (transaction == Transaction.AUTO_COMMIT) return store.getConnection();
    TxState s = (TxState) transaction.getState(store);
    if (s == null) {
      Connection con = store.openConnection();
      try { con.setAutoCommit(false); } catch (SQLException e) { throw new IOException(e.getMessage(), e); }
      transaction.putState(store, s = new TxState(con));
    }
    return s.con;
  }

  /**
   * The SQL condition of an Id filter (primary key IN the ids of this table) or of an Intersects filter with a
   * geometry literal (ST_Intersects with the literal as WKB in the column's SRID), its values appended to params;
   * null for any other filter.
   */
  String toSQL(Filter filter, List<Object> params) {
    if (filter instanceof Id && pk != null) {
      StringBuilder in = new StringBuilder();
      for (Identifier id : ((Id) filter).getIdentifiers()) {
        String fid = String.valueOf(id.getID());
        Object v = fid.startsWith(table + ".") ? Converters.convert(fid.substring(table.length() + 1), pkClass) : null;
        if (v == null) continue;
        in.append(in.length() == 0 ? "?" : ", ?");
        params.add(v);
      }
      return in.length() == 0 ? "FALSE" : JDBCDataStore.quote(pk) + " IN (" + in + ")";
    }
    if (filter instanceof Intersects && ((Intersects) filter).getExpression2() instanceof Literal && ((Literal) ((Intersects) filter).getExpression2()).getValue() instanceof Geometry) {
      Object e1 = ((Intersects) filter).getExpression1();
      String col = e1 instanceof PropertyName && srids.containsKey(((PropertyName) e1).getPropertyName()) ? ((PropertyName) e1).getPropertyName() : type.getGeometryDescriptor().getLocalName();
      params.add(new WKBWriter().write((Geometry) ((Literal) ((Intersects) filter).getExpression2()).getValue()));
      return "ST_Intersects(" + JDBCDataStore.quote(col) + ", ST_GeomFromWKB(?, " + srids.get(col) + "))";
    }
    return null;
  }

  public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures() throws IOException { return getFeatures(null); }
  public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures(Filter filter) throws IOException {
    List<Object> params = new ArrayList<>();
    String where = filter == null ? null : toSQL(filter, params);
    StringBuilder sql = new StringBuilder("SELECT ").append(pk == null ? "NULL" : JDBCDataStore.quote(pk));
    for (AttributeDescriptor a : type.getAttributeDescriptors())
      sql.append(", ").append(a instanceof GeometryDescriptor ? "ST_AsBinary(" + JDBCDataStore.quote(a.getLocalName()) + ")" : JDBCDataStore.quote(a.getLocalName()));
    sql.append(" FROM ").append(store.qualified(table)).append(where == null ? "" : " WHERE " + where);
    List<SimpleFeature> out = new ArrayList<>();
    synchronized (store) {
      try (PreparedStatement st = prepare(connection(), sql.toString(), params); ResultSet rs = st.executeQuery()) {
        WKBReader wkb = new WKBReader();
        for (int row = 1; rs.next(); row++) {
          Object[] values = new Object[type.getAttributeCount()];
          for (int i = 0; i < values.length; i++) {
            Class<?> c = type.getDescriptor(i).getType().getBinding();
            byte[] bytes = Geometry.class.isAssignableFrom(c) ? rs.getBytes(i + 2) : null;
            values[i] = bytes != null ? wkb.read(bytes) : Geometry.class.isAssignableFrom(c) ? null : Converters.convert(rs.getObject(i + 2), c);
          }
          SimpleFeature f = new SimpleFeatureImpl(values, type, table + "." + (pk == null ? row : rs.getString(1)));
          if (where != null || filter == null || filter.evaluate(f)) out.add(f);
        }
      } catch (SQLException | com.vividsolutions.jts.io.ParseException e) { throw new IOException(e.getMessage(), e); }
    }
    return new ListFeatureCollection(type, out);
  }

  /**
   * Extent of the default geometry column (ST_Extent); a table without geometries gives the point 0, 0, as the header
   * of an empty shapefile does, so that a new layer can be loaded.
   */
  public org.geotools.geometry.jts.ReferencedEnvelope getBounds() throws IOException {
    String sql = "SELECT ST_XMin(e), ST_XMax(e), ST_YMin(e), ST_YMax(e) FROM (SELECT ST_Extent(" + JDBCDataStore.quote(type.getGeometryDescriptor().getLocalName()) + ") AS e FROM " + store.qualified(table) + ") s";
    synchronized (store) {
      try (PreparedStatement st = prepare(connection(), sql, Collections.emptyList()); ResultSet rs = st.executeQuery()) {
        rs.next();
        return new org.geotools.geometry.jts.ReferencedEnvelope(rs.getDouble(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4), type.getCoordinateReferenceSystem());
      } catch (SQLException e) { throw new IOException(e.getMessage(), e); }
    }
  }

  /** SQL of a value of the attribute: a parameter, for geometries read from WKB in the column's SRID. */
  private String valueSQL(AttributeDescriptor a) { return a instanceof GeometryDescriptor ? "ST_GeomFromWKB(?, " + srids.get(a.getLocalName()) + ")" : "?"; }
  private static Object param(AttributeDescriptor a, Object v) {
    if (a instanceof GeometryDescriptor) return v == null ? null : new WKBWriter().write((Geometry) v);
    return Converters.convert(v, a.getType().getBinding());
  }

  /** The SQL condition of the features the filter accepts (the ids of those read when it has no SQL form). */
  private String matching(Filter filter, List<Object> params) throws IOException {
    if (pk == null) throw new IOException("Table " + store.qualified(table) + " has no primary key; it cannot be edited");
    String where = filter == null ? null : toSQL(filter, params);
    if (where != null) return where;
    Set<FeatureId> ids = new HashSet<>();
    FeatureIterator<SimpleFeature> it = getFeatures(filter).features();
    while (it.hasNext()) ids.add(it.next().getIdentifier());
    return toSQL(org.geotools.factory.CommonFactoryFinder.getFilterFactory2(null).id(ids), params);
  }

  private void update(String sql, List<Object> params) throws IOException {
    synchronized (store) {
      try (PreparedStatement st = prepare(connection(), sql, params)) { st.executeUpdate(); } catch (SQLException e) { throw new IOException(e.getMessage(), e); }
    }
  }

  /**
   * Inserts the features (attributes by name, the default geometry into the geometry column); returns their new ids.
   * A feature keeps its key when that row is free: the key of an id of this table ("table.pk"), or the key an earlier
   * insert gave the same feature id. So features put back by an undo or redo get the ids that later edits know.
   */
  public List<FeatureId> addFeatures(FeatureCollection<SimpleFeatureType, SimpleFeature> features) throws IOException {
    if (pk == null) throw new IOException("Table " + store.qualified(table) + " has no primary key; it cannot be edited");
    StringBuilder cols = new StringBuilder(), values = new StringBuilder();
    for (AttributeDescriptor a : type.getAttributeDescriptors()) {
      cols.append(", ").append(JDBCDataStore.quote(a.getLocalName()));
      values.append(", ").append(valueSQL(a));
    }
    String insert = "INSERT INTO " + store.qualified(table) + " (" + cols.substring(2) + ") VALUES (" + values.substring(2) + ") RETURNING " + JDBCDataStore.quote(pk);
    String keyed = "INSERT INTO " + store.qualified(table) + " (" + JDBCDataStore.quote(pk) + cols + ") VALUES (?" + values + ") ON CONFLICT DO NOTHING RETURNING " + JDBCDataStore.quote(pk);
    List<FeatureId> ids = new ArrayList<>();
    FeatureIterator<SimpleFeature> it = features.features();
    synchronized (store) {
      try {
        while (it.hasNext()) {
          SimpleFeature f = it.next();
          List<Object> params = new ArrayList<>();
          for (AttributeDescriptor a : type.getAttributeDescriptors()) params.add(param(a, a == type.getGeometryDescriptor() ? f.getDefaultGeometry() : f.getAttribute(a.getLocalName())));
          String fid = f.getID();
          Object key = fid != null && fid.startsWith(table + ".") ? Converters.convert(fid.substring(table.length() + 1), pkClass) : givenKeys.get(fid);
          String id = null;
          if (key != null) {
            params.add(0, key);
            id = insertedKey(keyed, params);
            params.remove(0);
          }
          if (id == null) id = insertedKey(insert, params);
          givenKeys.put(fid, Converters.convert(id, pkClass));
          ids.add(new FeatureIdImpl(table + "." + id));
        }
      } catch (SQLException e) {
        throw new IOException(e.getMessage(), e);
      } finally {
        it.close();
      }
    }
    return ids;
  }

  /** The key of the row the insert made, null when it made none. */
  private String insertedKey(String sql, List<Object> params) throws SQLException, IOException {
    try (PreparedStatement st = prepare(connection(), sql, params); ResultSet rs = st.executeQuery()) {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  public void removeFeatures(Filter filter) throws IOException {
    List<Object> params = new ArrayList<>();
    update("DELETE FROM " + store.qualified(table) + " WHERE " + matching(filter, params), params);
  }

  public void modifyFeatures(String name, Object attributeValue, Filter filter) throws IOException {
    modifyFeatures(new String[] { name }, new Object[] { attributeValue }, filter);
  }

  public void modifyFeatures(String[] names, Object[] attributeValues, Filter filter) throws IOException {
    List<Object> params = new ArrayList<>();
    StringBuilder set = new StringBuilder();
    for (int i = 0; i < names.length; i++) {
      AttributeDescriptor a = type.getDescriptor(names[i]);
      if (a == null) throw new IOException("No attribute " + names[i] + " in " + table);
      set.append(i == 0 ? "" : ", ").append(JDBCDataStore.quote(names[i])).append(" = ").append(valueSQL(a));
      params.add(param(a, attributeValues[i]));
    }
    String where = matching(filter, params);
    update("UPDATE " + store.qualified(table) + " SET " + set + " WHERE " + where, params);
  }
}
