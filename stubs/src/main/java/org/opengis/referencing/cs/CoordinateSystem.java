// Stand-in for GeoTools' org.opengis.referencing.cs.CoordinateSystem, written from this project's calls, not from GeoTools' source.
package org.opengis.referencing.cs;

public interface CoordinateSystem {
  int getDimension();
  CoordinateSystemAxis getAxis(int dimension);
}
