/*
 * Drives the editing calls a map pane makes (adding by clicks, vertex drags and inserts, moves,
 * copy, cut, paste, delete, undo and redo) against shapefile layers and checks what ends up on
 * disk. Each test starts from a fresh MapController whose active layer is the one added last; a
 * FeaturesCapture is built and handed to MapData before any call on captured features, and results
 * are compared as sorted, normalized WKT so that record and vertex order do not matter.
 */
package com.talvalor.gislib3.maped;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapData;
import com.talvalor.gislib3.ShapefileHelper;
import com.talvalor.gislib3.utils.GisUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureIterator;
import org.geotools.map.Layer;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.feature.simple.SimpleFeature;

/**
 * The editing jobs as the map pane runs them (MapData's editing calls, FeatureCreator, FeaturesCapture, the undo
 * manager) on shapefile layers, each read back through a new ShapefileDataStore. The map shows 0..10 x 0..10 on
 * 100 x 100 pixels, so pixel (x, y) is map (x / 10, 10 - y / 10).
 */
class MapEditingTest
{
    private static final GeometryFactory GF = new GeometryFactory();

    /**
     * JUnit gives each test its own empty directory, so tests can reuse layer names freely.
     */
    @TempDir
    Path dir;

    private MapController mc;
    private MapData md;

    @BeforeEach
    void createMap()
    {
        // A new controller and map data per test keep undo history and captures from carrying over
        // between tests.
        mc = new MapController(DefaultGeographicCRS.WGS84);
        md = mc.getMapData();
        mc.getCoordTransformer().setViewport(new Rectangle(0, 0, 100, 100));
        mc.getCoordTransformer().setMapArea(new Envelope(0, 10, 0, 10));
    }

    /** Writes a shapefile layer (NAME, VAL) holding the geometries, adds it to the map and makes it active. */
    private void addLayer(String name, int type, Geometry... geoms) throws Exception
    {
        // Attribute order counts: the rows below give values by position as geometry, NAME, VAL,
        // and LinkedHashMap keeps that order.
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("NAME", new int[] { GisUtils.STRING, 20 });
        attrs.put("VAL", new int[] { GisUtils.INTEGER, 0 });
        Layer layer = ShapefileHelper.create(shp(name), type, DefaultGeographicCRS.WGS84, attrs);
        Object[][] rows = new Object[geoms.length][];
        for (int i = 0; i < geoms.length; i++)
        {
            // Feature i gets NAME = layer name + i and VAL = i, so the first feature of "pts" is
            // pts0 with VAL 0.
            rows[i] = new Object[] { geoms[i], name + i, i };
        }
        ShapefileHelper.add(layer, rows);
        md.addMapLayer(layer);
        // Captures and click-built features work on the active layer, so the layer added last is
        // the one edited.
        mc.setActiveLayerName(name);
    }

    private File shp(String name)
    {
        return dir.resolve(name + ".shp").toFile();
    }

    private List<SimpleFeature> readBack(String name) throws Exception
    {
        ArrayList<SimpleFeature> out = new ArrayList<SimpleFeature>();
        // A new store reads the file from disk, so what the map layer holds in memory cannot hide
        // a failed write; the iterator is closed afterwards to release the files.
        FeatureIterator it = new ShapefileDataStore(shp(name).toURI().toURL(), false, ShapefileHelper.CP1251).getFeatureSource()
            .getFeatures().features();
        while (it.hasNext())
        {
            out.add((SimpleFeature) it.next());
        }
        it.close();
        return out;
    }

    /** The geometries as normalized WKT, sorted, so that the order of the records does not count. */
    private List<String> shapes(String name) throws Exception
    {
        ArrayList<String> out = new ArrayList<String>();
        for (SimpleFeature f : readBack(name))
        {
            // norm() orders the coordinates, so a ring that starts at another vertex or runs the
            // other way still gives the same text.
            out.add(((Geometry) f.getDefaultGeometry()).norm().toText());
        }
        Collections.sort(out);
        return out;
    }

    private static Coordinate c(double x, double y)
    {
        return new Coordinate(x, y);
    }

    private static Geometry square(double x, double y)
    {
        // A closed 2 x 2 ring with its lower-left corner at (x, y), wrapped as a multi geometry
        // because read-back WKT is compared against it and must be of the same type.
        Polygon p = GF.createPolygon(GF.createLinearRing(new Coordinate[] { c(x, y), c(x + 2, y), c(x + 2, y + 2),
            c(x, y + 2), c(x, y) }), null);
        return GF.createMultiPolygon(new Polygon[] { p });
    }

    private static Geometry point(double x, double y)
    {
        return GF.createMultiPoint(new Coordinate[] { c(x, y) });
    }

    private static Geometry line(Coordinate... cs)
    {
        return GF.createMultiLineString(new LineString[] { GF.createLineString(cs) });
    }

