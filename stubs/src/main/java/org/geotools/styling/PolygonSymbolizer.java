// Stand-in for GeoTools' org.geotools.styling.PolygonSymbolizer, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface PolygonSymbolizer extends Symbolizer {
  Stroke getStroke();
  Fill getFill();
}
