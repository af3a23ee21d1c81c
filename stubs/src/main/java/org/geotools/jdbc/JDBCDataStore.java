// Stand-in for GeoTools' org.geotools.jdbc.JDBCDataStore, written from this project's calls, not from GeoTools' source.
package org.geotools.jdbc;

import java.io.IOException;
import java.sql.*;
import java.util.*;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

/**
 * A PostGIS store over one auto-commit JDBC connection (org.postgresql), opened on first use; dispose() closes it and a
 * later use opens a new one. The type names are the tables of the schema listed in geometry_columns. Failures carry the
 * driver's message.
 */
public class JDBCDataStore implements org.geotools.data.DataStore {
  private final String url, user, password, schema;
  private Connection connection;

  public JDBCDataStore(String url, String user, String password, String schema) { this.url = url; this.user = user; this.password = password; this.schema = schema; }
  public String getDatabaseSchema() { return schema; }

  /** A new connection to the database. */
  Connection openConnection() throws IOException {
    try { return DriverManager.getConnection(url, user, password); } catch (SQLException e) { throw new IOException(e.getMessage(), e); }
  }
  /** The store's shared connection; users of it synchronize on the store. */
  synchronized Connection getConnection() throws IOException {
    try { if (connection == null || connection.isClosed()) connection = openConnection(); } catch (SQLException e) { throw new IOException(e.getMessage(), e); }
    return connection;
  }
  public synchronized void dispose() {
    try { if (connection != null) connection.close(); } catch (SQLException e) {}
    connection = null;
  }

  public synchronized String[] getTypeNames() throws IOException {
    List<String> names = new ArrayList<>();
    try (PreparedStatement st = getConnection().prepareStatement("SELECT DISTINCT f_table_name FROM geometry_columns WHERE f_table_schema = ? ORDER BY 1")) {
      st.setString(1, schema);
      try (ResultSet rs = st.executeQuery()) { while (rs.next()) names.add(rs.getString(1)); }
    } catch (SQLException e) { throw new IOException(e.getMessage(), e); }
    return names.toArray(new String[0]);
  }

  /** The features of the table; throws when it is no geometry table of the schema. */
  public org.geotools.data.simple.SimpleFeatureSource getFeatureSource(String typeName) throws IOException { return new JDBCFeatureStore(this, typeName); }

  /**
   * Creates the table of the type: a serial primary key "fid", then the attributes in order; geometries as
   * geometry(TYPE, srid) with the EPSG code of the type's CRS (0 when it has none) and a GiST index.
   */
  public synchronized void createSchema(SimpleFeatureType type) throws IOException {
    StringBuilder sql = new StringBuilder("CREATE TABLE " + qualified(type.getTypeName()) + " (\"fid\" serial PRIMARY KEY");
    List<String> indexes = new ArrayList<>();
    for (AttributeDescriptor a : type.getAttributeDescriptors()) {
      Class<?> c = a.getType().getBinding();
      String sqlType;
      if (a instanceof GeometryDescriptor) {
        Integer srid = null;
        try { if (type.getCoordinateReferenceSystem() != null) srid = org.geotools.referencing.CRS.lookupEpsgCode(type.getCoordinateReferenceSystem(), false); } catch (Exception e) {}
        sqlType = "geometry(" + c.getSimpleName().toUpperCase() + ", " + (srid == null ? 0 : srid) + ")";
        indexes.add("CREATE INDEX " + quote("spatial_" + type.getTypeName() + "_" + a.getLocalName()) + " ON " + qualified(type.getTypeName()) + " USING GIST (" + quote(a.getLocalName()) + ")");
      } else if (c == Integer.class || c == Short.class) sqlType = "integer";
      else if (c == Long.class) sqlType = "bigint";
      else if (Number.class.isAssignableFrom(c)) sqlType = "double precision";
      else if (c == Boolean.class) sqlType = "boolean";
      else if (java.util.Date.class.isAssignableFrom(c)) sqlType = "timestamp";
      else { int len = a instanceof AttributeDescriptorImpl ? ((AttributeDescriptorImpl) a).getLength() : 0; sqlType = len > 0 ? "varchar(" + len + ")" : "varchar"; }
      sql.append(", ").append(quote(a.getLocalName())).append(' ').append(sqlType);
    }
    try (Statement st = getConnection().createStatement()) {
      st.executeUpdate(sql.append(')').toString());
      for (String index : indexes) st.executeUpdate(index);
    } catch (SQLException e) { throw new IOException(e.getMessage(), e); }
  }

  /** The table name with the schema, both quoted. */
  String qualified(String table) { return quote(schema) + "." + quote(table); }
  static String quote(String name) { return "\"" + name.replace("\"", "\"\"") + "\""; }
}
