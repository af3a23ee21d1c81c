// Stand-in for GeoTools' org.geotools.referencing.GeodeticCalculator, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing;

import net.sf.geographiclib.Geodesic;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.referencing.datum.Ellipsoid;

/** Geodesic distance on an ellipsoid, computed by GeographicLib; points in decimal degrees. */
public class GeodeticCalculator {
  private final Geodesic geodesic;
  private double startLon, startLat, destLon, destLat;

  /** On WGS 84. */
  public GeodeticCalculator() { this(DefaultGeographicCRS.WGS84); }

  /** On the ellipsoid of crs (WGS 84 when it has none). */
  public GeodeticCalculator(org.opengis.referencing.crs.CoordinateReferenceSystem crs) {
    Ellipsoid e = CRS.getEllipsoid(crs);
    if (e == null) e = DefaultGeographicCRS.WGS84.getEllipsoid();
    geodesic = new Geodesic(e.getSemiMajorAxis(), 1 / e.getInverseFlattening());
  }

  public void setStartingGeographicPoint(double longitude, double latitude) { startLon = longitude; startLat = latitude; }
  public void setDestinationGeographicPoint(double longitude, double latitude) { destLon = longitude; destLat = latitude; }

  /** Metres along the geodesic from the starting to the destination point. */
  public double getOrthodromicDistance() { return geodesic.Inverse(startLat, startLon, destLat, destLon).s12; }
}
