/*
 * Exercises the map controller's vector jobs on real shapefiles in a temporary directory. It
 * covers click, ctrl-click and box selection, zooming to and clearing the selection, text queries,
 * the redraw after a zoom, the ruler bar on a geographic map, and box selection through the map
 * pane's mouse listeners. It also covers geodesic and planar distance, area and perimeter with
 * holes, and copying the selection into a new layer. The fixtures parcels and towns each build a
 * one-layer map through map, which makes that layer active. Feature IDs are the file name plus the
 * row's 1-based position in insertion order.
 */
package com.talvalor.gislib3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import net.sf.geographiclib.Geodesic;

import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** Selection, query and measuring jobs of the map controller on shapefiles written through LayerEditorUtils. */
class MapControllerVectorTest
{
    /**
     * A projected CRS in metres, so parcel sizes, areas and planar distances read directly in
     * metres.
     */
    private static final String UTM35 = "PROJCS[\"WGS 84 / UTM zone 35N\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\","
            + "SPHEROID[\"WGS 84\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],PARAMETER[\"central_meridian\",27],"
            + "PARAMETER[\"scale_factor\",0.9996],PARAMETER[\"false_easting\",500000],PARAMETER[\"false_northing\",0],"
            + "UNIT[\"metre\",1],AXIS[\"Easting\",EAST],AXIS[\"Northing\",NORTH]]";
    private static final GeometryFactory GF = new GeometryFactory();

    @TempDir
    Path dir;

    /** A map whose one, active layer is a new shapefile holding the rows (geometry first). */
    private MapController map(String name, int type, CoordinateReferenceSystem crs, String[] attrNames, int[] attrTypes,
            Object[]... rows) throws Exception
    {
        // The LinkedHashMap keeps the order of attrNames when the shapefile is created; each entry
        // pairs the GisUtils type with 20.
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        for (int i = 0; i < attrNames.length; i++)
        {
            attrs.put(attrNames[i], new int[] { attrTypes[i], 20 });
        }
        // The file is named after the fixture, so feature IDs read "parcels.1", "towns.3" and so
        // on.
        Layer layer = ShapefileHelper.create(dir.resolve(name + ".shp").toFile(), type, crs, attrs);
        ShapefileHelper.add(layer, rows);
        MapController mc = new MapController();
        // The map gets a new FeatureLayer over the created layer's feature source, with a null
        // style.
        mc.getMapData().addMapLayer(new FeatureLayer(layer.getFeatureSource(), null));
        // Index 0 is the only layer; selection, queries and measuring below act on the active
        // layer.
        mc.setActiveLayerName(0);
        return mc;
    }

    /** Parcels in UTM metres: A (a 100 m square and a 1000 m square with a 500 m hole), B 2000 x 1000 m, C 3000 x 500 m. */
    private MapController parcels() throws Exception
    {
        // Geometry: A's big square covers x 500000..501000 and y 5970000..5971000, with a hole
        // over 500250..500750 on both axes, and a separate 100 m square at 505000. B covers
        // 501500..503500 by 5970000..5971000, and C covers 500000..503000 by 5971500..5972000.
        return map("parcels", GisUtils.LTYPE_POLYGONS, CRS.parseWKT(UTM35), new String[] { "ИМЯ", "KOD" },
            new int[] { GisUtils.STRING, GisUtils.INTEGER },
            new Object[] { GF.createMultiPolygon(new Polygon[] { GF.createPolygon(ring(505000, 5970000, 100, 100), null),
                (Polygon) box(500000, 5970000, 1000, 1000, 500).getGeometryN(0) }), "Участок А", 1 },
            new Object[] { box(501500, 5970000, 2000, 1000, 0), "Участок Б", 2 },
            new Object[] { box(500000, 5971500, 3000, 500, 0), "Участок В", 3 });
    }

    private MapController towns() throws Exception
    {
        String[] names = { "Минск", "Гродно", "Могилёв", "Брест", "Мар'іна Горка" };
        int[] people = { 1992000, 357000, 357000, 340000, 22000 };
        double[][] xy = { { 27.56, 53.90 }, { 23.83, 53.68 }, { 30.33, 53.90 }, { 23.69, 52.10 }, { 28.15, 53.51 } };
        Object[][] rows = new Object[5][];
        for (int i = 0; i < 5; i++)
        {
            // Each town is a one-point multipoint with x as longitude and y as latitude; rows 1 to
            // 5 are in the order of names.
            rows[i] = new Object[] { GF.createMultiPoint(new Coordinate[] { new Coordinate(xy[i][0], xy[i][1]) }), names[i], people[i] };
        }
        // Geographic WGS84, so coordinates are degrees and distances are expected to be geodesic.
        return map("towns", GisUtils.LTYPE_POINTS, DefaultGeographicCRS.WGS84, new String[] { "НАЗВАНИЕ", "НАСЕЛЕНИЕ" },
            new int[] { GisUtils.STRING, GisUtils.INTEGER }, rows);
    }

