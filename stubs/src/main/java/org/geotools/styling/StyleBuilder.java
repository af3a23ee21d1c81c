// Stand-in for GeoTools' org.geotools.styling.StyleBuilder, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public class StyleBuilder {
  private final org.opengis.filter.FilterFactory2 ff;
  public StyleBuilder(org.opengis.filter.FilterFactory2 filterFactory) { this.ff = filterFactory; }
  public LinePlacement createLinePlacement(double offset) { return new StyleFactoryImpl.LinePlacementImpl(ff.literal(offset)); }
  public PointPlacement createPointPlacement() { return new StyleFactoryImpl.PointPlacementImpl(); }
  /** Family, italic/normal, bold/normal and point size of the AWT font. */
  public Font createFont(java.awt.Font font) {
    return new StyleFactoryImpl.FontImpl(ff.literal(font.getName()), ff.literal(font.isItalic() ? "italic" : "normal"),
        ff.literal(font.isBold() ? "bold" : "normal"), ff.literal(font.getSize2D()));
  }
  public Fill createFill(java.awt.Color fillColor) { return new StyleFactoryImpl.FillImpl(ff.literal(fillColor), ff.literal(1.0), null); }
  public org.opengis.filter.expression.Expression attributeExpression(String attributeName) { return ff.property(attributeName); }
}