    /** A click with the pane's 4 pixel box around map point (x, y). */
    private static Envelope clickBox(double x, double y)
    {
        // At 0.1 map units per pixel, 2 pixels on each side of the click are 0.2.
        return new Envelope(x - 0.2, x + 0.2, y - 0.2, y + 0.2);
    }

    private FeaturesCapture capture(double x, double y, boolean vertices)
    {
        // The vertex flag goes both to the capture and to MapData; the box is searched in the
        // active layer.
        FeaturesCapture fc = new FeaturesCapture(mc, vertices);
        fc.init(clickBox(x, y), mc.getActiveLayerName());
        md.setFeaturesCapture(fc, vertices);
        return fc;
    }

    private void addByClicks(int... xy)
    {
        FeatureCreator creator = new FeatureCreator(mc);
        for (int i = 0; i < xy.length; i += 2)
        {
            // Pixel coordinates, turned into map coordinates by the transformer, so (60, 90)
            // becomes (6, 1).
            creator.addPointToGeometry(xy[i], xy[i + 1]);
        }
        creator.setGeometryReady(true); // the double click
        md.setFeatureCreator(creator);
        assertTrue(md.addNewFeatureToStorage());
    }

    @Test
    void clicksAddAPolygonWithDefaultAttributes() throws Exception
    {
        addLayer("pgs", GisUtils.LTYPE_POLYGONS, square(0, 0));
        // Pixels (60, 90), (90, 90), (90, 60) give map (6, 1), (9, 1), (9, 4); the stored triangle
        // is closed back to (6, 1).
        addByClicks(60, 90, 90, 90, 90, 60);

        List<SimpleFeature> back = readBack("pgs");
        assertEquals(2, back.size());
        Geometry triangle = GF.createMultiPolygon(new Polygon[] { GF.createPolygon(GF.createLinearRing(
            new Coordinate[] { c(6, 1), c(9, 1), c(9, 4), c(6, 1) }), null) });
        assertTrue(triangle.norm().equalsExact(((Geometry) back.get(1).getDefaultGeometry()).norm(), 1e-9));
        // The click-built feature gets no attribute values, so VAL reads back as null, and the add
        // is recorded as an undoable edit.
        assertNull(back.get(1).getAttribute("VAL"));
        assertTrue(md.canUndo());
    }

    @Test
    void capturedVertexIsDraggedAndAVertexInsertedOnTheEdge() throws Exception
    {
        addLayer("lns", GisUtils.LTYPE_LINES, line(c(2, 2), c(8, 2)));
        FeaturesCapture fc = capture(5, 2, true);
        // The capture's index for the end vertex; setXY1 moves that vertex to (8, 6), and the
        // write is given the same index.
        int end = fc.findVertexByCoordinate(new Point2D.Double(8, 2));
        fc.getFeatureVertex(end).setXY1(8, 6); // where the drag ends
        assertTrue(md.writeUpdatedFeaturesToStorage(end));
        // (5, 4) is the midpoint of the dragged edge from (2, 2) to (8, 6), so it lies on the
        // boundary and becomes a new vertex.
        assertTrue(fc.isPointOnGeomBoundary(new Point2D.Double(5, 4)) > 0); // as the pane checks it
        assertTrue(md.writeUpdatedFeaturesToStorage(new Point2D.Double(5, 4))); // the right click

        assertEquals(Arrays.asList(line(c(2, 2), c(5, 4), c(8, 6)).norm().toText()), shapes("lns"));
    }

    @Test
    void capturedFeatureIsMoved() throws Exception
    {
        addLayer("pts", GisUtils.LTYPE_POINTS, point(1, 1), point(8, 2));
        // Captures the whole feature at (1, 1) and shifts it by (3, 2) to (4, 3); the point at (8,
        // 2) lies outside the click box and stays put.
        capture(1, 1, false);
        assertTrue(md.moveCapturedFeaturesInStorage(3, 2));

        assertEquals(Arrays.asList(point(4, 3).toText(), point(8, 2).toText()), shapes("pts"));
    }

    @Test
    void capturedFeaturesAreCopiedPastedAndDeleted() throws Exception
    {
        addLayer("pgs", GisUtils.LTYPE_POLYGONS, square(0, 0), square(5, 5));
        // (1, 1) lies inside the first square only; copying, releasing and pasting into the same
        // layer adds a duplicate of it, then the click at (6, 6) captures the second square for
        // deletion.
        capture(1, 1, true);
        md.copyCapturedFeatures();
        md.releaseFeaturesCapture();
        assertFalse(md.featuresCaptureExists());
        md.pasteFeatures("pgs");
        capture(6, 6, true);
        assertTrue(md.deleteCapturedFeaturesFromStorage());

        String a = square(0, 0).norm().toText();
        assertEquals(Arrays.asList(a, a), shapes("pgs"));
        assertFalse(md.featuresCaptureExists());
    }

