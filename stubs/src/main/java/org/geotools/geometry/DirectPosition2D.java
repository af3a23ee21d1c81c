// Stand-in for GeoTools' org.geotools.geometry.DirectPosition2D, written from this project's calls, not from GeoTools' source.
package org.geotools.geometry;

public class DirectPosition2D extends java.awt.geom.Point2D.Double implements org.opengis.geometry.DirectPosition {
  private final org.opengis.referencing.crs.CoordinateReferenceSystem crs;
  public DirectPosition2D(org.opengis.referencing.crs.CoordinateReferenceSystem crs, double x, double y) { super(x, y); this.crs = crs; }
  public java.awt.geom.Point2D toPoint2D() { return new java.awt.geom.Point2D.Double(x, y); }
  public double getOrdinate(int dim) { return dim == 0 ? x : y; }
}
