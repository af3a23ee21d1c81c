// Stand-in for GeoTools' org.geotools.referencing.cs.DefaultCoordinateSystem, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing.cs;

import java.util.List;
import org.opengis.referencing.cs.CoordinateSystemAxis;

/** The axes of a CRS; equal when the axes are. */
public record DefaultCoordinateSystem(List<CoordinateSystemAxis> axes) implements org.opengis.referencing.cs.CoordinateSystem {
  public int getDimension() { return axes.size(); }
  public CoordinateSystemAxis getAxis(int dimension) { return axes.get(dimension); }
}
