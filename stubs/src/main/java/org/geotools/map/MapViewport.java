// Stand-in for GeoTools' org.geotools.map.MapViewport, written from this project's calls, not from GeoTools' source.
package org.geotools.map;

import org.geotools.geometry.jts.ReferencedEnvelope;

/** The map's CRS and the area of interest (empty until set). */
public class MapViewport {
  private org.opengis.referencing.crs.CoordinateReferenceSystem crs;
  private ReferencedEnvelope bounds = new ReferencedEnvelope((org.opengis.referencing.crs.CoordinateReferenceSystem) null);
  public void setCoordinateReferenceSystem(org.opengis.referencing.crs.CoordinateReferenceSystem crs) { this.crs = crs; }
  public org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem() { return crs; }
  public ReferencedEnvelope getBounds() { return new ReferencedEnvelope(bounds); }
  public void setBounds(ReferencedEnvelope bounds) { this.bounds = new ReferencedEnvelope(bounds); }
}
