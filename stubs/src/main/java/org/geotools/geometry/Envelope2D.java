// Stand-in for GeoTools' org.geotools.geometry.Envelope2D, written from this project's calls, not from GeoTools' source.
package org.geotools.geometry;

public class Envelope2D extends java.awt.geom.Rectangle2D.Double implements org.opengis.geometry.BoundingBox {
  private final org.opengis.referencing.crs.CoordinateReferenceSystem crs;
  public Envelope2D(org.opengis.referencing.crs.CoordinateReferenceSystem crs, java.awt.geom.Rectangle2D rect) {
    super(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()); this.crs = crs; }
  public org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem() { return crs; }
}
