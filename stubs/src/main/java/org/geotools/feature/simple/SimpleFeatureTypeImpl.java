// Stand-in for GeoTools' org.geotools.feature.simple.SimpleFeatureTypeImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.feature.simple;

import java.util.*;
import org.opengis.feature.type.*;

/** A flat feature type: attributes in schema order, the default geometry among them (or null). */
public class SimpleFeatureTypeImpl implements org.opengis.feature.simple.SimpleFeatureType {
  private final Name name;
  private final List<AttributeDescriptor> attrs;
  private final GeometryDescriptor geom;
  public SimpleFeatureTypeImpl(Name name, List<AttributeDescriptor> attrs, GeometryDescriptor defaultGeometry) {
    this.name = name; this.attrs = Collections.unmodifiableList(new ArrayList<>(attrs)); this.geom = defaultGeometry;
  }
  public Name getName() { return name; }
  public String getTypeName() { return name.getLocalPart(); }
  public List<AttributeDescriptor> getAttributeDescriptors() { return attrs; }
  public Collection<PropertyDescriptor> getDescriptors() { return new ArrayList<PropertyDescriptor>(attrs); }
  public int getAttributeCount() { return attrs.size(); }
  public GeometryDescriptor getGeometryDescriptor() { return geom; }
  public org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem() {
    return geom instanceof org.geotools.feature.type.GeometryDescriptorImpl ? ((org.geotools.feature.type.GeometryDescriptorImpl) geom).getCoordinateReferenceSystem() : null;
  }
  public AttributeDescriptor getDescriptor(int index) { return attrs.get(index); }
  public AttributeDescriptor getDescriptor(String name) { int i = indexOf(name); return i < 0 ? null : attrs.get(i); }
  /** Position of the named attribute, -1 when absent. */
  public int indexOf(String name) {
    for (int i = 0; i < attrs.size(); i++) if (attrs.get(i).getLocalName().equals(name)) return i;
    return -1;
  }
}
