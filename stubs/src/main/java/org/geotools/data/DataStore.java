// Stand-in for GeoTools' org.geotools.data.DataStore, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

public interface DataStore extends DataAccess<org.opengis.feature.simple.SimpleFeatureType, org.opengis.feature.simple.SimpleFeature> {
  String[] getTypeNames() throws java.io.IOException;
  org.geotools.data.simple.SimpleFeatureSource getFeatureSource(String typeName) throws java.io.IOException;
  /** Creates the storage for a new feature type. */
  void createSchema(org.opengis.feature.simple.SimpleFeatureType featureType) throws java.io.IOException;
}
