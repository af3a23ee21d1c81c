// Stand-in for GeoTools' org.geotools.styling.RasterSymbolizer, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface RasterSymbolizer extends Symbolizer {
  void setChannelSelection(ChannelSelection channel);
  void setColorMap(ColorMap colorMap);
  ChannelSelection getChannelSelection();
  ColorMap getColorMap();
}
