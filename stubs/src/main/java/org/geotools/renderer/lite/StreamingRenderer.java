// Stand-in for GeoTools' org.geotools.renderer.lite.StreamingRenderer, written from this project's calls, not from GeoTools' source.
package org.geotools.renderer.lite;

import com.vividsolutions.jts.awt.PointShapeFactory;
import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.*;
import com.vividsolutions.jts.linearref.LengthIndexedLine;
import java.awt.*;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.Map;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.feature.FeatureIterator;
import org.geotools.map.*;
import org.geotools.styling.*;
import org.geotools.styling.Font;
import org.geotools.styling.Stroke;
import org.opengis.filter.expression.Expression;

/**
 * A plain Java2D renderer: draws the visible layers of the map content bottom to top, each feature with the
 * symbolizers of the rules that accept it (expressions evaluated per feature), rasters through their colour
 * map or channel selection, and the labels last through the label cache.
 */
public class StreamingRenderer implements org.geotools.renderer.GTRenderer {
  /** Coloured raster images by symbolizer, each with the coverage it was made from. */
  private static final Map<RasterSymbolizer, Object[]> RASTERS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
  private MapContent mapContent;
  private RenderingHints java2dHints;
  private LabelCache labelCache = new org.geotools.renderer.label.LabelCacheImpl();

  public StreamingRenderer() {}
  public void setJava2DHints(RenderingHints hints) { this.java2dHints = hints; }
  /** Only "labelCache" is used; other keys are ignored. */
  public void setRendererHints(Map<?, ?> hints) { if (hints.get("labelCache") instanceof LabelCache) labelCache = (LabelCache) hints.get("labelCache"); }
  public void setMapContent(MapContent mapContent) { this.mapContent = mapContent; }

  /** Draws mapArea (world, y up) onto paintArea (pixels, y down), clipped to paintArea. */
  public void paint(Graphics2D graphics, Rectangle paintArea, Envelope mapArea) {
    if (mapContent == null || mapArea.getWidth() <= 0 || mapArea.getHeight() <= 0 || paintArea.isEmpty()) return;
    Graphics2D g = (Graphics2D) graphics.create();
    try {
      if (java2dHints != null) g.addRenderingHints(java2dHints);
      g.clip(paintArea);
      AffineTransform w2s = AffineTransform.getTranslateInstance(paintArea.x, paintArea.y);
      w2s.scale(paintArea.width / mapArea.getWidth(), -paintArea.height / mapArea.getHeight());
      w2s.translate(-mapArea.getMinX(), -mapArea.getMaxY());
      // features whose marks or outlines may reach into the area: 32 pixels around it
      Envelope reach = new Envelope(mapArea);
      reach.expandBy(32 * mapArea.getWidth() / paintArea.width, 32 * mapArea.getHeight() / paintArea.height);
      for (Layer layer : mapContent.layers()) {
        if (!layer.isVisible() || !(layer instanceof StyleLayer) || ((StyleLayer) layer).getStyle() == null) continue;
        Style style = ((StyleLayer) layer).getStyle();
        try {
          if (layer instanceof GridReaderLayer) drawRaster(g, ((GridReaderLayer) layer).getReader().read(null), style, w2s);
          else drawFeatures(g, layer, style, w2s, reach);
        } catch (Exception ex) {
          // A failing layer is only printed to standard error here, whereas GeoTools'
          // StreamingRenderer reports the error to the RenderListeners registered with it.
          System.err.println("StreamingRenderer.paint - layer " + layer.getTitle() + ": " + ex);
        }
      }
      labelCache.end(g);
    } finally {
      g.dispose();
    }
  }

