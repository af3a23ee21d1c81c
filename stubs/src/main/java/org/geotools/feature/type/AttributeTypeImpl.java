// Stand-in for GeoTools' org.geotools.feature.type.AttributeTypeImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.feature.type;

/** Type of a plain attribute: a name and a Java binding. */
public class AttributeTypeImpl implements org.opengis.feature.type.AttributeType {
  private final org.opengis.feature.type.Name name;
  private final Class<?> binding;
  public AttributeTypeImpl(org.opengis.feature.type.Name name, Class<?> binding) { this.name = name; this.binding = binding; }
  public Class<?> getBinding() { return binding; }
}
