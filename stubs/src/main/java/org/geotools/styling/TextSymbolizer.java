// Stand-in for GeoTools' org.geotools.styling.TextSymbolizer, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface TextSymbolizer extends Symbolizer {
  org.opengis.filter.expression.Expression getLabel();
  Font getFont();
  Fill getFill();
  Halo getHalo();
  LabelPlacement getLabelPlacement();
}
