// Stand-in for GeoTools' org.opengis.geometry.Envelope, written from this project's calls, not from GeoTools' source.
package org.opengis.geometry;

public interface Envelope {
  org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem();
}
