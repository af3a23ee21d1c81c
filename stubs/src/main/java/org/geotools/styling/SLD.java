// Stand-in for GeoTools' org.geotools.styling.SLD, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

import java.awt.Color;

public class SLD {
  /** One style, one feature type style, one rule without filter holding the symbolizers in order. */
  public static Style wrapSymbolizers(Symbolizer... symbolizers) {
    StyleFactoryImpl.RuleImpl rule = new StyleFactoryImpl.RuleImpl();
    rule.symbolizers.addAll(java.util.Arrays.asList(symbolizers));
    StyleFactoryImpl.FeatureTypeStyleImpl fts = new StyleFactoryImpl.FeatureTypeStyleImpl();
    fts.rules.add(rule);
    StyleFactoryImpl.StyleImpl style = new StyleFactoryImpl.StyleImpl();
    style.ftss.add(fts);
    return style;
  }
  public static Style createSimpleStyle(org.opengis.feature.type.FeatureType type) { return createSimpleStyle(type, Color.BLACK); }
  /**
   * A style picked from the geometry binding: a circle mark for points, a line for lines, an outline with a
   * half-transparent fill for polygons; the raster wrapper schema "GridCoverage" gets a plain raster symbolizer.
   */
  public static Style createSimpleStyle(org.opengis.feature.type.FeatureType type, Color color) {
    StyleFactoryImpl sf = new StyleFactoryImpl();
    if (type.getName() != null && "GridCoverage".equalsIgnoreCase(type.getName().getLocalPart())) return wrapSymbolizers(sf.createRasterSymbolizer());
    org.opengis.filter.FilterFactory2 ff = org.geotools.factory.CommonFactoryFinder.getFilterFactory2(null);
    Class<?> binding = type.getGeometryDescriptor() == null ? Object.class : type.getGeometryDescriptor().getType().getBinding();
    Stroke stroke = sf.createStroke(ff.literal(color), ff.literal(1), ff.literal(1.0));
    Fill fill = sf.createFill(ff.literal(color), ff.literal(0.5));
    if (com.vividsolutions.jts.geom.Puntal.class.isAssignableFrom(binding)) {
      Mark mark = sf.getCircleMark(); mark.setStroke(stroke); mark.setFill(fill);
      Graphic g = sf.createDefaultGraphic(); g.graphicalSymbols().clear(); g.graphicalSymbols().add(mark);
      return wrapSymbolizers(sf.createPointSymbolizer(g, null));
    }
    if (com.vividsolutions.jts.geom.Lineal.class.isAssignableFrom(binding)) return wrapSymbolizers(sf.createLineSymbolizer(stroke, null));
    return wrapSymbolizers(sf.createPolygonSymbolizer(stroke, fill, null));
  }
}
