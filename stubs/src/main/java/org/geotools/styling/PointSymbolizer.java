// Stand-in for GeoTools' org.geotools.styling.PointSymbolizer, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface PointSymbolizer extends Symbolizer {
  Graphic getGraphic();
}