    @Test
    void deleteAddAndMoveAreUndoneAndRedone() throws Exception
    {
        addLayer("pts", GisUtils.LTYPE_POINTS, point(1, 1), point(3, 7), point(8, 2));
        List<String> before = shapes("pts");
        capture(3, 7, true);
        md.deleteCapturedFeaturesFromStorage();
        // Pixel (50, 50) is map (5, 5); the three edits are a delete, this add and a move of (1,
        // 1) by (1, 1) to (2, 2).
        addByClicks(50, 50);
        capture(1, 1, false);
        md.moveCapturedFeaturesInStorage(1, 1);
        List<String> after = shapes("pts");

        for (int i = 0; i < 3; i++)
        {
            md.undoEdit();
        }
        assertEquals(before, shapes("pts"));
        // After exactly three undos nothing is left to undo, which shows each edit was one step.
        assertFalse(md.canUndo());
        for (int i = 0; i < 3; i++)
        {
            md.redoEdit();
        }
        assertEquals(after, shapes("pts"));
        assertEquals(Arrays.asList(point(2, 2).toText(), point(5, 5).toText(), point(8, 2).toText()), after);
        assertFalse(md.canRedo());
    }

    /** A paste that removes cut features from the captured layer shifts its fids, so the capture is released. */
    @Test
    void pasteOfCutFeaturesReleasesTheCaptureOnTheirLayer() throws Exception
    {
        addLayer("dst", GisUtils.LTYPE_POINTS, point(9, 9));
        addLayer("pts", GisUtils.LTYPE_POINTS, point(1, 1), point(3, 7), point(8, 2));
        capture(1, 1, true);
        md.cutCapturedFeatures();
        // The capture on the source layer is made after the cut so that the paste meets a live
        // capture on the layer that loses features.
        capture(8, 2, true);
        md.pasteFeatures("dst");

        assertFalse(md.featuresCaptureExists());
        assertEquals(Arrays.asList(point(1, 1).toText(), point(9, 9).toText()), shapes("dst"));
        assertEquals(Arrays.asList(point(3, 7).toText(), point(8, 2).toText()), shapes("pts"));
    }

    /**
     * A cut pasted into a layer that cannot be edited (one made from a selection) stays in its layer, and a later paste
     * moves the cut features, not others.
     */
    @Test
    void cutFeaturesStayInTheirLayerWhenThePasteFails() throws Exception
    {
        addLayer("dst", GisUtils.LTYPE_POINTS, point(9, 9));
        addLayer("pts", GisUtils.LTYPE_POINTS, point(1, 1), point(3, 7), point(8, 2));
        // The filter VAL = 0 matches the first point of pts, (1, 1); the selection layer is then
        // taken as the third map layer ID, after dst and pts.
        mc.selectFeatures("VAL = 0");
        mc.addSelFeaturesAsMapLayer("Selection");
        String selection = md.getMapLayersIDs()[2];
        capture(3, 7, true);
        md.cutCapturedFeatures();

        // The failed paste leaves pts whole and the capture released, and the later paste into dst
        // moves only the cut point (3, 7), not the selected one.
        assertThrows(Exception.class, () -> md.pasteFeatures(selection));
        assertEquals(Arrays.asList(point(1, 1).toText(), point(3, 7).toText(), point(8, 2).toText()), shapes("pts"));
        assertFalse(md.featuresCaptureExists());
        md.pasteFeatures("dst");
        assertEquals(Arrays.asList(point(1, 1).toText(), point(8, 2).toText()), shapes("pts"));
        assertEquals(Arrays.asList(point(3, 7).toText(), point(9, 9).toText()), shapes("dst"));
    }

    /** FeaturesCapture.clear() must not empty the fid list that a cut and a move's undo edit still hold. */
    @Test
    void cutAndMoveUndoKeepTheirFidsWhenTheCaptureIsCleared() throws Exception
    {
        addLayer("pgs", GisUtils.LTYPE_POLYGONS, square(0, 0), square(5, 5));
        capture(1, 1, true);
        md.cutCapturedFeatures();
        // Releasing the capture after the cut clears it while the cut still holds its fids; the
        // paste back into pgs must then leave both squares as they were.
        md.releaseFeaturesCapture();
        md.pasteFeatures("pgs");
        assertEquals(Arrays.asList(square(0, 0).norm().toText(), square(5, 5).norm().toText()), shapes("pgs"));

        capture(6, 6, false);
        md.moveCapturedFeaturesInStorage(1, 0);
        // Releasing after the move clears the capture again, so the undo has to find the moved
        // square through the fids it holds itself.
        md.releaseFeaturesCapture();
        md.undoEdit();
        assertEquals(Arrays.asList(square(0, 0).norm().toText(), square(5, 5).norm().toText()), shapes("pgs"));
    }
}
