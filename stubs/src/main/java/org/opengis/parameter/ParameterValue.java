// Stand-in for GeoTools' org.opengis.parameter.ParameterValue, written from this project's calls, not from GeoTools' source.
package org.opengis.parameter;

public interface ParameterValue<T> extends GeneralParameterValue {
  ParameterDescriptor<T> getDescriptor();
  T getValue();
  void setValue(Object value);
}
