// Stand-in for GeoTools' org.opengis.referencing.crs.CoordinateReferenceSystem, written from this project's calls, not from GeoTools' source.
package org.opengis.referencing.crs;

public interface CoordinateReferenceSystem {
  String toWKT();
  org.opengis.referencing.cs.CoordinateSystem getCoordinateSystem();
  java.util.Set<org.opengis.referencing.ReferenceIdentifier> getIdentifiers();
}
