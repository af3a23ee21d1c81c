// Stand-in for GeoTools' org.opengis.feature.type.AttributeDescriptor, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.type;

public interface AttributeDescriptor extends PropertyDescriptor {
  AttributeType getType();
  String getLocalName();
  Object getDefaultValue();
}
