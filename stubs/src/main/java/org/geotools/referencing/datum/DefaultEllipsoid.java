// Stand-in for GeoTools' org.geotools.referencing.datum.DefaultEllipsoid, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing.datum;

/** SPHEROID[name, semi-major axis in metres, inverse flattening]; an inverse flattening of 0 (a sphere) is kept as infinity. */
public class DefaultEllipsoid implements org.opengis.referencing.datum.Ellipsoid {
  private final double semiMajorAxis, inverseFlattening;
  public DefaultEllipsoid(double semiMajorAxis, double inverseFlattening) {
    this.semiMajorAxis = semiMajorAxis; this.inverseFlattening = inverseFlattening == 0 ? Double.POSITIVE_INFINITY : inverseFlattening; }
  public double getSemiMajorAxis() { return semiMajorAxis; }
  public double getInverseFlattening() { return inverseFlattening; }
}
