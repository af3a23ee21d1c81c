// Stand-in for GeoTools' org.opengis.parameter.GeneralParameterValue, written from this project's calls, not from GeoTools' source.
package org.opengis.parameter;

public interface GeneralParameterValue {
}
