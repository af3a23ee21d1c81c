// Stand-in for GeoTools' org.opengis.feature.Property, written from this project's calls, not from GeoTools' source.
package org.opengis.feature;

public interface Property {
  Object getValue();
}