  private void drawFeatures(Graphics2D g, Layer layer, Style style, AffineTransform w2s, Envelope reach) throws java.io.IOException {
    org.geotools.feature.FeatureCollection<?, ?> features = layer.getFeatureSource().getFeatures();
    for (FeatureTypeStyle fts : style.featureTypeStyles()) {
      FeatureIterator<?> it = features.features();
      try {
        while (it.hasNext()) {
          org.opengis.feature.Feature f = it.next();
          Object value = f instanceof org.opengis.feature.simple.SimpleFeature ? ((org.opengis.feature.simple.SimpleFeature) f).getDefaultGeometry() : null;
          if (!(value instanceof Geometry) || ((Geometry) value).isEmpty() || !reach.intersects(((Geometry) value).getEnvelopeInternal())) continue;
          for (Rule rule : fts.rules()) {
            if (rule.getFilter() != null && !rule.getFilter().evaluate(f)) continue;
            for (Symbolizer s : rule.symbolizers()) draw(g, s, f, (Geometry) value, w2s);
          }
        }
      } finally {
        it.close();
      }
    }
  }

  private void draw(Graphics2D g, Symbolizer s, Object f, Geometry geom, AffineTransform w2s) {
    boolean puntal = geom instanceof Puntal;
    if (s instanceof PolygonSymbolizer && !puntal) {
      Shape shape = shape(geom, w2s, null);
      if (paintFill(g, ((PolygonSymbolizer) s).getFill(), f)) g.fill(shape);
      g.setComposite(AlphaComposite.SrcOver);
      if (setStroke(g, ((PolygonSymbolizer) s).getStroke(), f)) g.draw(shape);
    } else if (s instanceof LineSymbolizer && !puntal) {
      if (setStroke(g, ((LineSymbolizer) s).getStroke(), f)) g.draw(shape(geom, w2s, null));
    } else if (s instanceof PointSymbolizer) {
      Graphic graphic = ((PointSymbolizer) s).getGraphic();
      for (Object symbol : graphic.graphicalSymbols()) {
        // Only the first Mark symbol is drawn here, and external graphics are skipped; GeoTools'
        // renderer can also draw an external graphic image as the point symbol.
        if (!(symbol instanceof Mark)) continue;
        Mark mark = (Mark) symbol;
        Shape shape = shape(puntal ? geom : geom.getCentroid(), w2s, markFactory(mark.getWellKnownName(), number(graphic.getSize(), f, 6)));
        if (paintFill(g, mark.getFill(), f)) g.fill(shape);
        g.setComposite(AlphaComposite.SrcOver);
        if (setStroke(g, mark.getStroke(), f)) g.draw(shape);
        break;
      }
    } else if (s instanceof TextSymbolizer) {
      label((TextSymbolizer) s, f, geom, w2s);
    }
  }

  /** The geometry in screen space; points become marks of the given factory. */
  private static Shape shape(Geometry geom, AffineTransform w2s, PointShapeFactory marks) {
    com.vividsolutions.jts.awt.PointTransformation pt = (c, p) -> w2s.transform(new Point2D.Double(c.x, c.y), p);
    return (marks == null ? new ShapeWriter(pt) : new ShapeWriter(pt, marks)).toShape(geom);
  }

  private static PointShapeFactory markFactory(String name, double size) {
    switch (name == null ? "" : name.toLowerCase()) {
      case "circle": return new PointShapeFactory.Circle(size);
      case "cross": return new PointShapeFactory.Cross(size);
      case "x": return new PointShapeFactory.X(size);
      case "triangle": return new PointShapeFactory.Triangle(size);
      case "star": return new PointShapeFactory.Star(size);
      default: return new PointShapeFactory.Square(size);
    }
  }

  /** Sets colour and width of the stroke (colour alpha times opacity); false when there is none to draw. */
  private static boolean setStroke(Graphics2D g, Stroke stroke, Object f) {
    if (stroke == null) return false;
    Color c = color(stroke.getColor(), f, Color.BLACK);
    float[] dash = stroke.getDashArray();
    boolean dashed = dash != null && dash.length > 0;
    for (int i = 0; dashed && i < dash.length; i++) dashed = dash[i] >= 0;
    if (dashed) dashed = dash.length > 1 || dash[0] > 0;
    // Cap and join are fixed to butt and miter here, whereas GeoTools applies the line cap and
    // line join that the stroke specifies.
    g.setStroke(new BasicStroke((float) number(stroke.getWidth(), f, 1), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
        dashed ? dash : null, (float) number(stroke.getDashOffset(), f, 0)));
    g.setColor(withOpacity(c, number(stroke.getOpacity(), f, 1)));
    return true;
  }

