package org.geotools.renderer.lite;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridEnvelope2D;
import org.geotools.coverage.grid.GridGeometry2D;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.map.FeatureLayer;
import org.geotools.map.GridCoverageLayer;
import org.geotools.map.Layer;
import org.geotools.map.MapContent;
import org.geotools.renderer.label.LabelCacheImpl;
import org.geotools.styling.*;
import org.junit.jupiter.api.Test;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.FilterFactory2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/** Renders in-memory layers onto a 100x100 image showing the world square 0..100 (y up). */
class StreamingRendererTest
{
    private static final FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
    private static final StyleFactory sf = CommonFactoryFinder.getStyleFactory(null);
    private static final GeometryFactory gf = new GeometryFactory();

    /** A layer of the given geometries; each feature has a "COLOR" and a "NAME" attribute. */
    private static FeatureLayer layer(Class<?> binding, Style style, Object... geomColorName)
    {
        SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
        tb.setName("t" + binding.getSimpleName());
        tb.add("geom", binding);
        tb.add("COLOR", String.class);
        tb.add("NAME", String.class);
        SimpleFeatureType type = tb.buildFeatureType();
        List<SimpleFeature> features = new ArrayList<>();
        for (int i = 0; i < geomColorName.length; i += 3)
        {
            SimpleFeatureBuilder fb = new SimpleFeatureBuilder(type);
            fb.add(geomColorName[i]);
            fb.add(geomColorName[i + 1]);
            fb.add(geomColorName[i + 2]);
            features.add(fb.buildFeature(null));
        }
        return new FeatureLayer(new ListFeatureCollection(type, features), style);
    }

    private static Geometry box(double x1, double y1, double x2, double y2)
    {
        return gf.toGeometry(new Envelope(x1, x2, y1, y2));
    }

    private static Style polygonStyle(Color color)
    {
        return SLD.wrapSymbolizers(sf.createPolygonSymbolizer(null, sf.createFill(ff.literal(color), ff.literal(1f)), null));
    }

