// Stand-in for GeoTools' org.geotools.data.collection.ListFeatureCollection, written from this project's calls, not from GeoTools' source.
package org.geotools.data.collection;

import java.util.*;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** An in-memory feature collection over a list; each iterator walks a snapshot of the list. */
public class ListFeatureCollection implements org.geotools.data.simple.SimpleFeatureCollection {
  private final SimpleFeatureType schema;
  private final List<SimpleFeature> list;
  public ListFeatureCollection(SimpleFeatureType schema) { this(schema, new ArrayList<SimpleFeature>()); }
  public ListFeatureCollection(SimpleFeatureType schema, List<SimpleFeature> list) { this.schema = schema; this.list = list; }
  public SimpleFeatureType getSchema() { return schema; }
  public int size() { return list.size(); }
  public boolean isEmpty() { return list.isEmpty(); }
  public boolean add(SimpleFeature feature) { return list.add(feature); }
  public org.geotools.data.simple.SimpleFeatureIterator features() {
    final Iterator<SimpleFeature> it = new ArrayList<>(list).iterator();
    return new org.geotools.data.simple.SimpleFeatureIterator() {
      public boolean hasNext() { return it.hasNext(); }
      public SimpleFeature next() { return it.next(); }
      public void close() {}
    };
  }
  /** Union of the feature bounds, in the schema's CRS. */
  public org.geotools.geometry.jts.ReferencedEnvelope getBounds() {
    org.geotools.geometry.jts.ReferencedEnvelope env = new org.geotools.geometry.jts.ReferencedEnvelope(schema == null ? null : schema.getCoordinateReferenceSystem());
    for (SimpleFeature f : new ArrayList<>(list)) {
      Object g = f.getDefaultGeometry();
      if (g instanceof com.vividsolutions.jts.geom.Geometry) env.expandToInclude(((com.vividsolutions.jts.geom.Geometry) g).getEnvelopeInternal());
    }
    return env;
  }
}
