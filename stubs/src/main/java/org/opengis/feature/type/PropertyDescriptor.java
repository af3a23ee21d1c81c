// Stand-in for GeoTools' org.opengis.feature.type.PropertyDescriptor, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.type;

public interface PropertyDescriptor {
  Name getName();
  PropertyType getType();
}
