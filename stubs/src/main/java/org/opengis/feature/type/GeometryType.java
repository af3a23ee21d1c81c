// Stand-in for GeoTools' org.opengis.feature.type.GeometryType, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.type;

public interface GeometryType extends AttributeType {
}
