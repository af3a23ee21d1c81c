package com.selredex.gisde;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.geotools.map.Layer;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.ui.layer.legeditor.LegDataHolder;
import com.selredex.gisde.ui.layer.legeditor.LegEditorPane;
import com.selredex.gisde.ui.layer.legeditor.RangeElemDC;
import com.selredex.gisde.ui.layer.legeditor.RangeElemEditor;
import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.legend.DoubleRange;
import com.talvalor.gislib3.legend.LayerLegInfo;
import com.talvalor.gislib3.legend.LegElem;
import com.talvalor.gislib3.legend.MapLayerLegend;
import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;

/**
 * The drawing jobs on shapefiles the test writes (local metric CRS, world 0..100), added to a project as
 * Layer > Add vector layer adds them, in the order polys, lines, points, and drawn through
 * MapController.getRenderedMap onto a 200 x 200 image (2 pixels per metre, scale bar in the lower-left corner).
 * polys: three squares in the upper half, x 0..40 (VAL 1, AREA 10, CAT A, NAME a), 40..70 (2, 60, B, b),
 * 70..100 (3, 90, C, HH); lines: y = 25 and x = 30 across the map; points: one at (80, 15).
 */
class MapDrawingJobsTest extends TempHomeBase
{
    private static final GeometryFactory GF = new GeometryFactory();
    private static final Rectangle SCREEN = new Rectangle(0, 0, 200, 200);

    private MapController mc;

    @BeforeEach
    void addLayers() throws Exception
    {
        Project prj = new Project("p", "d");
        prj.addMapLayer(new ShapeMapDataSource(shapefile("polys", GisUtils.LTYPE_POLYGONS,
                square(0, 40), square(40, 70), square(70, 100))), null, null);
        prj.addMapLayer(new ShapeMapDataSource(shapefile("lines", GisUtils.LTYPE_LINES,
                line(0, 25, 100, 25), line(30, 0, 30, 100))), null, null);
        prj.addMapLayer(new ShapeMapDataSource(shapefile("points", GisUtils.LTYPE_POINTS,
                GF.createMultiPoint(new Coordinate[] { new Coordinate(80, 15) }))), null, null);
        mc = prj.getMapController();
        mc.setInitialGeoRect(null);
    }

    private static Geometry square(double x1, double x2)
    {
        return GF.createMultiPolygon(new Polygon[] { (Polygon) GF.toGeometry(new Envelope(x1, x2, 50, 100)) });
    }

    private static Geometry line(double x1, double y1, double x2, double y2)
    {
        return GF.createMultiLineString(new LineString[] {
            GF.createLineString(new Coordinate[] { new Coordinate(x1, y1), new Coordinate(x2, y2) }) });
    }

    /** Writes lid.shp (attributes NAME, VAL, AREA, CAT) with one feature per geometry, through LayerEditorUtils. */
    private File shapefile(String lid, int layerType, Geometry... geoms) throws Exception
    {
        String[] names = { "a", "b", "HH" };
        double[] areas = { 10, 60, 90 };
        String[] cats = { "A", "B", "C" };
        File f = dir.resolve(lid + ".shp").toFile();
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("NAME", new int[] { GisUtils.STRING, 10 });
        attrs.put("VAL", new int[] { GisUtils.INTEGER, 0 });
        attrs.put("AREA", new int[] { GisUtils.DOUBLE, 0 });
        attrs.put("CAT", new int[] { GisUtils.STRING, 5 });
        Object[][] rows = new Object[geoms.length][];
        for (int i = 0; i < geoms.length; i++)
        {
            rows[i] = new Object[] { geoms[i], names[i], i + 1, areas[i], cats[i] };
        }
        ShapefileHelper.add(ShapefileHelper.create(f, layerType, DefaultEngineeringCRS.GENERIC_2D, attrs), rows);
        return f;
    }

    private BufferedImage render()
    {
        return mc.getRenderedMap(SCREEN);
    }

    /** The colour drawn at the world point (x, y). */
    private Color drawnAt(double x, double y)
    {
        BufferedImage img = render();
        Point p = mc.getCoordTransformer().mapToScreen_Point(x, y);
        return new Color(img.getRGB(p.x, p.y), true);
    }