    /** A w x h rectangle at x, y with a centred square hole of the given side (none for 0). */
    private static MultiPolygon box(double x, double y, double w, double h, double hole)
    {
        LinearRing[] holes = new LinearRing[0];
        if (hole > 0)
        {
            // For box(500000, 5970000, 1000, 1000, 500), hx = 500000 + 250 = 500250, so the hole
            // spans 500250..500750.
            double hx = x + (w - hole) / 2, hy = y + (h - hole) / 2;
            holes = new LinearRing[] { ring(hx, hy, hole, hole) };
        }
        return GF.createMultiPolygon(new Polygon[] { GF.createPolygon(ring(x, y, w, h), holes) });
    }

    private static LinearRing ring(double x, double y, double w, double h)
    {
        // The ring is closed by repeating its first coordinate, which JTS requires of a
        // LinearRing.
        return GF.createLinearRing(new Coordinate[] { new Coordinate(x, y), new Coordinate(x + w, y), new Coordinate(x + w, y + h),
            new Coordinate(x, y + h), new Coordinate(x, y) });
    }

    private static Envelope click(double x, double y)
    {
        // A 10 x 10 unit square centred on the point stands in for a mouse click.
        return new Envelope(x - 5, x + 5, y - 5, y + 5);
    }

    @Test
    void selectByClickCtrlClickAndBoxThenZoomToAndClearTheSelection() throws Exception
    {
        MapController mc = parcels();
        // This point lies in A's hole, so nothing is expected to be selected and the result is an
        // empty list.
        mc.selectFeatures(click(500500, 5970500), true);
        assertEquals(Arrays.asList(), mc.getSelectedFeatureIds());
        // This point is inside A's outer ring but outside its hole, so A is selected.
        mc.selectFeatures(click(500100, 5970500), true);
        assertEquals(Arrays.asList("parcels.1"), mc.getSelectedFeatureIds());
        // With false the click adds B to the existing selection, as a ctrl-click would; with true
        // a new pick replaces the selection.
        mc.selectFeatures(click(502000, 5970500), false);
        assertEquals(Arrays.asList("parcels.1", "parcels.2"), mc.getSelectedFeatureIds());
        // The box reaches B's top edge (y 5971000) and C's bottom edge (y 5971500) but stops short
        // of A's x range, so it replaces the selection with B and C.
        mc.selectFeatures(new Envelope(501400, 504000, 5970900, 5971600), true);
        assertEquals(Arrays.asList("parcels.2", "parcels.3"), mc.getSelectedFeatureIds());

        mc.zoomMapToSelection();
        // The expected rectangle is the exact union of B and C, with no margin added.
        assertEquals(new Envelope(500000, 503500, 5970000, 5972000), mc.getCurGeoRect());
        mc.clearSelection();
        assertFalse(mc.selectionExists());
        // After clearing, the ID list is expected to be null rather than empty.
        assertNull(mc.getSelectedFeatureIds());
    }

    /** A zoom asks for a new base map, which clearing the selection before the next paint must not cancel. */
    @Test
    void zoomFollowedByClearingTheSelectionRedrawsTheBaseMap() throws Exception
    {
        MapController mc = parcels();
        Rectangle screen = new Rectangle(0, 0, 350, 200);
        // A first render on a 350 x 200 px screen sets up the base map before the selection and
        // zoom.
        mc.getRenderedMap(screen);
        mc.selectFeatures("KOD = 2");
        mc.zoomMapIn(new Envelope(501500, 503500, 5970000, 5971000));
        mc.clearSelection();
        BufferedImage shown = mc.getRenderedMap(screen);

        // refreshMap forces a full redraw. Identical pixels show that the image drawn after
        // clearSelection already had the zoomed base map.
        mc.refreshMap();
        BufferedImage redrawn = mc.getRenderedMap(screen);
        assertArrayEquals(redrawn.getRGB(0, 0, 350, 200, null, 0, 350), shown.getRGB(0, 0, 350, 200, null, 0, 350));
    }

