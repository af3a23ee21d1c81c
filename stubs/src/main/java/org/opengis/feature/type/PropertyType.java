// Stand-in for GeoTools' org.opengis.feature.type.PropertyType, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.type;

public interface PropertyType {
  Class<?> getBinding();
}
