// Stand-in for GeoTools' org.geotools.styling.LinePlacement, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

/** Label along a line, shifted by a perpendicular offset in pixels. */
public interface LinePlacement extends LabelPlacement {
  org.opengis.filter.expression.Expression getPerpendicularOffset();
}
