// Stand-in for GeoTools' org.opengis.filter.spatial.Intersects, written from this project's calls, not from GeoTools' source.
package org.opengis.filter.spatial;

public interface Intersects extends BinarySpatialOperator {
}
