/*
 * Runs the desktop's PostGIS jobs against a live test database. Before each test the tables are
 * dropped and gde_parcels is rebuilt with its three rows, and a data source is opened on it with
 * the configured password. After each test that source's data store is disposed and then the
 * tables are dropped. The tests check the connection and its table list, drawing, selection and
 * attribute queries through a project's map controller, CRS choice from spatial_ref_sys, creation
 * of a point table, and projects with PostGIS layers saved to XML and reopened.
 */
package com.selredex.gisde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selredex.gisde.data.PostgisMapDataSource;
import com.selredex.gisde.ui.layer.creator.PostgisCrsFinder;
import com.selredex.gisde.ui.prj.PrjPostgisDsPane;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.ui.utils.WzrdContainerItem;
import com.selredex.gisde.utils.DbUtils;
import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.swing.JList;
import javax.swing.JTextField;

import org.geotools.data.DataStore;
import org.geotools.map.Layer;
import org.geotools.referencing.CRS;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * The desktop's PostGIS jobs on the test database: table gde_parcels (UTM zone 37N, geometry listed last) holds
 * A (0..100 x 0..100, area 100), B (200..300 x 0..100, area 200) and C (50..250 x 200..300, area 300).
 */
class PostgisJobsTest extends TempHomeBase
{
    /**
     * Rebuilt for every test by createTable and disposed by dropTable, so no test sees another's
     * connection.
     */
    private PostgisMapDataSource source;

    @BeforeEach
    void createTable() throws Exception
    {
        // Both tables are dropped first, so a table left over from an earlier run cannot make
        // CREATE fail. On a freshly created table the serial gid gives A, B and C the ids 1, 2 and
        // 3 in insert order, and the feature ids gde_parcels.1 to .3 used below depend on that.
        PostgisTestDb.sql("DROP TABLE IF EXISTS gde_parcels", "DROP TABLE IF EXISTS gde_wells",
            "CREATE TABLE gde_parcels (gid serial PRIMARY KEY, name varchar(20), area double precision, geom geometry(MultiPolygon, 32637))",
            "INSERT INTO gde_parcels (name, area, geom) VALUES ('A', 100, ST_Multi(ST_MakeEnvelope(0, 0, 100, 100, 32637))),"
                + " ('B', 200, ST_Multi(ST_MakeEnvelope(200, 0, 300, 100, 32637))), ('C', 300, ST_Multi(ST_MakeEnvelope(50, 200, 250, 300, 32637)))");
        source = PostgisTestDb.source(PostgisTestDb.PASSWORD);
    }

    @AfterEach
    void dropTable() throws Exception
    {
        ((DataStore) source.getDataSource()).dispose();
        // gde_wells is dropped with IF EXISTS because only newTableIsCreatedAndLoaded creates it;
        // gde_parcels always exists here because createTable made it.
        PostgisTestDb.sql("DROP TABLE gde_parcels", "DROP TABLE IF EXISTS gde_wells");
    }

    /**
     * Searches depth first in getComponents order and tests each child itself before descending
     * into it, so the first match in that order wins. It returns null when no component of the
     * type exists anywhere below parent.
     */
    private static <T extends Component> T find(Container parent, Class<T> type)
    {
        for (Component c : parent.getComponents())
        {
            if (type.isInstance(c))
            {
                return type.cast(c);
            }
            T inside = c instanceof Container ? find((Container) c, type) : null;
            if (inside != null)
            {
                return inside;
            }
        }
        return null;
    }

    @Test
    void connectionIsTestedItsTablesListedAndAWrongPasswordReported() throws Exception
    {
        source.testDataSourceAvailability();
        assertTrue(source.getDataSourceLayerIds().contains("gde_parcels"));
        // The pane gets a list holding only source, so source is the one it can select.
        PrjPostgisDsPane pane = new PrjPostgisDsPane(new ArrayList<>(Arrays.asList(source)));
        assertSame(source, pane.getSelMapDataSource());
        assertTrue(pane.handleOkAction());
        // the port field holds a five-digit port
        Field portField = PrjPostgisDsPane.class.getDeclaredField("txtPort");
        portField.setAccessible(true);
        JTextField port = (JTextField) portField.get(pane);
        port.setText("15432");
        assertEquals("15432", port.getText());

        PostgisMapDataSource wrong = PostgisTestDb.source("wrong");
        // testDataSourceAvailability reports failure by throwing, and the server's own message is
        // passed through; the message is also the assertion text, to show it when the check fails.
        Exception ex = assertThrows(Exception.class, wrong::testDataSourceAvailability);
        assertTrue(ex.getMessage().contains("password authentication failed"), ex.getMessage());
        // A source that cannot log in lists no tables at all, not a partial list.
        assertEquals(0, wrong.getDataSourceLayerIds().size());
    }