    private static BufferedImage render(MapContent map)
    {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 100);
        StreamingRenderer renderer = new StreamingRenderer();
        renderer.setMapContent(map);
        renderer.paint(g, new Rectangle(0, 0, 100, 100), new Envelope(0, 100, 0, 100));
        g.dispose();
        return img;
    }

    private static Color at(BufferedImage img, int x, int y)
    {
        return new Color(img.getRGB(x, y), true);
    }

    @Test
    void labelIsDrawnAfterTheGeometriesOfAllLayers()
    {
        StyleBuilder sb = new StyleBuilder(ff);
        TextSymbolizer text = sf.createTextSymbolizer(sb.createFill(Color.BLACK), new Font[]{sb.createFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 20))},
                sf.createHalo(sb.createFill(Color.WHITE), ff.literal(1)), sb.attributeExpression("NAME"), sb.createPointPlacement(), null);
        Style labelled = SLD.wrapSymbolizers(sf.createPolygonSymbolizer(null, sf.createFill(ff.literal(Color.WHITE), ff.literal(1f)), null), text);
        MapContent map = new MapContent();
        map.addLayer(layer(com.vividsolutions.jts.geom.Polygon.class, labelled, box(20, 20, 80, 80), null, "HHH"));
        // a red layer above covers the polygon, but not its label
        map.addLayer(layer(com.vividsolutions.jts.geom.Polygon.class, polygonStyle(Color.RED), box(0, 0, 100, 100), null, null));
        StreamingRenderer renderer = new StreamingRenderer();
        java.util.Map<String, Object> hints = new java.util.HashMap<>();
        LabelCache cache = new LabelCacheImpl();
        hints.put("labelCache", cache);
        renderer.setRendererHints(hints);
        renderer.setMapContent(map);
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        renderer.paint(g, new Rectangle(0, 0, 100, 100), new Envelope(0, 100, 0, 100));
        g.dispose();

        int black = 0;
        int white = 0;
        for (int y = 30; y < 70; y++)
        {
            for (int x = 30; x < 70; x++)
            {
                Color c = at(img, x, y);
                if (c.getRed() < 60 && c.getGreen() < 60) black++;
                if (c.equals(Color.WHITE)) white++;
            }
        }
        assertTrue(black > 20, "text pixels: " + black);
        assertTrue(white > 5, "halo pixels: " + white);
    }

    @Test
    void rasterColourMapRampWithTransparentNoData()
    {
        // 2 x 1 cells over the world 0..100: left cell no data, right cell value 10
        java.awt.image.ColorModel cm1 = new java.awt.image.ComponentColorModel(java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_GRAY),
                false, false, java.awt.Transparency.OPAQUE, java.awt.image.DataBuffer.TYPE_FLOAT);
        BufferedImage grid = new BufferedImage(cm1, cm1.createCompatibleWritableRaster(2, 1), false, null);
        grid.getRaster().setSample(0, 0, 0, -9999.0);
        grid.getRaster().setSample(1, 0, 0, 10.0);
        GridGeometry2D gg = new GridGeometry2D(new GridEnvelope2D(0, 0, 2, 1), new AffineTransform(50, 0, 0, -100, 0, 100), null);
        GridCoverage2D coverage = new GridCoverage2D("g", grid, gg, null, null);

        ColorMap cm = sf.createColorMap();
        cm.addColorMapEntry(entry(new Color(255, 255, 255, 0), 0.2, -9999.0));
        cm.addColorMapEntry(entry(Color.RED, 1.0, 0.0));
        cm.addColorMapEntry(entry(Color.BLUE, 1.0, 20.0));
        RasterSymbolizer rs = sf.createRasterSymbolizer();
        rs.setColorMap(cm);
        MapContent map = new MapContent();
        map.addLayer(new GridCoverageLayer(coverage, SLD.wrapSymbolizers(rs)));
        BufferedImage img = render(map);

        assertEquals(Color.WHITE, at(img, 25, 50));                // no data: background shows
        assertEquals(new Color(128, 0, 128), at(img, 75, 50));      // 10 is half way from red to blue
    }

    @Test
    void rasterWithoutColourMapShowsItsPaletteAndLeavesNoDataOutOfTheGreyStretch()
    {
        // upper half: a palette image of 2 x 1 cells (index 0 red, 1 green); lower half: one float band of 3 x 1 cells
        // 10, no data, 20; both with the default raster symbolizer, which images with fewer than three bands get
        java.awt.image.IndexColorModel palette = new java.awt.image.IndexColorModel(1, 2, new byte[] {(byte) 255, 0},
                new byte[] {0, (byte) 255}, new byte[] {0, 0});
        BufferedImage indexed = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_BINARY, palette);
        indexed.getRaster().setSample(1, 0, 0, 1);
        java.awt.image.ColorModel cm1 = new java.awt.image.ComponentColorModel(java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_GRAY),
                false, false, java.awt.Transparency.OPAQUE, java.awt.image.DataBuffer.TYPE_FLOAT);
        BufferedImage grey = new BufferedImage(cm1, cm1.createCompatibleWritableRaster(3, 1), false, null);
        grey.getRaster().setPixels(0, 0, 3, 1, new float[] {10, -32768, 20});
        MapContent map = new MapContent();
        map.addLayer(new GridCoverageLayer(new GridCoverage2D("p", indexed, new GridGeometry2D(new GridEnvelope2D(0, 0, 2, 1),
                new AffineTransform(50, 0, 0, -50, 0, 100), null), null, null), SLD.wrapSymbolizers(sf.getDefaultRasterSymbolizer())));
        map.addLayer(new GridCoverageLayer(new GridCoverage2D("g", grey, new GridGeometry2D(new GridEnvelope2D(0, 0, 3, 1),
                new AffineTransform(100 / 3.0, 0, 0, -50, 0, 50), null), null, java.util.Map.of("GC_NODATA", -32768.0)),
                SLD.wrapSymbolizers(sf.getDefaultRasterSymbolizer())));
        BufferedImage img = render(map);

        assertEquals(Color.RED, at(img, 25, 25));
        assertEquals(Color.GREEN, at(img, 75, 25));
        assertEquals(Color.BLACK, at(img, 16, 75));     // 10 is the lowest value once no data is left out
        assertEquals(Color.WHITE, at(img, 50, 75));     // no data: background shows
    }

    private static ColorMapEntry entry(Color color, double opacity, double quantity)
    {
        ColorMapEntry e = sf.createColorMapEntry();
        e.setColor(ff.literal(color));
        e.setOpacity(ff.literal(opacity));
        e.setQuantity(ff.literal(quantity));
        return e;
    }
}
