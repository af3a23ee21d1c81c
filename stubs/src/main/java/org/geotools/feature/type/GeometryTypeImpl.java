// Stand-in for GeoTools' org.geotools.feature.type.GeometryTypeImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.feature.type;

/** Type of a geometry attribute: a JTS binding and a CRS (may be null). */
public class GeometryTypeImpl extends AttributeTypeImpl implements org.opengis.feature.type.GeometryType {
  private final org.opengis.referencing.crs.CoordinateReferenceSystem crs;
  public GeometryTypeImpl(org.opengis.feature.type.Name name, Class<?> binding, org.opengis.referencing.crs.CoordinateReferenceSystem crs) { super(name, binding); this.crs = crs; }
  public org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem() { return crs; }
}
