// Stand-in for GeoTools' org.opengis.referencing.cs.CoordinateSystemAxis, written from this project's calls, not from GeoTools' source.
package org.opengis.referencing.cs;

public interface CoordinateSystemAxis {
  javax.measure.unit.Unit<?> getUnit();
}