    /** On a map in degrees whose area is widened to fill the screen, the ruler bar spans the distance of its label. */
    @Test
    void rulerBarOnAWidenedMapInDegreesSpansTheDistanceOfItsLabel() throws Exception
    {
        // the towns span 6.64 x 1.8 degrees, widened along x on 2000 x 400 px; a tenth of their width along their
        // southern edge is about 45 km, so the label reads 20 km
        MapController mc = towns();
        BufferedImage img = mc.getRenderedMap(new Rectangle(0, 0, 2000, 400));

        // the bar is the longest dark grey line near the bottom left corner
        int row = 0, from = 0, to = -1;
        // The scan covers rows 350..399 and columns 0..299. start is the first pixel after the
        // last non-grey one, so x - start is the length of the current grey run minus one. The
        // longest run seen is kept with its row and ends.
        for (int y = 350; y < 400; y++)
        {
            for (int x = 0, start = 0; x < 300; x++)
            {
                if (img.getRGB(x, y) != Color.DARK_GRAY.getRGB())
                {
                    start = x + 1;
                }
                else if (x - start > to - from)
                {
                    row = y;
                    from = start;
                    to = x;
                }
            }
        }
        // The ends of the bar are turned from pixels into map degrees, and computeDistance
        // measures the geodesic length between them.
        ArrayList<Point2D> bar = new ArrayList<Point2D>(Arrays.asList(mc.getCoordTransformer().screenToMap_Point(from, row),
            mc.getCoordTransformer().screenToMap_Point(to, row)));
        // A tolerance of 600 m allows about 3% of the 20 km label for pixel rounding.
        assertEquals(20000, mc.computeDistance(bar), 600);
    }