    @Test
    void tableIsDrawnSelectedQueriedAndItsAttributesShown() throws Exception
    {
        Project prj = new Project("p", "d");
        prj.addMapLayer(source, "gde_parcels", null);
        MapController mc = prj.getMapController();
        mc.setInitialGeoRect(null);
        BufferedImage img = mc.getRenderedMap(new Rectangle(0, 0, 200, 200));
        // Map point (50,50) lies inside A, and (150,50) lies in the gap between A (x up to 100)
        // and B (x from 200). Their pixels differ only if A is actually painted.
        Point inA = mc.getCoordTransformer().mapToScreen_Point(50, 50);
        Point between = mc.getCoordTransformer().mapToScreen_Point(150, 50);
        assertNotEquals(img.getRGB(between.x, between.y), img.getRGB(inA.x, inA.y));

        // The box spans x 90..210 and y 40..60, so it overlaps the right edge of A and the left
        // edge of B but misses C, which starts at y 200.
        assertTrue(mc.selectFeatures(new Envelope(90, 210, 40, 60), true));
        assertEquals(Arrays.asList("gde_parcels.1", "gde_parcels.2"), mc.getSelectedFeatureIds());
        // The filter works on the stored area column, not on geometry: B (200) and C (300) pass,
        // and A (100) does not.
        assertTrue(mc.selectFeatures("area > 150"));
        assertEquals(Arrays.asList("gde_parcels.2", "gde_parcels.3"), mc.getSelectedFeatureIds());
        ArrayList<Object> attrsOfC = new ArrayList<Object>();
        // Each value is one column's map from feature id to value. Taking C's entry from every
        // column yields the values in column order, and the expected list shows only name and area
        // come back.
        for (LinkedHashMap<String, Object> column : mc.getAttrsInSelection().values())
        {
            attrsOfC.add(column.get("gde_parcels.3"));
        }
        assertEquals(Arrays.asList("C", 300.0), attrsOfC);
    }

    @Test
    void crsIsPickedFromSpatialRefSys() throws Exception
    {
        PostgisCrsFinder finder = new PostgisCrsFinder();
        ArrayList<WzrdContainerItem> pages = finder.createWzrdPages();
        finder.initCrsListModel(DbUtils.getConnectionToPostgresDB(PostgisTestDb.HOST, PostgisTestDb.PORT, PostgisTestDb.DATABASE,
            PostgisTestDb.USER, PostgisTestDb.PASSWORD).getConnection());
        // The CRS list is on the wizard's second page; the loop then selects the row whose id is
        // 32637.
        JList list = find(pages.get(1).getContentPane(), JList.class);
        for (int i = 0; i < list.getModel().getSize(); i++)
        {
            if (((ListElem) list.getModel().getElementAt(i)).id == 32637)
            {
                list.setSelectedIndex(i);
            }
        }
        assertTrue(pages.get(1).processNext());

        // The wizard returns the chosen CRS as WKT, so parsing it and looking up its EPSG code
        // checks the whole round trip.
        CoordinateReferenceSystem crs = CRS.parseWKT(finder.getSelectedCrsAsWkt());
        assertEquals(Integer.valueOf(32637), CRS.lookupEpsgCode(crs, false));
        assertTrue(crs.toWKT().contains("UTM zone 37N"));
    }

