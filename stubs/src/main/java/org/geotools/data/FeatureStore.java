// Stand-in for GeoTools' org.geotools.data.FeatureStore, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

/** A feature source that can be edited; edits go through its transaction (AUTO_COMMIT by default). */
public interface FeatureStore<T extends org.opengis.feature.type.FeatureType, F extends org.opengis.feature.Feature> extends FeatureSource<T, F> {
  java.util.List<org.opengis.filter.identity.FeatureId> addFeatures(org.geotools.feature.FeatureCollection<T, F> features) throws java.io.IOException;
  void removeFeatures(org.opengis.filter.Filter filter) throws java.io.IOException;
  void setTransaction(Transaction transaction);
}
