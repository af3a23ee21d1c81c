// Stand-in for GeoTools' org.geotools.feature.simple.SimpleFeatureImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.feature.simple;

import org.opengis.feature.simple.SimpleFeatureType;

/** A feature holding one value per attribute of its type, in schema order. */
public class SimpleFeatureImpl implements org.opengis.feature.simple.SimpleFeature {
  private final Object[] values;
  private final SimpleFeatureType type;
  private final String id;
  public SimpleFeatureImpl(Object[] values, SimpleFeatureType type, String id) { this.values = values; this.type = type; this.id = id; }
  public String getID() { return id; }
  public org.opengis.filter.identity.FeatureId getIdentifier() { return new org.geotools.filter.identity.FeatureIdImpl(id); }
  public SimpleFeatureType getFeatureType() { return type; }
  public int getAttributeCount() { return values.length; }
  public java.util.List<Object> getAttributes() { return new java.util.ArrayList<>(java.util.Arrays.asList(values)); }
  public Object getAttribute(int index) { return values[index]; }
  public Object getAttribute(String name) { int i = type.indexOf(name); return i < 0 ? null : values[i]; }
  public void setAttribute(int index, Object value) { values[index] = value; }
  private int geomIndex() { return type.getGeometryDescriptor() == null ? -1 : type.indexOf(type.getGeometryDescriptor().getLocalName()); }
  public Object getDefaultGeometry() { int i = geomIndex(); return i < 0 ? null : values[i]; }
  public void setDefaultGeometry(Object geometry) { int i = geomIndex(); if (i >= 0) values[i] = geometry; }
  /** The named attribute's value as a property, null for an unknown name. */
  public org.opengis.feature.Property getProperty(String name) {
    final int i = type.indexOf(name);
    if (i < 0) return null;
    return new org.opengis.feature.GeometryAttribute() { public Object getValue() { return values[i]; } };
  }
  public org.opengis.feature.GeometryAttribute getDefaultGeometryProperty() {
    final int i = geomIndex();
    return i < 0 ? null : new org.opengis.feature.GeometryAttribute() { public Object getValue() { return values[i]; } };
  }
  /** Envelope of the default geometry in the type's CRS; empty without geometry. */
  public org.opengis.geometry.BoundingBox getBounds() {
    Object g = getDefaultGeometry();
    com.vividsolutions.jts.geom.Envelope e = g instanceof com.vividsolutions.jts.geom.Geometry ? ((com.vividsolutions.jts.geom.Geometry) g).getEnvelopeInternal() : new com.vividsolutions.jts.geom.Envelope();
    return new org.geotools.geometry.jts.ReferencedEnvelope(e, type.getCoordinateReferenceSystem());
  }
  public String toString() { return "SimpleFeatureImpl:" + id + java.util.Arrays.toString(values); }
}
