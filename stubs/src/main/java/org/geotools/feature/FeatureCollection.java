// Stand-in for GeoTools' org.geotools.feature.FeatureCollection, written from this project's calls, not from GeoTools' source.
package org.geotools.feature;

public interface FeatureCollection<T extends org.opengis.feature.type.FeatureType, F extends org.opengis.feature.Feature> {
  FeatureIterator<F> features();
  T getSchema();
  int size();
  boolean isEmpty();
  org.geotools.geometry.jts.ReferencedEnvelope getBounds();
}
