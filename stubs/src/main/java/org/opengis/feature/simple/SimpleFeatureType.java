// Stand-in for GeoTools' org.opengis.feature.simple.SimpleFeatureType, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.simple;

public interface SimpleFeatureType extends org.opengis.feature.type.FeatureType {
  java.util.List<org.opengis.feature.type.AttributeDescriptor> getAttributeDescriptors();
  int getAttributeCount();
  String getTypeName();
  org.opengis.feature.type.AttributeDescriptor getDescriptor(int index);
  org.opengis.feature.type.AttributeDescriptor getDescriptor(String name);
  int indexOf(String name);
}
