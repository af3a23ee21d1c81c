// Stand-in for GeoTools' org.geotools.styling.Mark, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface Mark extends org.opengis.style.GraphicalSymbol {
  void setStroke(Stroke stroke);
  void setFill(Fill fill);
  void setExternalMark(ExternalMark mark);
  Stroke getStroke();
  Fill getFill();
  ExternalMark getExternalMark();
  /** circle, square, cross, x, triangle or star. */
  String getWellKnownName();
}
