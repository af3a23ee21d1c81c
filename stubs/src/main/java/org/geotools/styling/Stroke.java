// Stand-in for GeoTools' org.geotools.styling.Stroke, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface Stroke {
  org.opengis.filter.expression.Expression getColor();
  org.opengis.filter.expression.Expression getWidth();
  org.opengis.filter.expression.Expression getOpacity();
  float[] getDashArray();
  org.opengis.filter.expression.Expression getDashOffset();
}