    @Test
    void attributeViewBoxDrawnOnTheMapPaneIsTakenWhereItIsDrawn() throws Exception
    {
        // 400 x 300 m in a 400 x 300 px map image (pane 412 x 312 with its 6 px margin): 1 px = 1 m, y up
        Object[][] rows = new Object[4][];
        // The points at (0, 0) and (400, 300) span the layer to the full image. p2 at x 103 falls
        // inside the box below, while p3 at x 153 lies just outside it.
        double[][] xy = { { 0, 0 }, { 400, 300 }, { 103, 175 }, { 153, 175 } };
        for (int i = 0; i < 4; i++)
        {
            rows[i] = new Object[] { GF.createMultiPoint(new Coordinate[] { new Coordinate(xy[i][0], xy[i][1]) }), "p" + i, i };
        }
        MapController mc = map("pts", GisUtils.LTYPE_POINTS, DefaultEngineeringCRS.GENERIC_2D, new String[] { "NAME", "NUM" },
            new int[] { GisUtils.STRING, GisUtils.INTEGER }, rows);
        MapPane pane = new MapPane();
        // After the 6 px margin on each side, the 412 x 312 pane leaves a 400 x 300 map image.
        pane.setSize(412, 312);
        pane.setMapController(mc);
        // Rendering into the pane's viewport fixes the pixel-to-metre transform that the mouse
        // events are resolved against.
        mc.getRenderedMap(pane.getViewport());
        mc.setMapMode(MapController.MODE_ATTR_VIEWING);

        // box from (106, 106) to (156, 156) on the pane = map x 100..150, y 150..200
        for (MouseListener l : pane.getMouseListeners())
        {
            // Every registered listener gets the same press and release with left-button pane
            // coordinates, so whichever listener handles attribute viewing sees the drag.
            l.mousePressed(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 106, 106, 1, false, MouseEvent.BUTTON1));
            l.mouseReleased(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, 156, 156, 1, false, MouseEvent.BUTTON1));
        }
        // Pane pixel (106, 106) minus the margin is image pixel (100, 100), which with y up is map
        // (100, 300 - 100 = 200). Pixel (156, 156) gives map (150, 150).
        assertEquals(new Envelope(100, 150, 150, 200), mc.getAttrViewArea());
        // The result maps feature IDs to values under a key built from layer ID, 1, title,
        // attribute name and type; only pts.3 holding p2 is inside.
        assertEquals("{pts.3=p2}", mc.getAttrsInArea(mc.getAttrViewArea()).get("pts;1;pts;NAME;" + GisUtils.STRING).toString());
    }

    @Test
    void mapQuerySelectsTheMatchingFeaturesAndRefusesMalformedText() throws Exception
    {
        MapController mc = towns();
        // Minsk passes on population and Brest passes on its name. Grodno and Mogilev are removed
        // by NOT IN, and Mar'ina Gorka matches neither branch, which leaves towns 1 and 4.
        mc.selectFeatures("(НАСЕЛЕНИЕ > 357000 OR НАЗВАНИЕ = 'Брест') AND NOT НАЗВАНИЕ IN ('Гродно', 'Могилёв')");
        assertEquals(Arrays.asList("towns.1", "towns.4"), mc.getSelectedFeatureIds());
        // NOT binds tighter than AND, AND tighter than OR; a quote in a text is doubled, a name may be double-quoted
        mc.selectFeatures("НАЗВАНИЕ = 'Минск' OR NOT НАЗВАНИЕ = 'Гродно' AND НАСЕЛЕНИЕ = 357000 OR \"НАЗВАНИЕ\" = 'Мар''іна Горка'");
        // This parses as Minsk OR ((NOT Grodno) AND population 357000) OR Mar'ina Gorka. Of the
        // two towns with 357000 only Mogilev is not Grodno, which gives towns 1, 3 and 5.
        assertEquals(Arrays.asList("towns.1", "towns.3", "towns.5"), mc.getSelectedFeatureIds());
        // An unclosed parenthesis must throw.
        assertThrows(Exception.class, () -> mc.selectFeatures("НАСЕЛЕНИЕ > 100 AND ("));
        // The failed query is also expected to leave no selection behind.
        assertNull(mc.getSelectedFeatureIds());
    }

    @Test
    void distanceIsGeodesicOnAGeographicMapAndPlanarOnAProjectedOne() throws Exception
    {
        ArrayList<Point2D> minskMogilev = new ArrayList<Point2D>(Arrays.asList(new Point2D.Double(27.56, 53.9),
            new Point2D.Double(30.33, 53.9)));
        // The reference value comes from GeographicLib's WGS84 inverse problem, which takes
        // latitude before longitude.
        assertEquals(Geodesic.WGS84.Inverse(53.9, 27.56, 53.9, 30.33).s12, towns().computeDistance(minskMogilev), 1e-6);

        ArrayList<Point2D> line = new ArrayList<Point2D>(Arrays.asList(new Point2D.Double(500000, 5970000),
            new Point2D.Double(503000, 5974000), new Point2D.Double(503000, 5975000)));
        // The planar length is the 3000 x 4000 step, whose hypotenuse is 5000, plus a 1000 step
        // north, giving 6000.
        assertEquals(6000, parcels().computeDistance(line), 1e-9);
    }

    @Test
    void areaAndPerimeterOfTheSelectedPolygonsCountTheHoles() throws Exception
    {
        MapController mc = parcels();
        // KOD < 3 selects A and B.
        mc.selectFeatures("KOD < 3");
        // A is 1000000 - 250000 + 10000 = 760000 and B is 2000000, so the hole is subtracted and
        // the separate square is added.
        assertEquals(1000 * 1000 - 500 * 500 + 100 * 100 + 2000 * 1000, mc.computeSelPolygonsArea(), 1e-6);
        // The hole's 2000 m edge counts in the perimeter along with A's outer 4000, the small
        // square's 400 and B's 6000.
        assertEquals(4000 + 2000 + 400 + 6000, mc.computeSelGeomPerimeterLength(), 1e-6);
    }

    @Test
    void selectionBecomesANewLayerOfTheMap() throws Exception
    {
        MapController mc = parcels();
        // KOD >= 2 selects B and C.
        mc.selectFeatures("KOD >= 2");
        mc.addSelFeaturesAsMapLayer("Выбранные");

        MapData md = mc.getMapData();
        // The copy is appended after the source layer, as the second map layer.
        assertEquals(2, md.getMapLayerCount());
        Layer copy = md.getMapLayerByIndex(1);
        assertEquals("Выбранные", copy.getTitle());
        assertEquals(GisUtils.LTYPE_POLYGONS, GisUtils.getMapLayerType(copy));
        // The attribute key uses the new layer's own ID, then 3, the title, the attribute name and
        // the type.
        LinkedHashMap<String, Object> names = GisUtils.getVectorFeatureAttrs(copy)
            .get(GisUtils.getMapLayerID(copy) + ";3;Выбранные;ИМЯ;" + GisUtils.STRING);
        // The copied features keep their source feature IDs and names.
        assertEquals("{parcels.2=Участок Б, parcels.3=Участок В}", names.toString());
    }
}
