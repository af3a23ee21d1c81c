// Stand-in for GeoTools' org.opengis.parameter.ParameterDescriptor, written from this project's calls, not from GeoTools' source.
package org.opengis.parameter;

public interface ParameterDescriptor<T> {
}
