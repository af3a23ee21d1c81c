// Stand-in for GeoTools' org.geotools.feature.simple.SimpleFeatureTypeBuilder, written from this project's calls, not from GeoTools' source.
package org.geotools.feature.simple;

import java.util.*;
import org.geotools.feature.NameImpl;
import org.geotools.feature.type.*;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

/** Builds a SimpleFeatureTypeImpl; attributes bound to a JTS geometry class become geometry attributes. */
public class SimpleFeatureTypeBuilder {
  private String name;
  private org.opengis.referencing.crs.CoordinateReferenceSystem crs;
  private String defaultGeometry;
  private int nextLength;
  private final List<AttributeDescriptor> attrs = new ArrayList<>();

  public void setName(String name) { this.name = name; }
  public void setCRS(org.opengis.referencing.crs.CoordinateReferenceSystem crs) { this.crs = crs; }
  /** Field length of the next attribute added. */
  public SimpleFeatureTypeBuilder length(int length) { this.nextLength = length; return this; }
  public void add(String name, Class<?> binding) {
    NameImpl n = new NameImpl(name);
    if (com.vividsolutions.jts.geom.Geometry.class.isAssignableFrom(binding)) attrs.add(new GeometryDescriptorImpl(new GeometryTypeImpl(n, binding, crs), n));
    else attrs.add(new AttributeDescriptorImpl(new AttributeTypeImpl(n, binding), n, nextLength, null));
    nextLength = 0;
  }
  /** Starts from a copy of the given type (name, CRS, attributes). */
  public void init(org.opengis.feature.simple.SimpleFeatureType type) {
    attrs.clear();
    name = type.getName().getLocalPart();
    crs = type.getCoordinateReferenceSystem();
    defaultGeometry = type.getGeometryDescriptor() == null ? null : type.getGeometryDescriptor().getLocalName();
    attrs.addAll(type.getAttributeDescriptors());
  }
  public org.opengis.feature.simple.SimpleFeatureType buildFeatureType() {
    GeometryDescriptor geom = null;
    for (AttributeDescriptor a : attrs)
      if (a instanceof GeometryDescriptor && (geom == null && defaultGeometry == null || a.getLocalName().equals(defaultGeometry))) geom = (GeometryDescriptor) a;
    SimpleFeatureTypeImpl t = new SimpleFeatureTypeImpl(new NameImpl(name), attrs, geom);
    attrs.clear(); name = null; crs = null; defaultGeometry = null; nextLength = 0;
    return t;
  }
}
