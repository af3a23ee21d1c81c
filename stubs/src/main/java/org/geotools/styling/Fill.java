// Stand-in for GeoTools' org.geotools.styling.Fill, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

/** A solid colour at an opacity, or a tiled graphic when getGraphicFill() is set. */
public interface Fill {
  org.opengis.filter.expression.Expression getColor();
  org.opengis.filter.expression.Expression getOpacity();
  Graphic getGraphicFill();
}
