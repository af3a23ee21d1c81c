// Stand-in for GeoTools' org.geotools.styling.StyleFactory, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

/**
 * Declares only the StyleFactory methods this project calls; GeoTools' StyleFactory also has
 * creators such as createStyle, createRule and createFeatureTypeStyle, which are absent here.
 */
public interface StyleFactory {
  RasterSymbolizer getDefaultRasterSymbolizer();
  RasterSymbolizer createRasterSymbolizer();
  ContrastEnhancement contrastEnhancement(org.opengis.filter.expression.Expression gamma, org.opengis.style.ContrastMethod method);
  SelectedChannelType createSelectedChannelType(String name, ContrastEnhancement enhancement);
  ChannelSelection channelSelection(SelectedChannelType red, SelectedChannelType green, SelectedChannelType blue);
  ColorMap createColorMap();
  ColorMapEntry createColorMapEntry();
  Stroke createStroke(org.opengis.filter.expression.Expression color, org.opengis.filter.expression.Expression width, org.opengis.filter.expression.Expression opacity);
  Stroke createStroke(org.opengis.filter.expression.Expression color, org.opengis.filter.expression.Expression width, org.opengis.filter.expression.Expression opacity, org.opengis.filter.expression.Expression lineJoin, org.opengis.filter.expression.Expression lineCap, float[] dashArray, org.opengis.filter.expression.Expression dashOffset, Graphic graphicFill, Graphic graphicStroke);
  Fill createFill(org.opengis.filter.expression.Expression color, org.opengis.filter.expression.Expression opacity);
  Fill createFill(org.opengis.filter.expression.Expression color, org.opengis.filter.expression.Expression backgroundColor, org.opengis.filter.expression.Expression opacity, Graphic fill);
  Halo createHalo(Fill fill, org.opengis.filter.expression.Expression radius);
  TextSymbolizer createTextSymbolizer(Fill fill, Font[] fonts, Halo halo, org.opengis.filter.expression.Expression label, LabelPlacement labelPlacement, String geometryPropertyName);
  LineSymbolizer createLineSymbolizer(Stroke stroke, String geometryPropertyName);
  PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName);
  PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill, String geometryPropertyName);
  Mark createMark();
  Mark getCircleMark(); Mark getSquareMark(); Mark getCrossMark(); Mark getXMark(); Mark getTriangleMark(); Mark getStarMark();
  Graphic createDefaultGraphic();
}
