// Stand-in for GeoTools' org.geotools.geometry.jts.ReferencedEnvelope, written from this project's calls, not from GeoTools' source.
package org.geotools.geometry.jts;

/** A JTS envelope with a CRS; empty means JTS "null" (a single point is not empty). */
public class ReferencedEnvelope extends com.vividsolutions.jts.geom.Envelope implements org.opengis.geometry.BoundingBox {
  private final org.opengis.referencing.crs.CoordinateReferenceSystem crs;
  public ReferencedEnvelope(org.opengis.referencing.crs.CoordinateReferenceSystem crs) { this.crs = crs; }
  public ReferencedEnvelope(double x1, double x2, double y1, double y2, org.opengis.referencing.crs.CoordinateReferenceSystem crs) { super(x1, x2, y1, y2); this.crs = crs; }
  public ReferencedEnvelope(com.vividsolutions.jts.geom.Envelope envelope, org.opengis.referencing.crs.CoordinateReferenceSystem crs) { super(envelope); this.crs = crs; }
  public ReferencedEnvelope(ReferencedEnvelope envelope) { super(envelope); this.crs = envelope.getCoordinateReferenceSystem(); }
  public ReferencedEnvelope(org.opengis.geometry.BoundingBox bbox) {
    this.crs = bbox.getCoordinateReferenceSystem();
    if (!(bbox instanceof com.vividsolutions.jts.geom.Envelope && ((com.vividsolutions.jts.geom.Envelope) bbox).isNull())) init(bbox.getMinX(), bbox.getMaxX(), bbox.getMinY(), bbox.getMaxY());
  }
  public org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem() { return crs; }
  public boolean isEmpty() { return isNull(); }
}
