// Stand-in for GeoTools' org.opengis.feature.simple.SimpleFeature, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.simple;

public interface SimpleFeature extends org.opengis.feature.Feature {
  String getID();
  SimpleFeatureType getFeatureType();
  int getAttributeCount();
  java.util.List<Object> getAttributes();
  Object getAttribute(int index);
  Object getAttribute(String name);
  void setAttribute(int index, Object value);
  Object getDefaultGeometry();
  void setDefaultGeometry(Object geometry);
}
