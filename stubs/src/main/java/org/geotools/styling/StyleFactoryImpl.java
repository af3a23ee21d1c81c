// Stand-in for GeoTools' org.geotools.styling.StyleFactoryImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

import java.util.*;
import org.opengis.filter.expression.Expression;
import org.opengis.style.GraphicalSymbol;

/** Builds styles as plain data objects; a null expression means the SLD default (see the renderer). */
public class StyleFactoryImpl implements StyleFactory {
  public RasterSymbolizer getDefaultRasterSymbolizer() { return new RasterSymbolizerImpl(); }
  public RasterSymbolizer createRasterSymbolizer() { return new RasterSymbolizerImpl(); }
  public ContrastEnhancement contrastEnhancement(Expression gamma, org.opengis.style.ContrastMethod method) { return new ContrastEnhancementImpl(gamma, method); }
  public SelectedChannelType createSelectedChannelType(String name, ContrastEnhancement enhancement) { return new SelectedChannelTypeImpl(name, enhancement); }
  public ChannelSelection channelSelection(SelectedChannelType red, SelectedChannelType green, SelectedChannelType blue) { return new ChannelSelectionImpl(red, green, blue); }
  public ColorMap createColorMap() { return new ColorMapImpl(); }
  public ColorMapEntry createColorMapEntry() { return new ColorMapEntryImpl(); }
  public Stroke createStroke(Expression color, Expression width, Expression opacity) { return new StrokeImpl(color, width, opacity, null, null); }
  /**
   * Ignores lineJoin, lineCap, graphicFill and graphicStroke and keeps only color, width, opacity,
   * dash array and dash offset, whereas GeoTools stores all of them on the stroke.
   */
  public Stroke createStroke(Expression color, Expression width, Expression opacity, Expression lineJoin, Expression lineCap, float[] dashArray, Expression dashOffset, Graphic graphicFill, Graphic graphicStroke) {
    return new StrokeImpl(color, width, opacity, dashArray, dashOffset);
  }
  public Fill createFill(Expression color, Expression opacity) { return new FillImpl(color, opacity, null); }
  public Fill createFill(Expression color, Expression backgroundColor, Expression opacity, Graphic fill) { return new FillImpl(color, opacity, fill); }
  public Halo createHalo(Fill fill, Expression radius) { return new HaloImpl(fill, radius); }
  /**
   * Keeps only the first font (null when the array is null or empty) and ignores
   * geometryPropertyName; GeoTools keeps every font and records the geometry name.
   */
  public TextSymbolizer createTextSymbolizer(Fill fill, Font[] fonts, Halo halo, Expression label, LabelPlacement labelPlacement, String geometryPropertyName) {
    return new TextSymbolizerImpl(fill, fonts == null || fonts.length == 0 ? null : fonts[0], halo, label, labelPlacement);
  }
  /**
   * Like the point and polygon creators below, this drops geometryPropertyName, so no symbolizer
   * built here carries a geometry name; GeoTools records it.
   */
  public LineSymbolizer createLineSymbolizer(Stroke stroke, String geometryPropertyName) { return new LineSymbolizerImpl(stroke); }
  public PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName) { return new PointSymbolizerImpl(graphic); }
  public PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill, String geometryPropertyName) { return new PolygonSymbolizerImpl(stroke, fill); }
  public Mark createMark() { return new MarkImpl("square"); }
  /**
   * Marks here start with a null stroke and fill, unlike GeoTools' well-known marks, which come
   * with a default stroke and fill; SLD.createSimpleStyle sets both itself.
   */
  public Mark getCircleMark() { return new MarkImpl("circle"); }
  public Mark getSquareMark() { return new MarkImpl("square"); }
  public Mark getCrossMark() { return new MarkImpl("cross"); }
  public Mark getXMark() { return new MarkImpl("x"); }
  public Mark getTriangleMark() { return new MarkImpl("triangle"); }
  public Mark getStarMark() { return new MarkImpl("star"); }
  /** A graphic holding one default (square) mark and no size (6 pixels when drawn). */
  public Graphic createDefaultGraphic() { GraphicImpl g = new GraphicImpl(); g.symbols.add(new MarkImpl("square")); return g; }

  static class StyleImpl implements Style {
    final List<FeatureTypeStyle> ftss = new ArrayList<>();
    public List<FeatureTypeStyle> featureTypeStyles() { return ftss; }
  }
  static class FeatureTypeStyleImpl implements FeatureTypeStyle {
    final List<Rule> rules = new ArrayList<>();
    public List<Rule> rules() { return rules; }
  }
  /**
   * There is no setter and nothing here assigns filter, so every rule gives a null filter, which
   * the Rule interface documents as accepting all features; GeoTools' Rule can be given a filter.
   */
  static class RuleImpl implements Rule {
    final List<Symbolizer> symbolizers = new ArrayList<>();
    org.opengis.filter.Filter filter;
    public List<Symbolizer> symbolizers() { return symbolizers; }
    public org.opengis.filter.Filter getFilter() { return filter; }
  }
  static class StrokeImpl implements Stroke {
    final Expression color, width, opacity, dashOffset; final float[] dashArray;
    StrokeImpl(Expression color, Expression width, Expression opacity, float[] dashArray, Expression dashOffset) {
      this.color = color; this.width = width; this.opacity = opacity; this.dashArray = dashArray; this.dashOffset = dashOffset;
    }
    public Expression getColor() { return color; }
    public Expression getWidth() { return width; }
    public Expression getOpacity() { return opacity; }
    public float[] getDashArray() { return dashArray; }
    public Expression getDashOffset() { return dashOffset; }
  }
  static class FillImpl implements Fill {
    final Expression color, opacity; final Graphic graphic;
    FillImpl(Expression color, Expression opacity, Graphic graphic) { this.color = color; this.opacity = opacity; this.graphic = graphic; }
    public Expression getColor() { return color; }
    public Expression getOpacity() { return opacity; }
    public Graphic getGraphicFill() { return graphic; }
  }
  static class GraphicImpl implements Graphic {
    final List<GraphicalSymbol> symbols = new ArrayList<>();
    Expression size;
    public List<GraphicalSymbol> graphicalSymbols() { return symbols; }
    public void setSize(Expression size) { this.size = size; }
    public Expression getSize() { return size; }
  }
  static class MarkImpl implements Mark {
    final String name; Stroke stroke; Fill fill; ExternalMark external;
    MarkImpl(String name) { this.name = name; }
    public void setStroke(Stroke stroke) { this.stroke = stroke; }
    public void setFill(Fill fill) { this.fill = fill; }
    public void setExternalMark(ExternalMark mark) { this.external = mark; }
    public Stroke getStroke() { return stroke; }
    public Fill getFill() { return fill; }
    public ExternalMark getExternalMark() { return external; }
    public String getWellKnownName() { return name; }
  }
  static class FontImpl implements Font {
    final List<Expression> family; final Expression style, weight, size;
    FontImpl(Expression family, Expression style, Expression weight, Expression size) { this.family = Collections.singletonList(family); this.style = style; this.weight = weight; this.size = size; }
    public List<Expression> getFamily() { return family; }
    public Expression getStyle() { return style; }
    public Expression getWeight() { return weight; }
    public Expression getSize() { return size; }
  }
  static class HaloImpl implements Halo {
    final Fill fill; final Expression radius;
    HaloImpl(Fill fill, Expression radius) { this.fill = fill; this.radius = radius; }
    public Fill getFill() { return fill; }
    public Expression getRadius() { return radius; }
  }
  static class PointPlacementImpl implements PointPlacement {}
  static class LinePlacementImpl implements LinePlacement {
    final Expression offset;
    LinePlacementImpl(Expression offset) { this.offset = offset; }
    public Expression getPerpendicularOffset() { return offset; }
  }
  static class PointSymbolizerImpl implements PointSymbolizer {
    final Graphic graphic;
    PointSymbolizerImpl(Graphic graphic) { this.graphic = graphic; }
    public Graphic getGraphic() { return graphic; }
  }
  static class LineSymbolizerImpl implements LineSymbolizer {
    final Stroke stroke;
    LineSymbolizerImpl(Stroke stroke) { this.stroke = stroke; }
    public Stroke getStroke() { return stroke; }
  }
  static class PolygonSymbolizerImpl implements PolygonSymbolizer {
    final Stroke stroke; final Fill fill;
    PolygonSymbolizerImpl(Stroke stroke, Fill fill) { this.stroke = stroke; this.fill = fill; }
    public Stroke getStroke() { return stroke; }
    public Fill getFill() { return fill; }
  }
  static class TextSymbolizerImpl implements TextSymbolizer {
    final Fill fill; final Font font; final Halo halo; final Expression label; final LabelPlacement placement;
    TextSymbolizerImpl(Fill fill, Font font, Halo halo, Expression label, LabelPlacement placement) { this.fill = fill; this.font = font; this.halo = halo; this.label = label; this.placement = placement; }
    public Expression getLabel() { return label; }
    public Font getFont() { return font; }
    public Fill getFill() { return fill; }
    public Halo getHalo() { return halo; }
    public LabelPlacement getLabelPlacement() { return placement; }
  }
  static class RasterSymbolizerImpl implements RasterSymbolizer {
    ChannelSelection channels; ColorMap colorMap;
    public void setChannelSelection(ChannelSelection channel) { this.channels = channel; }
    public void setColorMap(ColorMap colorMap) { this.colorMap = colorMap; }
    public ChannelSelection getChannelSelection() { return channels; }
    public ColorMap getColorMap() { return colorMap; }
  }
  static class ColorMapImpl implements ColorMap {
    final List<ColorMapEntry> entries = new ArrayList<>();
    public void addColorMapEntry(ColorMapEntry entry) { entries.add(entry); }
    public ColorMapEntry[] getColorMapEntries() { return entries.toArray(new ColorMapEntry[0]); }
  }
  static class ColorMapEntryImpl implements ColorMapEntry {
    String label; Expression color, opacity, quantity;
    public void setLabel(String label) { this.label = label; }
    public void setColor(Expression color) { this.color = color; }
    public void setOpacity(Expression opacity) { this.opacity = opacity; }
    public void setQuantity(Expression quantity) { this.quantity = quantity; }
    public Expression getColor() { return color; }
    public Expression getOpacity() { return opacity; }
    public Expression getQuantity() { return quantity; }
  }
  /**
   * Gamma is stored but has no getter, so only the method can be read back; GeoTools'
   * ContrastEnhancement exposes the gamma value.
   */
  static class ContrastEnhancementImpl implements ContrastEnhancement {
    final Expression gamma; final org.opengis.style.ContrastMethod method;
    ContrastEnhancementImpl(Expression gamma, org.opengis.style.ContrastMethod method) { this.gamma = gamma; this.method = method; }
    public org.opengis.style.ContrastMethod getMethod() { return method; }
  }
  static class SelectedChannelTypeImpl implements SelectedChannelType {
    final String name; final ContrastEnhancement ce;
    SelectedChannelTypeImpl(String name, ContrastEnhancement ce) { this.name = name; this.ce = ce; }
    public String getChannelName() { return name; }
    public ContrastEnhancement getContrastEnhancement() { return ce; }
  }
  static class ChannelSelectionImpl implements ChannelSelection {
    final SelectedChannelType[] rgb;
    /**
     * Always holds exactly three channels; GeoTools' ChannelSelection can also hold a single gray
     * channel, which this stub cannot represent.
     */
    ChannelSelectionImpl(SelectedChannelType r, SelectedChannelType g, SelectedChannelType b) { rgb = new SelectedChannelType[] {r, g, b}; }
    public SelectedChannelType[] getRGBChannels() { return rgb; }
  }
}