    /** Same red, green and blue (within rounding); the alpha of translucent legends is not compared. */
    private static void assertRgb(Color expected, Color actual)
    {
        assertTrue(Math.abs(expected.getRed() - actual.getRed()) <= 2 && Math.abs(expected.getGreen() - actual.getGreen()) <= 2
                && Math.abs(expected.getBlue() - actual.getBlue()) <= 2, "expected " + expected + " but was " + actual);
    }

    /** A legend as the legend editor builds it on OK: opaque, the given colours, line width and dashes. */
    private static MapLayerLegend legend(Color line, Color fill, int width, int[] dashes)
    {
        MapLayerLegend legend = new MapLayerLegend();
        legend.setDefLineWidth(width);
        legend.setDefLineType(dashes);
        legend.setDefLineColor(line);
        legend.setDefFillColor(fill);
        legend.setAlpha(255);
        return legend;
    }

    private static LegElem elem(Color fill, Object... values)
    {
        LegElem elem = new LegElem();
        elem.setFillColor(fill);
        elem.setVecValue(new ArrayList<Object>(Arrays.asList(values)));
        return elem;
    }

    /** Sets a legend the way MainFrame.editActiveLayerLegend does after the editor's OK. */
    private void setLegend(String lid, int layerType, MapLayerLegend legend, String attr, int attrType, String labelAttr)
    {
        LayerLegInfo llinfo = new LayerLegInfo(layerType, legend, attr, attrType);
        llinfo.setLayerID(lid);
        llinfo.setLabelAttrName(labelAttr);
        mc.getMapData().setMapLayerLegend(lid, llinfo);
    }

    @Test
    void layersAreDrawnInTheirDefaultLegendColoursAndTheirLegendImagesAreDrawn()
    {
        // polygons get a value-range legend of their first numeric attribute (VAL), lines dark grey, points light grey
        MapLayerLegend polys = mc.getMapData().getMapLayerLegend("polys").getLayerLegend();
        assertRgb(polys.getElemByValue(1).getFillColor(), drawnAt(20, 60));
        assertRgb(polys.getElemByValue(3).getFillColor(), drawnAt(85, 60));
        assertNotEquals(polys.getElemByValue(1).getFillColor(), polys.getElemByValue(3).getFillColor());
        assertRgb(Color.DARK_GRAY, drawnAt(60, 25));
        assertRgb(Color.LIGHT_GRAY, drawnAt(80, 15));

        // the layer pane's legend images: the first row's colour box at (7, 7), 25 x 15
        BufferedImage polysLegend = mc.getRenderedMapLayerLegend("polys");
        assertRgb(polys.getVecElems().get(0).getFillColor(), new Color(polysLegend.getRGB(19, 14), true));
        assertRgb(Color.LIGHT_GRAY, new Color(mc.getRenderedMapLayerLegend("points").getRGB(19, 14), true));
        assertNotNull(mc.getRenderedMapLayerLegend("lines"));
    }

    @Test
    void legendEditorSymbologyAndLabelsAreDrawnForEachSymbolizerKind()
    {
        MapLayerLegend polys = legend(Color.BLUE, Color.RED, 2, null);
        polys.setLabelFont(new Font("SansSerif", Font.BOLD, 20));
        polys.setLabelColor(Color.BLACK);
        polys.setLabelHaloColor(Color.WHITE);
        setLegend("polys", 3, polys, null, -1, "NAME");
        setLegend("lines", 2, legend(Color.GREEN, Color.WHITE, 4, new int[] { 8, 4 }), null, -1, null);
        MapLayerLegend points = legend(Color.BLACK, Color.YELLOW, 1, null);
        points.setDefPointType(MapLayerLegend.PTYPE_SQUARE);
        points.setDefPointSize(15);
        setLegend("points", 1, points, null, -1, null);

        assertEquals(Color.RED, drawnAt(20, 60));
        assertEquals(Color.BLUE, drawnAt(40, 60));      // outline between the first two squares
        assertEquals(Color.YELLOW, drawnAt(80, 15));    // 15 px square mark
        BufferedImage img = render();
        int green = 0;
        for (int x = 70; x < 190; x++)                  // the dashed line y = 25 (screen row 150): 8 on, 4 off
        {
            if (new Color(img.getRGB(x, 150), true).equals(Color.GREEN)) green++;
        }
        assertTrue(green > 50 && green < 100, "green pixels: " + green);
        int black = 0;
        int white = 0;
        for (int y = 35; y < 65; y++)                   // label "HH" at the centre of the third square, screen (170, 50)
        {
            for (int x = 145; x < 196; x++)
            {
                Color c = new Color(img.getRGB(x, y), true);
                if (c.getRed() < 80 && c.getGreen() < 80 && c.getBlue() < 80) black++;
                if (c.getGreen() > 150 && c.getBlue() > 150) white++;   // the red square has no green or blue
            }
        }
        assertTrue(black > 30 && white > 10, "text " + black + ", halo " + white);
    }

