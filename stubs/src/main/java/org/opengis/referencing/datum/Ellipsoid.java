// Stand-in for GeoTools' org.opengis.referencing.datum.Ellipsoid, written from this project's calls, not from GeoTools' source.
package org.opengis.referencing.datum;

public interface Ellipsoid {
  double getSemiMajorAxis();
  double getInverseFlattening();
}
