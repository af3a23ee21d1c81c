// Stand-in for GeoTools' org.opengis.feature.type.FeatureType, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.type;

public interface FeatureType {
  Name getName();
  java.util.Collection<PropertyDescriptor> getDescriptors();
  GeometryDescriptor getGeometryDescriptor();
  org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem();
}
