// Stand-in for GeoTools' org.geotools.feature.simple.SimpleFeatureBuilder, written from this project's calls, not from GeoTools' source.
package org.geotools.feature.simple;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** Collects values in schema order (converted to the attribute bindings) and builds a SimpleFeatureImpl. */
public class SimpleFeatureBuilder {
  private final SimpleFeatureType type;
  private Object[] values;
  private int next;
  public SimpleFeatureBuilder(SimpleFeatureType featureType) { this.type = featureType; reset(); }
  public void reset() { values = new Object[type.getAttributeCount()]; next = 0; }
  public void add(Object value) { set(next, value); }
  public void set(int index, Object value) {
    values[index] = org.geotools.util.Converters.convert(value, type.getAttributeDescriptors().get(index).getType().getBinding());
    next = index + 1;
  }
  /** Builds the feature; a null id gets a generated unique "fid-..." id. The builder is reset. */
  public SimpleFeature buildFeature(String id) {
    SimpleFeature f = new SimpleFeatureImpl(values, type, id != null ? id : createDefaultFeatureId());
    reset();
    return f;
  }
  public static String createDefaultFeatureId() { return "fid-" + java.util.UUID.randomUUID(); }
}
