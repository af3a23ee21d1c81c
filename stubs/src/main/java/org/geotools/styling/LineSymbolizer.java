// Stand-in for GeoTools' org.geotools.styling.LineSymbolizer, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface LineSymbolizer extends Symbolizer {
  Stroke getStroke();
}
