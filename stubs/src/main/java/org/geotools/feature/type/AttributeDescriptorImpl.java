// Stand-in for GeoTools' org.geotools.feature.type.AttributeDescriptorImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.feature.type;

/** Describes one attribute of a feature type; length is the field length (0 = not set). */
public class AttributeDescriptorImpl implements org.opengis.feature.type.AttributeDescriptor {
  private final org.opengis.feature.type.AttributeType type;
  private final org.opengis.feature.type.Name name;
  private final int length;
  private final Object defaultValue;
  public AttributeDescriptorImpl(org.opengis.feature.type.AttributeType type, org.opengis.feature.type.Name name, int length, Object defaultValue) {
    this.type = type; this.name = name; this.length = length; this.defaultValue = defaultValue;
  }
  public org.opengis.feature.type.AttributeType getType() { return type; }
  public org.opengis.feature.type.Name getName() { return name; }
  public String getLocalName() { return name.getLocalPart(); }
  public Object getDefaultValue() { return defaultValue; }
  public int getLength() { return length; }
}
