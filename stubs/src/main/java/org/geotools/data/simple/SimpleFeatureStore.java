// Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureStore, written from this project's calls, not from GeoTools' source.
package org.geotools.data.simple;

public interface SimpleFeatureStore extends SimpleFeatureSource, org.geotools.data.FeatureStore<org.opengis.feature.simple.SimpleFeatureType, org.opengis.feature.simple.SimpleFeature> {
  void modifyFeatures(String name, Object attributeValue, org.opengis.filter.Filter filter) throws java.io.IOException;
}