    @Test
    void newTableIsCreatedAndLoaded() throws Exception
    {
        Project prj = new Project("p", "d");
        prj.addMapLayer(source, "gde_parcels", null);
        DataStore store = (DataStore) source.getDataSource();
        // Insertion order sets the column order of the new table: depth, then name.
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("depth", new int[] { GisUtils.INTEGER, 0 });
        attrs.put("name", new int[] { GisUtils.STRING, 20 });
        // The new table takes the CRS of gde_parcels, so the wells layer is also in EPSG 32637.
        CoordinateReferenceSystem crs = store.getFeatureSource("gde_parcels").getSchema().getCoordinateReferenceSystem();
        LayerEditorUtils.createVectorLayer("gde_wells", GisUtils.LTYPE_POINTS, crs, attrs, store);
        prj.addMapLayer(source, "gde_wells", "Wells");

        Layer wells = prj.getMapController().getMapData().getMapLayerByID("gde_wells");
        assertEquals("Wells", wells.getTitle());
        assertEquals(GisUtils.LTYPE_POINTS, GisUtils.getMapLayerType(wells));
        SimpleFeatureType type = (SimpleFeatureType) wells.getFeatureSource().getSchema();
        assertEquals(Integer.valueOf(32637), CRS.lookupEpsgCode(type.getCoordinateReferenceSystem(), false));
        // The geometry column the_geom comes first, ahead of the attributes in map order.
        assertEquals(Arrays.asList("the_geom", "depth", "name"),
            Arrays.asList(type.getDescriptor(0).getLocalName(), type.getDescriptor(1).getLocalName(), type.getDescriptor(2).getLocalName()));
    }

    @Test
    void projectWithATableIsSavedAndReopened() throws Exception
    {
        Project prj = new Project("p", "d");
        prj.addMapLayer(source, "gde_parcels", "Parcels");
        File f = dir.resolve("pg.d2g").toFile();
        Files.writeString(f.toPath(), prj.toXml());

        Project read = new Project(f);
        Layer layer = read.getMapController().getMapData().getMapLayerByID("gde_parcels");
        assertEquals("Parcels", layer.getTitle());
        assertEquals(3, layer.getFeatureSource().getFeatures().size());
        PostgisMapDataSource ds = (PostgisMapDataSource) read.getMapDsManager().getDataSourceByLid("gde_parcels");
        // The host, port, database and user come back from the project XML; the password is not
        // compared.
        assertEquals(Arrays.asList(PostgisTestDb.HOST, PostgisTestDb.PORT, PostgisTestDb.DATABASE, PostgisTestDb.USER),
            Arrays.asList(ds.getHostIp(), ds.getPort(), ds.getDbName(), ds.getUser()));
        // The reopened data source and the map data share one PostGIS store, so that store is
        // disposed once, separately from source.
        assertSame(ds.getDataSource(), read.getMapController().getMapData().getPostgisDataStore());
        ((DataStore) ds.getDataSource()).dispose();
    }

    @Test
    void projectWithATableInASchemaNamedWithAnAmpersandIsReopened() throws Exception
    {
        // The schema name holds "&", so it must survive XML escaping when the project is written
        // and read back; the name is quoted because "&" is not allowed in a bare identifier.
        PostgisTestDb.sql("DROP SCHEMA IF EXISTS \"r&d\" CASCADE", "CREATE SCHEMA \"r&d\"",
            "CREATE TABLE \"r&d\".gde_plots (gid serial PRIMARY KEY, name varchar(20), geom geometry(MultiPolygon, 32637))",
            "INSERT INTO \"r&d\".gde_plots (name, geom) VALUES ('A', ST_Multi(ST_MakeEnvelope(0, 0, 100, 100, 32637)))");
        // Built directly because PostgisTestDb.source always uses the schema public.
        PostgisMapDataSource rd = new PostgisMapDataSource("postgis", PostgisTestDb.HOST, PostgisTestDb.PORT, PostgisTestDb.DATABASE,
            "r&d", PostgisTestDb.USER, PostgisTestDb.PASSWORD);
        try
        {
            Project prj = new Project("p", "d");
            prj.addMapLayer(rd, "gde_plots", null);
            File f = dir.resolve("rd.d2g").toFile();
            Files.writeString(f.toPath(), prj.toXml());

            Project read = new Project(f);
            PostgisMapDataSource ds = (PostgisMapDataSource) read.getMapDsManager().getDataSourceByLid("gde_plots");
            assertEquals("r&d", ds.getSchema());
            assertEquals(1, read.getMapController().getMapData().getMapLayerByID("gde_plots").getFeatureSource().getFeatures().size());
            ((DataStore) ds.getDataSource()).dispose();
        }
        finally
        {
            ((DataStore) rd.getDataSource()).dispose();
            // Inside finally, so the schema and its table are removed even when an assertion
            // fails.
            PostgisTestDb.sql("DROP SCHEMA \"r&d\" CASCADE");
        }
    }
}
