// Stand-in for GeoTools' org.opengis.geometry.DirectPosition, written from this project's calls, not from GeoTools' source.
package org.opengis.geometry;

public interface DirectPosition {
  double getOrdinate(int dim);
}
