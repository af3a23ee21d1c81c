// Stand-in for GeoTools' org.geotools.parameter.DefaultParameterDescriptor, written from this project's calls, not from GeoTools' source.
package org.geotools.parameter;

import org.opengis.parameter.ParameterDescriptor;
import org.opengis.parameter.ParameterValue;

/** A named parameter with a default value; createValue() gives a value holder starting at the default. */
public class DefaultParameterDescriptor<T> implements ParameterDescriptor<T> {
  private final String name;
  private final Class<T> valueClass;
  private final T defaultValue;

  public DefaultParameterDescriptor(String name, Class<T> valueClass, T defaultValue) {
    this.name = name; this.valueClass = valueClass; this.defaultValue = defaultValue; }

  public String toString() { return name; }

  public ParameterValue<T> createValue() {
    return new ParameterValue<T>() {
      private T value = defaultValue;
      public ParameterDescriptor<T> getDescriptor() { return DefaultParameterDescriptor.this; }
      public T getValue() { return value; }
      public void setValue(Object v) { value = valueClass.cast(v); }
    };
  }
}
