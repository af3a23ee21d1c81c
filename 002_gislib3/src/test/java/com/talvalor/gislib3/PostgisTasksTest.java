/*
 * Runs the library's PostGIS buffer and overlay tasks on two polygon tables and checks the layers
 * they add. Each test recreates lib_fields and lib_zones, adds them as the first two map layers
 * and registers the data store with MapData. Tasks are started with a JDBC connection, and their
 * layers appear only when getCompletedTaskResults is polled. Teardown drops the table named by
 * each layer's ID, which removes result tables as well.
 */
package com.talvalor.gislib3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvalor.gislib3.utils.GisUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.geotools.data.DataStore;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The library's PostGIS tasks on a map of two PostGIS polygon layers: fields A (0..100 x 0..100) and B
 * (200..300 x 0..100), zones north (y 50..200) and south (y -100..20), in UTM zone 37N.
 */
class PostgisTasksTest
{
    private DataStore store;
    private Connection con;
    private MapController mc;
    private MapData md;

    @BeforeEach
    void createMap() throws Exception
    {
        // North (y 50..200) overlaps each field's top 50 m, and south (y -100..20) overlaps its
        // bottom 20 m.
        PostgisTestDb.sql("DROP TABLE IF EXISTS lib_fields", "DROP TABLE IF EXISTS lib_zones",
            "CREATE TABLE lib_fields (gid serial PRIMARY KEY, name varchar(20), geom geometry(MultiPolygon, 32637))",
            "INSERT INTO lib_fields (name, geom) VALUES ('A', ST_Multi(ST_MakeEnvelope(0, 0, 100, 100, 32637))),"
                + " ('B', ST_Multi(ST_MakeEnvelope(200, 0, 300, 100, 32637)))",
            "CREATE TABLE lib_zones (zid serial PRIMARY KEY, kind varchar(10), geom geometry(MultiPolygon, 32637))",
            "INSERT INTO lib_zones (kind, geom) VALUES ('north', ST_Multi(ST_MakeEnvelope(-50, 50, 400, 200, 32637))),"
                + " ('south', ST_Multi(ST_MakeEnvelope(-50, -100, 400, 20, 32637)))");
        store = PostgisTestDb.store();
        con = PostgisTestDb.connect();
        mc = new MapController();
        md = mc.getMapData();
        md.addMapLayer(new FeatureLayer(store.getFeatureSource("lib_fields"), null));
        md.addMapLayer(new FeatureLayer(store.getFeatureSource("lib_zones"), null));
        md.setPostgisDataStore(store);
        mc.setActiveLayerName("lib_fields");
    }

    @AfterEach
    void dropTables() throws Exception
    {
        for (String lid : md.getMapLayersIDs())
        {
            PostgisTestDb.sql("DROP TABLE " + lid);
        }
        con.close();
        store.dispose();
    }

    /** The layer that getCompletedTaskResults adds once the task is done. */
    private Layer result() throws Exception
    {
        // Polls every 100 ms for up to 300 rounds, about 30 s, until a third layer is added.
        for (int i = 0; i < 300 && md.getMapLayerCount() < 3; i++)
        {
            Thread.sleep(100);
            mc.getCompletedTaskResults();
        }
        // Fails here if the task's layer did not appear in time.
        assertEquals(3, md.getMapLayerCount());
        return md.getMapLayerByIndex(2);
    }

    @Test
    void bufferRingAroundTheSelectionBecomesALayer() throws Exception
    {
        assertTrue(mc.selectFeatures(new ArrayList<String>(Arrays.asList("lib_fields.1"))));
        // With 10 and 30 the test expects a ring from 10 m to 30 m around field A.
        assertNotNull(mc.createTask_VecBuffer(10, 30, con));

        Layer ring = result();
        assertTrue(ring.getTitle().startsWith("Vector Buffer Zone"));
        assertEquals(GisUtils.LTYPE_POLYGONS, GisUtils.getMapLayerType(ring));
        String table = GisUtils.getMapLayerID(ring);
        // points 5, 20 and 40 m east of field A, and the ring's extent
        assertEquals(Arrays.asList("f t f -30 -30 130 130"), PostgisTestDb.rows("SELECT ST_Contains(the_geom, ST_SetSRID(ST_Point(105, 50), 32637)),"
            + " ST_Contains(the_geom, ST_SetSRID(ST_Point(120, 50), 32637)), ST_Contains(the_geom, ST_SetSRID(ST_Point(140, 50), 32637)),"
            + " round(ST_XMin(the_geom)), round(ST_YMin(the_geom)), round(ST_XMax(the_geom)), round(ST_YMax(the_geom)) FROM " + table));
    }

    @Test
    void bufferOfASelectionWithAFeatureWithoutGeometryAddsNoPartialRing() throws Exception
    {
        // Row 3 has no geometry and row 4 is field C, so the selection below mixes a feature
        // without geometry with valid ones.
        PostgisTestDb.sql("INSERT INTO lib_fields (name, geom) VALUES ('none', NULL), ('C', ST_Multi(ST_MakeEnvelope(400, 0, 500, 100, 32637)))");
        assertTrue(mc.selectFeatures(new ArrayList<String>(Arrays.asList("lib_fields.1", "lib_fields.3", "lib_fields.4"))));
        assertNotNull(mc.createTask_VecBuffer(10, 30, con));

        // Waits until no task is running rather than for a layer, since the expected outcome is
        // that no layer is added.
        for (int i = 0; i < 300 && !mc.getThreadedOpExecutor().getRunningTaskNames().isEmpty(); i++)
        {
            Thread.sleep(100);
            mc.getCompletedTaskResults();
        }
        // Still only the two source layers, so the buffer of this selection adds no partial layer.
        assertEquals(2, md.getMapLayerCount());
    }

    @Test
    void overlayAfterAFailedOverlayStillBecomesALayer() throws Exception
    {
        // the fields have no column "area", so this task fails
        assertNotNull(mc.createTask_VecOverlay("lib_fields", "lib_zones", new String[] { "area" }, null, 0, false, con));
        // The second, valid task runs after the failed one.
        assertNotNull(mc.createTask_VecOverlay("lib_fields", "lib_zones", new String[] { "name" }, new String[] { "kind" }, 0, false, con));

        // result() requires exactly three layers, so the failed task added none and the new layer
        // comes from the second task.
        assertTrue(result().getTitle().startsWith("Vector Overlay"));
    }

    @Test
    void overlayOfTwoPolygonLayersBecomesALayer() throws Exception
    {
        assertNotNull(mc.createTask_VecOverlay("lib_fields", "lib_zones", new String[] { "name" }, new String[] { "kind" }, 0, false, con));

        Layer overlay = result();
        assertTrue(overlay.getTitle().startsWith("Vector Overlay"));
        // In the overlay, columns from the first layer take the prefix a_ and those from the
        // second take b_.
        List<String> parts = PostgisTestDb.rows("SELECT a_name, b_kind, round(ST_Area(the_geom)) FROM " + GisUtils.getMapLayerID(overlay));
        // Row order from the table is not fixed, so the rows are sorted before comparing.
        Collections.sort(parts);
        // Each field is 100 m wide: it overlaps north over 50 m (5000 m²) and south over 20 m
        // (2000 m²).
        assertEquals(Arrays.asList("A north 5000", "A south 2000", "B north 5000", "B south 2000"), parts);
    }
}
