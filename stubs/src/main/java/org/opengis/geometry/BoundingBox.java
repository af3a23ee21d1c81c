// Stand-in for GeoTools' org.opengis.geometry.BoundingBox, written from this project's calls, not from GeoTools' source.
package org.opengis.geometry;

public interface BoundingBox extends Envelope {
  double getMinX(); double getMaxX(); double getMinY(); double getMaxY();
}