    @Test
    void thematicLegendColoursFeaturesByValue() throws Exception
    {
        // value ranges of AREA (10, 60, 90); 90 falls in no range and gets the default colour
        MapLayerLegend ranges = legend(Color.BLACK, Color.GREEN, 1, null);
        ranges.setType(MapLayerLegend.LEG_TYPE_RANGE);
        ranges.setVecElems(new ArrayList<LegElem>(Arrays.asList(elem(Color.CYAN, new DoubleRange(0, 50)),
                elem(Color.ORANGE, new DoubleRange(50, 80)))));
        setLegend("polys", 3, ranges, "AREA", GisUtils.DOUBLE, null);
        assertEquals(Color.CYAN, drawnAt(20, 60));
        assertEquals(Color.ORANGE, drawnAt(55, 60));
        assertEquals(Color.GREEN, drawnAt(85, 60));

        // unique values of CAT (A, B, C)
        MapLayerLegend unique = legend(Color.BLACK, Color.GREEN, 1, null);
        unique.setType(MapLayerLegend.LEG_TYPE_STR);
        unique.setVecElems(new ArrayList<LegElem>(Arrays.asList(elem(Color.RED, "A", "B"), elem(Color.BLUE, "C"))));
        setLegend("polys", 3, unique, "CAT", GisUtils.STRING, null);
        assertEquals(Color.RED, drawnAt(20, 60));
        assertEquals(Color.RED, drawnAt(55, 60));
        assertEquals(Color.BLUE, drawnAt(85, 60));

        // Edit > Layer legend opened on it and confirmed unchanged keeps the colours, both values of "A, B" too
        LegEditorPane editor = new LegEditorPane(new LegDataHolder("polys", mc));
        assertTrue(editor.handleOkAction());
        mc.getMapData().setMapLayerLegend("polys", editor.getCreatedLegend());
        assertEquals(Color.RED, drawnAt(20, 60));
        assertEquals(Color.RED, drawnAt(55, 60));
        assertEquals(Color.BLUE, drawnAt(85, 60));
    }

    @Test
    void legendEditorConfirmedOnAPolygonLayerKeepsItsOutlineWidthAndDashes() throws Exception
    {
        setLegend("polys", 3, legend(Color.BLUE, Color.RED, 4, new int[] { 6, 3 }), null, -1, null);

        // Edit > Layer legend on the polygons, confirmed unchanged: their editor has no line width or pattern controls
        LegEditorPane editor = new LegEditorPane(new LegDataHolder("polys", mc));
        assertTrue(editor.handleOkAction());
        mc.getMapData().setMapLayerLegend("polys", editor.getCreatedLegend());

        assertArrayEquals(new int[] { 6, 3 }, editor.getCreatedLegend().getLayerLegend().getDefLineType());
        assertEquals(Color.BLUE, drawnAt(40.5, 60));    // a pixel off the outline between the first two squares: still 4 wide
    }

    @Test
    void rangeEditorOpensOnAnEntryThatIsNotOneMinMaxRange()
    {
        // double-click on a range legend's row holding two ranges (a legend file's "2:3,3:4"), as the table shows it
        RangeElemEditor editor = new RangeElemEditor(new RangeElemDC(Color.GREEN, "two", "2.0 : 3.0, 3.0 : 4.0"), false, "AREA");

        assertFalse(editor.handleOkAction());    // its bounds are asked for again
        assertEquals(Color.GREEN, editor.getRangeElems().get(0).getFillColor());
    }

