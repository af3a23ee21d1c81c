/*
 * Runs one PostGIS editing session from end to end and reads the table back with SQL after each
 * stage. The session deletes a captured feature, draws a new triangle, moves it, undoes and redoes
 * the three edits, and writes two attribute values. Before each test lib_plots is recreated with
 * one 2 x 2 square, and afterwards it is dropped. The active layer, the 100 x 100 px viewport and
 * the 0..10 map area set in addLayer are what FeaturesCapture and FeatureCreator use to turn
 * pixels and points into features.
 */
package com.talvalor.gislib3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvalor.gislib3.maped.FeatureCreator;
import com.talvalor.gislib3.maped.FeaturesCapture;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.geotools.data.DataStore;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Editing a PostGIS layer as the map pane and the attribute window do it, read back with SQL. The table lists its
 * geometry last. The map shows 0..10 x 0..10 on 100 x 100 pixels, so pixel (x, y) is map (x / 10, 10 - y / 10).
 */
class PostgisEditingTest
{
    private DataStore store;
    private MapController mc;
    private MapData md;
    private Layer layer;

    @BeforeEach
    void addLayer() throws Exception
    {
        PostgisTestDb.sql("DROP TABLE IF EXISTS lib_plots",
            "CREATE TABLE lib_plots (gid serial PRIMARY KEY, name varchar(20), area double precision, geom geometry(MultiPolygon, 32637))",
            "INSERT INTO lib_plots (name, area, geom) VALUES ('A', 4, ST_Multi(ST_MakeEnvelope(0, 0, 2, 2, 32637)))");
        store = PostgisTestDb.store();
        mc = new MapController();
        md = mc.getMapData();
        layer = new FeatureLayer(store.getFeatureSource("lib_plots"), null);
        md.addMapLayer(layer);
        mc.setActiveLayerName("lib_plots");
        mc.getCoordTransformer().setViewport(new Rectangle(0, 0, 100, 100));
        mc.getCoordTransformer().setMapArea(new Envelope(0, 10, 0, 10));
    }

    @AfterEach
    void dropTable() throws Exception
    {
        store.dispose();
        PostgisTestDb.sql("DROP TABLE lib_plots");
    }

    private static List<String> rows() throws Exception
    {
        return PostgisTestDb.rows("SELECT name, area, ST_AsText(geom) FROM lib_plots ORDER BY gid");
    }

    private void capture(double x, double y, boolean vertices)
    {
        FeaturesCapture fc = new FeaturesCapture(mc, vertices);
        // A 0.4 x 0.4 map-unit box around the point picks the features. The same vertices flag
        // goes both to the capture and to MapData.
        fc.init(new Envelope(x - 0.2, x + 0.2, y - 0.2, y + 0.2), "lib_plots");
        md.setFeaturesCapture(fc, vertices);
    }

    @Test
    void featuresAreAddedMovedDeletedUndoneRedoneAndTheirAttributesWritten() throws Exception
    {
        // Point (1, 1) lies inside square A, which is captured and then deleted.
        capture(1, 1, true);
        assertTrue(md.deleteCapturedFeaturesFromStorage());
        FeatureCreator creator = new FeatureCreator(mc);
        // Pixels (60, 90), (90, 90) and (90, 60) are map points (6, 1), (9, 1) and (9, 4).
        creator.addPointToGeometry(60, 90);
        creator.addPointToGeometry(90, 90);
        creator.addPointToGeometry(90, 60);
        creator.setGeometryReady(true); // the double click
        md.setFeatureCreator(creator);
        assertTrue(md.addNewFeatureToStorage());
        // At x 8.5 the triangle spans y 1..3.5, so (8.5, 1.5) captures it. Moving it by (1, 1)
        // gives (7, 2), (10, 2), (10, 5).
        capture(8.5, 1.5, false);
        assertTrue(md.moveCapturedFeaturesInStorage(1, 1));
        // The new feature got no attribute values, so name and area read as null.
        List<String> edited = Arrays.asList("null null MULTIPOLYGON(((7 2,10 2,10 5,7 2)))");
        assertEquals(edited, rows());

        // Three undos reverse the move, the add and the delete in turn, which brings square A back
        // with its attributes.
        for (int i = 0; i < 3; i++)
        {
            md.undoEdit();
        }
        assertEquals(Arrays.asList("A 4 MULTIPOLYGON(((0 0,0 2,2 2,2 0,0 0)))"), rows());
        for (int i = 0; i < 3; i++)
        {
            md.redoEdit();
        }
        assertEquals(edited, rows());

        // The feature ID is the table name, a dot and the gid, read from the row as it is now
        // stored.
        String fid = PostgisTestDb.rows("SELECT 'lib_plots.' || gid FROM lib_plots").get(0);
        LinkedHashMap<String, Object> changes = new LinkedHashMap<String, Object>();
        changes.put(fid + ";name", "T");
        // The area is given as text and is expected to be stored as the double 4.5.
        changes.put(fid + ";area", "4.5");
        LayerEditorUtils.editVectorMapLayerAttrs(store, layer, changes);
        assertEquals(Arrays.asList("T 4.5 MULTIPOLYGON(((7 2,10 2,10 5,7 2)))"), rows());
    }
}
