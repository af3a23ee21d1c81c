// Stand-in for GeoTools' org.geotools.referencing.cs.DefaultCoordinateSystemAxis, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing.cs;

/** An axis: its direction word (EAST, NORTH, ...) and JSR-275 unit; equal when both are. */
public record DefaultCoordinateSystemAxis(String direction, javax.measure.unit.Unit<?> unit) implements org.opengis.referencing.cs.CoordinateSystemAxis {
  public javax.measure.unit.Unit<?> getUnit() { return unit; }
}