    @Test
    void zoomAndPanChangeWhatIsDrawnAndTheScaleBarFollows()
    {
        MapLayerLegend polys = mc.getMapData().getMapLayerLegend("polys").getLayerLegend();
        Color first = polys.getElemByValue(1).getFillColor();
        Color second = polys.getElemByValue(2).getFillColor();
        Color third = polys.getElemByValue(3).getFillColor();
        Rectangle scaleBar = new Rectangle(0, 165, 55, 35);
        int[] fullBar = render().getRGB(scaleBar.x, scaleBar.y, scaleBar.width, scaleBar.height, null, 0, scaleBar.width);

        // the screen point (100, 50) shows the world (50, 75): the second square
        assertRgb(second, new Color(render().getRGB(100, 50), true));
        mc.zoomMapIn(new Envelope(0, 40, 60, 100));     // box zoom: (100, 50) now shows (20, 90)
        assertRgb(first, new Color(render().getRGB(100, 50), true));
        mc.panMap(-60, 0);                              // the view moves 60 m east: (80, 90)
        assertRgb(third, new Color(render().getRGB(100, 50), true));
        mc.zoomMapPrev();
        assertRgb(second, new Color(render().getRGB(100, 50), true));
        mc.zoomMapIn(85, 75);                           // click zoom, factor 2, centred on the click
        assertRgb(third, new Color(render().getRGB(100, 50), true));
        mc.unzoomMap();
        assertRgb(second, new Color(render().getRGB(100, 50), true));

        // over an empty corner the scale bar is all that is drawn there, and it changes with the zoom
        mc.zoomMapIn(new Envelope(0, 20, 0, 20));
        int[] zoomedBar = render().getRGB(scaleBar.x, scaleBar.y, scaleBar.width, scaleBar.height, null, 0, scaleBar.width);
        assertFalse(Arrays.equals(fullBar, zoomedBar));
        assertTrue(Arrays.stream(zoomedBar).anyMatch(argb -> argb >>> 24 != 0));
    }

    @Test
    void selectedFeaturesAreHighlightedUntilTheSelectionIsCleared()
    {
        Color plain = drawnAt(55, 60);
        Color other = drawnAt(20, 60);
        mc.setActiveLayerName("polys");
        assertTrue(mc.selectFeatures(new Envelope(50, 52, 60, 62), true));
        assertNotEquals(plain, drawnAt(55, 60));
        assertEquals(other, drawnAt(20, 60));

        mc.clearSelection();
        assertEquals(plain, drawnAt(55, 60));
    }

    @Test
    void hiddenLayerIsNotDrawnAndMovingALayerChangesTheDrawingOrder()
    {
        setLegend("polys", 3, legend(Color.BLACK, Color.RED, 1, null), null, -1, null);
        MapLayerLegend lines = legend(Color.GREEN, Color.WHITE, 4, null);
        lines.setLabelFont(new Font("SansSerif", Font.BOLD, 30));
        setLegend("lines", 2, lines, null, -1, "NAME");   // the label "b" of the line x = 30 at its middle, (30, 50)
        assertEquals(Color.GREEN, drawnAt(30, 60));     // the line x = 30 over the first square

        mc.getMapData().setVisible("lines", false);
        assertEquals(Color.RED, drawnAt(30, 60));
        mc.getMapData().setVisible("lines", true);
        assertEquals(Color.GREEN, drawnAt(30, 60));

        mc.getMapData().moveMapLayer(1, 0);             // Layer > Move layer up on "lines": drawn first, under the polygons
        assertEquals(Color.RED, drawnAt(30, 60));
        int[] overSquare = render().getRGB(30, 85, 40, 13, null, 0, 40);   // the first square around the upper half of "b"
        assertTrue(Arrays.stream(overSquare).filter(argb -> argb != Color.RED.getRGB()).count() > 50, "labels are drawn last");
    }
}
