// Stand-in for GeoTools' org.opengis.feature.type.AttributeType, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.type;

public interface AttributeType extends PropertyType {
}
