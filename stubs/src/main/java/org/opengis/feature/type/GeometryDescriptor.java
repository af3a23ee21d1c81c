// Stand-in for GeoTools' org.opengis.feature.type.GeometryDescriptor, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.type;

public interface GeometryDescriptor extends AttributeDescriptor {
  GeometryType getType();
}
