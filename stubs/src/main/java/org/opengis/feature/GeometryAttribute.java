// Stand-in for GeoTools' org.opengis.feature.GeometryAttribute, written from this project's calls, not from GeoTools' source.
package org.opengis.feature;

public interface GeometryAttribute extends Property {
}
