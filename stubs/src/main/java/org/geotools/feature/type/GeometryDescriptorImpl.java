// Stand-in for GeoTools' org.geotools.feature.type.GeometryDescriptorImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.feature.type;

public class GeometryDescriptorImpl extends AttributeDescriptorImpl implements org.opengis.feature.type.GeometryDescriptor {
  public GeometryDescriptorImpl(GeometryTypeImpl type, org.opengis.feature.type.Name name) { super(type, name, 0, null); }
  public GeometryTypeImpl getType() { return (GeometryTypeImpl) super.getType(); }
  public org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem() { return getType().getCoordinateReferenceSystem(); }
}
