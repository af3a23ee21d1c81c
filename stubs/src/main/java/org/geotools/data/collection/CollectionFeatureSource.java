// Stand-in for GeoTools' org.geotools.data.collection.CollectionFeatureSource, written from this project's calls, not from GeoTools' source.
package org.geotools.data.collection;

import java.util.*;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** A read-only feature source over an in-memory collection; filters are evaluated per feature. */
public class CollectionFeatureSource implements org.geotools.data.simple.SimpleFeatureSource {
  private final FeatureCollection<SimpleFeatureType, SimpleFeature> collection;
  public CollectionFeatureSource(FeatureCollection<SimpleFeatureType, SimpleFeature> collection) { this.collection = collection; }
  public SimpleFeatureType getSchema() { return collection.getSchema(); }
  public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures() { return collection; }
  public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures(org.opengis.filter.Filter filter) { return filter(getSchema(), collection, filter); }
  public org.geotools.geometry.jts.ReferencedEnvelope getBounds() { return collection.getBounds(); }

  /** The features of the collection that the filter accepts (all for a null filter), in a list collection. */
  public static ListFeatureCollection filter(SimpleFeatureType schema, FeatureCollection<SimpleFeatureType, SimpleFeature> source, org.opengis.filter.Filter filter) {
    List<SimpleFeature> out = new ArrayList<>();
    FeatureIterator<SimpleFeature> it = source.features();
    try {
      while (it.hasNext()) {
        SimpleFeature f = it.next();
        if (filter == null || filter.evaluate(f)) out.add(f);
      }
    } finally {
      it.close();
    }
    return new ListFeatureCollection(schema, out);
  }
}
