// Stand-in for GeoTools' org.geotools.styling.Graphic, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface Graphic {
  java.util.List<org.opengis.style.GraphicalSymbol> graphicalSymbols();
  void setSize(org.opengis.filter.expression.Expression size);
  org.opengis.filter.expression.Expression getSize();
}