  /** Sets the fill paint: a tiled graphic (at opacity) or a colour (alpha times opacity); false when there is none. */
  private static boolean paintFill(Graphics2D g, Fill fill, Object f) {
    if (fill == null) return false;
    double opacity = number(fill.getOpacity(), f, 1);
    if (fill.getGraphicFill() != null) {
      BufferedImage tile = tile(fill.getGraphicFill(), f);
      if (tile == null) return false;
      g.setComposite(AlphaComposite.SrcOver.derive((float) Math.max(0, Math.min(1, opacity))));
      g.setPaint(new TexturePaint(tile, new java.awt.geom.Rectangle2D.Double(0, 0, tile.getWidth(), tile.getHeight())));
      return true;
    }
    g.setColor(withOpacity(color(fill.getColor(), f, Color.GRAY), opacity));
    return true;
  }

  /** The tile of a graphic fill: the external image of its mark, or the mark drawn in a square of the graphic's size. */
  private static BufferedImage tile(Graphic graphic, Object f) {
    for (Object symbol : graphic.graphicalSymbols()) {
      if (!(symbol instanceof Mark)) continue;
      Mark mark = (Mark) symbol;
      javax.swing.Icon icon = mark.getExternalMark() == null ? null : mark.getExternalMark().getInlineContent();
      if (icon != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig = img.createGraphics();
        icon.paintIcon(null, ig, 0, 0);
        ig.dispose();
        return img;
      }
      int size = (int) Math.max(1, Math.round(number(graphic.getSize(), f, 6)));
      BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
      Graphics2D ig = img.createGraphics();
      Shape shape = markFactory(mark.getWellKnownName(), size).createPoint(new Point2D.Double(size / 2.0, size / 2.0));
      if (paintFill(ig, mark.getFill(), f)) ig.fill(shape);
      ig.setComposite(AlphaComposite.SrcOver);
      if (setStroke(ig, mark.getStroke(), f)) ig.draw(shape);
      ig.dispose();
      return img;
    }
    return null;
  }

