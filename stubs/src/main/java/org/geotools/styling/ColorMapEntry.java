// Stand-in for GeoTools' org.geotools.styling.ColorMapEntry, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface ColorMapEntry {
  void setLabel(String label);
  void setColor(org.opengis.filter.expression.Expression color);
  void setOpacity(org.opengis.filter.expression.Expression opacity);
  void setQuantity(org.opengis.filter.expression.Expression quantity);
  org.opengis.filter.expression.Expression getColor();
  org.opengis.filter.expression.Expression getOpacity();
  org.opengis.filter.expression.Expression getQuantity();
}