  /** Queues the label: polygons at an interior point, lines at their middle along the line, points beside the point. */
  private void label(TextSymbolizer ts, Object f, Geometry geom, AffineTransform w2s) {
    Object value = ts.getLabel() == null ? null : ts.getLabel().evaluate(f);
    String text = value == null ? "" : value.toString().trim();
    if (text.isEmpty()) return;
    Font font = ts.getFont();
    java.awt.Font awtFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);
    if (font != null) {
      Object family = font.getFamily().isEmpty() || font.getFamily().get(0) == null ? null : font.getFamily().get(0).evaluate(f);
      int style = ("bold".equalsIgnoreCase(string(font.getWeight(), f)) ? java.awt.Font.BOLD : 0)
          | ("italic".equalsIgnoreCase(string(font.getStyle(), f)) ? java.awt.Font.ITALIC : 0);
      awtFont = new java.awt.Font(family == null ? "SansSerif" : family.toString(), style, 10).deriveFont((float) number(font.getSize(), f, 10));
    }
    Color fill = ts.getFill() == null ? Color.BLACK : withOpacity(color(ts.getFill().getColor(), f, Color.BLACK), number(ts.getFill().getOpacity(), f, 1));
    // Only the halo fill's colour is read here, not its opacity; GeoTools draws the halo at the
    // fill's opacity.
    Color halo = ts.getHalo() == null || ts.getHalo().getFill() == null ? null : color(ts.getHalo().getFill().getColor(), f, Color.WHITE);
    float radius = ts.getHalo() == null ? 0 : (float) number(ts.getHalo().getRadius(), f, 1);
    Point2D at;
    double anchorX = 0.5, anchorY = 0.5, rotation = 0;
    if (geom instanceof Lineal) {
      LineString line = (LineString) geom.getGeometryN(0);
      for (int i = 1; i < geom.getNumGeometries(); i++) if (geom.getGeometryN(i).getLength() > line.getLength()) line = (LineString) geom.getGeometryN(i);
      LengthIndexedLine indexed = new LengthIndexedLine(line);
      double mid = line.getLength() / 2, step = Math.max(mid / 100, 1e-9);
      at = w2s.transform(point(indexed.extractPoint(mid)), null);
      if (ts.getLabelPlacement() instanceof LinePlacement) {
        Point2D a = w2s.transform(point(indexed.extractPoint(mid - step)), null), b = w2s.transform(point(indexed.extractPoint(mid + step)), null);
        rotation = Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
        if (rotation > Math.PI / 2 || rotation < -Math.PI / 2) rotation += Math.PI;
        double offset = number(((LinePlacement) ts.getLabelPlacement()).getPerpendicularOffset(), f, 0);
        at.setLocation(at.getX() + Math.sin(rotation) * offset, at.getY() - Math.cos(rotation) * offset);
        anchorY = offset > 0 ? 0 : offset < 0 ? 1 : 0.5;
      }
    } else if (geom instanceof Puntal) {
      at = w2s.transform(point(geom.getCoordinate()), null);
      anchorX = 0;
    } else {
      at = w2s.transform(point(geom.getInteriorPoint().getCoordinate()), null);
    }
    labelCache.put(text, awtFont, fill, halo, radius, at.getX(), at.getY(), anchorX, anchorY, rotation);
  }

  private static Point2D point(Coordinate c) { return new Point2D.Double(c.x, c.y); }

  /** Draws the coverage with the first raster symbolizer of the style, grid cells mapped through the grid-to-world transform. */
  private static void drawRaster(Graphics2D g, GridCoverage2D coverage, Style style, AffineTransform w2s) {
    RasterSymbolizer rs = null;
    for (FeatureTypeStyle fts : style.featureTypeStyles())
      for (Rule rule : fts.rules())
        for (Symbolizer s : rule.symbolizers()) if (rs == null && s instanceof RasterSymbolizer) rs = (RasterSymbolizer) s;
    if (rs == null || coverage == null) return;
    Object[] cached = RASTERS.get(rs);
    if (cached == null || cached[0] != coverage) {
      cached = new Object[] {coverage, colour(coverage.view(org.geotools.coverage.grid.ViewType.GEOPHYSICS), rs)};
      RASTERS.put(rs, cached);
    }
    AffineTransform at = new AffineTransform(w2s);
    at.concatenate(coverage.getGridGeometry().getGridToCRS2D());
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    g.setComposite(AlphaComposite.SrcOver);
    g.drawImage((BufferedImage) cached[1], at, null);
  }

  /**
   * The coverage as an ARGB image: with a colour map, band 0 through the ramp (colours interpolated between
   * entries, clamped outside them, NaN transparent); otherwise the selected (or first three) bands as red,
   * green and blue, stretched to 0..255 when normalized (a single band is shown as normalized grey, a palette
   * band through its palette); cells at the GC_NODATA value are left out of the stretch and transparent.
   */
  private static BufferedImage colour(GridCoverage2D coverage, RasterSymbolizer rs) {
    RenderedImage image = coverage.getRenderedImage();
    Raster r = image instanceof BufferedImage ? ((BufferedImage) image).getRaster() : image.getData();
    int w = r.getWidth(), h = r.getHeight(), x0 = r.getMinX(), y0 = r.getMinY(), nb = r.getNumBands();
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    ColorMapEntry[] entries = rs.getColorMap() == null ? new ColorMapEntry[0] : rs.getColorMap().getColorMapEntries();
    // Every colour map is treated as a ramp here, whereas GeoTools also supports the intervals and
    // values colour map types.
    if (entries.length > 0) {
      double[] q = new double[entries.length];
      Color[] c = new Color[entries.length];
      for (int i = 0; i < entries.length; i++) {
        q[i] = number(entries[i].getQuantity(), null, 0);
        c[i] = withOpacity(color(entries[i].getColor(), null, Color.GRAY), number(entries[i].getOpacity(), null, 1));
      }
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) out.setRGB(x, y, ramp(r.getSampleDouble(x0 + x, y0 + y, 0), q, c));
      return out;
    }
    java.awt.image.ColorModel cm = image.getColorModel();
    if (nb == 1 && cm instanceof java.awt.image.IndexColorModel && rs.getChannelSelection() == null) {
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) out.setRGB(x, y, cm.getRGB(r.getSample(x0 + x, y0 + y, 0)));
      return out;
    }
    Object nd = coverage.getProperty("GC_NODATA");
    double noData = nd instanceof Number ? ((Number) nd).doubleValue() : Double.NaN;
    int[] bands = nb >= 3 ? new int[] {0, 1, 2} : new int[] {0, 0, 0};
    boolean normalize = nb < 3;
    if (rs.getChannelSelection() != null) {
      SelectedChannelType[] rgb = rs.getChannelSelection().getRGBChannels();
      for (int i = 0; i < 3; i++) {
        bands[i] = Math.max(0, Math.min(nb - 1, Integer.parseInt(rgb[i].getChannelName().trim()) - 1));
        ContrastEnhancement ce = rgb[i].getContrastEnhancement();
        // Normalize is the only contrast method used here; GeoTools also supports histogram
        // enhancement and a gamma value.
        normalize |= ce != null && ce.getMethod() == org.opengis.style.ContrastMethod.NORMALIZE;
      }
    }
    double[] min = new double[nb], max = new double[nb];
    java.util.Arrays.fill(min, 0);
    java.util.Arrays.fill(max, 255);
    if (normalize) {
      java.util.Arrays.fill(min, Double.MAX_VALUE);
      java.util.Arrays.fill(max, -Double.MAX_VALUE);
      for (int b : bands)
        for (int y = 0; y < h; y++)
          for (int x = 0; x < w; x++) {
            double v = r.getSampleDouble(x0 + x, y0 + y, b);
            if (Double.isNaN(v) || v == noData) continue;
            min[b] = Math.min(min[b], v);
            max[b] = Math.max(max[b], v);
          }
    }
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) {
        int argb = 0xff000000, gaps = 0;
        for (int i = 0; i < 3; i++) {
          int b = bands[i];
          double v = r.getSampleDouble(x0 + x, y0 + y, b);
          double span = max[b] - min[b];
          int level = Double.isNaN(v) ? 0 : (int) Math.round(span > 0 ? (v - min[b]) * 255 / span : 255);
          argb |= Math.max(0, Math.min(255, level)) << (16 - 8 * i);
          if (v == noData) gaps++;
        }
        out.setRGB(x, y, gaps == 3 ? 0 : argb);
      }
    return out;
  }

  private static int ramp(double v, double[] q, Color[] c) {
    if (Double.isNaN(v)) return 0;
    int n = q.length;
    if (v <= q[0]) return c[0].getRGB();
    if (v >= q[n - 1]) return c[n - 1].getRGB();
    int i = 0;
    while (v >= q[i + 1]) i++;
    double t = (v - q[i]) / (q[i + 1] - q[i]);
    int a = c[i].getRGB(), b = c[i + 1].getRGB(), argb = 0;
    for (int shift = 0; shift < 32; shift += 8) {
      int ca = (a >>> shift) & 0xff, cb = (b >>> shift) & 0xff;
      argb |= ((int) Math.round(ca + (cb - ca) * t) & 0xff) << shift;
    }
    return argb;
  }

  private static Color withOpacity(Color c, double opacity) {
    int alpha = (int) Math.round(c.getAlpha() * Math.max(0, Math.min(1, opacity)));
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
  }

  /** The expression's value for the feature as a colour (Color or "#rrggbb"), or the default. */
  private static Color color(Expression e, Object f, Color def) {
    Object v = e == null ? null : e.evaluate(f);
    if (v instanceof Color) return (Color) v;
    if (v instanceof String) {
      try { return Color.decode(((String) v).trim()); } catch (NumberFormatException ex) { return def; }
    }
    return def;
  }

  /** The expression's value for the feature as a number, or the default. */
  private static double number(Expression e, Object f, double def) {
    Object v = e == null ? null : e.evaluate(f);
    if (v instanceof Number) return ((Number) v).doubleValue();
    try { return v == null ? def : Double.parseDouble(v.toString().trim()); } catch (NumberFormatException ex) { return def; }
  }

  private static String string(Expression e, Object f) {
    Object v = e == null ? null : e.evaluate(f);
    return v == null ? null : v.toString();
  }
}
