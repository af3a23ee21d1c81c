/*
 * Runs the desktop's vector jobs through Project, the map controller and the calls the handlers
 * make, on shapefiles written into a temp folder for each test. Before each test, writeShapefiles
 * creates three files: four towns in WGS 84, one parcel in a UTM projection, and a plan with no
 * .prj. Each test then builds a project or a wizard from these files and checks one job: CRS
 * matching when a layer is added, the properties pane, attribute tables by area and by selection
 * with edits written back to the DBF, a new layer, spatial alternatives, or the new-layer wizard.
 * The class keeps its own temp folder and does not change user.home.
 */
package com.selredex.gisde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.ui.layer.LayerAttrsTableModel;
import com.selredex.gisde.ui.layer.LayerPropsPane;
import com.selredex.gisde.ui.layer.creator.NewVecLayerCreator;
import com.selredex.gisde.ui.prj.LayerListModel;
import com.selredex.gisde.utils.Utils;
import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapData;
import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.geotools.data.DataStore;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.map.Layer;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** The desktop's vector jobs, run through Project and the handlers' calls on shapefiles written here. */
class VectorJobsTest
{
    /**
     * Reads the DBF and .prj bytes back outside the program, so the tests can check that the
     * Cyrillic names were stored in this charset.
     */
    private static final Charset CP1251 = Charset.forName("Cp1251");
    private static final GeometryFactory GF = new GeometryFactory();
    /**
     * Transverse Mercator WKT with central meridian 27 in metres; the parcels get it as their CRS,
     * and a later test parses it back from parcels.prj.
     */
    private static final String UTM35 = "PROJCS[\"WGS_1984_UTM_Zone_35N\",GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\","
            + "SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
            + "PARAMETER[\"Central_Meridian\",27.0],PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],"
            + "UNIT[\"Meter\",1.0]]";

    /**
     * JUnit gives a fresh folder to each test, so edits made in one test never reach the next
     * test's files.
     */
    @TempDir
    Path dir;

    /**
     * Set before each test by writeShapefiles.
     */
    private File towns;
    private File parcels;
    private File plan;

    /** Towns (points, WGS 84, Cyrillic DBF), parcels (polygons, UTM) and a plan without a .prj. */
    @BeforeEach
    void writeShapefiles() throws Exception
    {
        // Names and coordinates line up by index; KOD becomes 100, 200, 300 and 400, and the later
        // tests take the fids towns.1 to towns.4 in this order.
        String[] names = { "Минск", "Гродно", "Могилёв", "Брест" };
        double[][] xy = { { 27.56, 53.90 }, { 23.83, 53.68 }, { 30.33, 53.90 }, { 23.69, 52.10 } };
        Object[][] rows = new Object[4][];
        for (int i = 0; i < 4; i++)
        {
            rows[i] = new Object[] { GF.createMultiPoint(new Coordinate[] { new Coordinate(xy[i][0], xy[i][1]) }), names[i], 100 * (i + 1) };
        }
        towns = shapefile("towns", GisUtils.LTYPE_POINTS, DefaultGeographicCRS.WGS84, rows);
        // The parcel's square lies at easting 500000, northing 5970000 in UTM metres.
        parcels = shapefile("parcels", GisUtils.LTYPE_POLYGONS, CRS.parseWKT(UTM35),
            new Object[] { square(500000, 5970000), "Участок", 1 });
        // With a null CRS the plan has no .prj, which the layer-list check relies on to get a
        // local map.
        plan = shapefile("plan", GisUtils.LTYPE_POLYGONS, null, new Object[] { square(0, 0), "Дом", 1 });
    }

    /** A shapefile of the rows {geometry, ИМЯ, KOD} written through LayerEditorUtils; no .prj for a null CRS. */
    private File shapefile(String name, int type, CoordinateReferenceSystem crs, Object[]... rows) throws Exception
    {
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        // Width 20 for the text field; the LinkedHashMap keeps ИМЯ before KOD, the order in which
        // each row gives its values.
        attrs.put("ИМЯ", new int[] { GisUtils.STRING, 20 });
        attrs.put("KOD", new int[] { GisUtils.INTEGER, 0 });
        File shp = dir.resolve(name + ".shp").toFile();
        ShapefileHelper.add(ShapefileHelper.create(shp, type, crs, attrs), rows);
        return shp;
    }

    private static Object square(double x, double y)
    {
        // The ring is closed: its fifth coordinate repeats the first, as a JTS linear ring needs;
        // each side is 100 units.
        Polygon p = GF.createPolygon(GF.createLinearRing(new Coordinate[] { new Coordinate(x, y), new Coordinate(x + 100, y),
            new Coordinate(x + 100, y + 100), new Coordinate(x, y + 100), new Coordinate(x, y) }), null);
        // Wrapped as a multipolygon, just as the towns' points are multipoints.
        return GF.createMultiPolygon(new Polygon[] { p });
    }

    private static Project projectWith(File shp) throws Exception
    {
        Project prj = new Project("p", "d");
        prj.addMapLayer(new ShapeMapDataSource(shp), null, null);
        return prj;
    }

    @Test
    void addedLayerJoinsWithItsCrsAndLegendAndALayerInAnotherCrsIsRefused() throws Exception
    {
        Project prj = projectWith(towns);
        MapData md = prj.getMapController().getMapData();
        assertEquals("towns", prj.getMapController().getActiveLayerName());
        assertTrue(CRS.equalsIgnoreMetadata(DefaultGeographicCRS.WGS84, md.getCoordinateReferenceSystem()));
        assertNotNull(md.getMapLayerLegend("towns").getLayerLegend());
        // The parcels are in UTM while the map is in WGS 84, so adding them throws and the layer
        // count stays at 1.
        assertThrows(IllegalArgumentException.class, () -> prj.addMapLayer(new ShapeMapDataSource(parcels), null, null));
        assertEquals(1, md.getMapLayerCount());

        // the new-project dialog's layer list: a shapefile without .prj makes a local map, which refuses WGS 84
        LayerListModel list = new LayerListModel();
        list.addShapeItem(new ShapeMapDataSource(plan));
        // plan has no .prj, so the list switches to a local CRS, and the WGS 84 towns are then
        // refused.
        assertTrue(list.isLocalCRS());
        assertThrows(Exception.class, () -> list.addShapeItem(new ShapeMapDataSource(towns)));
    }

    @Test
    void layerPropertiesShowSourceCrsBoundsAndAttributes() throws Exception
    {
        Project prj = projectWith(towns);
        LayerPropsPane pane = new LayerPropsPane(prj.getMapDsManager().getDataSourceByLid("towns"),
            prj.getMapController().getMapData().getMapLayerByID("towns"));
        JEditorPane viewer = (JEditorPane) ((JScrollPane) pane.getComponent(0)).getViewport().getView();
        String text = viewer.getDocument().getText(0, viewer.getDocument().getLength());
        assertTrue(text.contains(towns.getCanonicalPath()), text);
        assertTrue(text.contains("GEOGCS[\"WGS 84\""), text);
        // The bounds are the towns' extremes: x from 23.69 to 30.33 and y from 52.10 to 53.90,
        // shown without trailing zeros.
        assertTrue(text.contains("23.69 : 30.33, 52.1 : 53.9"), text);
        assertTrue(text.contains("ИМЯ") && text.contains("KOD"), text);
    }

    @Test
    void attributesByAreaAndSelectionAreShownCountedAndWrittenBackToTheDbf() throws Exception
    {
        Project prj = projectWith(towns);
        MapController mc = prj.getMapController();
        LayerAttrsTableModel model = new LayerAttrsTableModel();
        // The box x 27..31, y 53.5..54 holds only the towns at (27.56, 53.90) and (30.33, 53.90);
        // the others lie west of x 27.
        mc.updateAttrViewArea(new Envelope(27, 31, 53.5, 54));
        model.initModel(mc.getAttrsInArea(mc.getAttrViewArea()));
        assertEquals(Arrays.asList("Минск", "Могилёв"), Arrays.asList(model.getValueAt(0, 0), model.getValueAt(1, 0)));
        // Column 1 is KOD; those two towns hold 100 and 300, whose mean is 200.
        assertEquals(200.0, Utils.getMean(model.getNumericColumnAsArray(1)));
        // Tools > Attribute table: the whole active layer (MainFrame.viewActiveLayerAttrs)
        model.initModel(GisUtils.getVectorFeatureAttrs(mc.getMapData().getMapLayerByID(mc.getActiveLayerName())));
        // The whole layer gives four rows, the fourth being the town stored as towns.4.
        assertEquals(Arrays.asList(4, "Брест"), Arrays.asList(model.getRowCount(), model.getValueAt(3, 0)));

        // the selection's attributes stay those of the selected towns when another layer becomes active
        prj.addMapLayer(new ShapeMapDataSource(shapefile("zones", GisUtils.LTYPE_POLYGONS, DefaultGeographicCRS.WGS84,
            new Object[] { square(0, 0), "Зона", 1 })), null, null);
        // This narrow box holds only the point (23.69, 52.10).
        mc.selectFeatures(new Envelope(23.6, 23.7, 52, 52.2), true);
        mc.setActiveLayerName("zones");
        // The selection still belongs to towns although zones is now active, so the table holds
        // the one selected town.
        model.initModel(mc.getAttrsInSelection());
        assertEquals(Arrays.asList(1, "Брест"), Arrays.asList(model.getRowCount(), model.getValueAt(0, 0)));
        model.setModelMode(LayerAttrsTableModel.EDIT_ATTR_MODE);
        model.setValueAt("Брэст", 0, 0);
        model.setValueAt("401", 0, 1);
        // what the window's Apply does
        LayerEditorUtils.editVectorMapLayerAttrs((DataStore) prj.getMapDsManager().getDataSourceByLid("towns").getDataSource(),
            mc.getMapData().getMapLayerByID("towns"), model.getUpdatedCellValues());

        // Opens a new store on the file rather than reusing the layer, so the check proves that
        // the DBF on disk changed.
        SimpleFeature brest = (SimpleFeature) new ShapefileDataStore(towns.toURI().toURL(), false, CP1251).getFeatureSource()
            .getFeatures(GisUtils.createIdsFilter(new ArrayList<String>(Arrays.asList("towns.4")))).features().next();
        assertEquals("Брэст", brest.getAttribute("ИМЯ"));
        // The typed "401" comes back as the integer 401 because KOD is an integer field.
        assertEquals(401, brest.getAttribute("KOD"));
        // the DBF holds its field names and text in Cp1251, as the other programs' shapefiles do
        String dbf = new String(Files.readAllBytes(dir.resolve("towns.dbf")), CP1251);
        assertTrue(dbf.contains("ИМЯ") && dbf.contains("Брэст"));
    }

    @Test
    void newShapefileLayerWithCrsFromAPrjIsWrittenAndJoinsTheMap() throws Exception
    {
        Project prj = projectWith(parcels);
        File lines = dir.resolve("lines.shp").toFile();
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("ДЛИНА", new int[] { GisUtils.DOUBLE, 0 });
        // as the wizard does: CRS parsed from the .prj text, layer created in the new data source, store disposed
        CoordinateReferenceSystem crs = CRS.parseWKT(new String(Files.readAllBytes(dir.resolve("parcels.prj")), CP1251));
        DataStore target = (DataStore) new ShapeMapDataSource(lines).getDataSource();
        LayerEditorUtils.createVectorLayer("lines", GisUtils.LTYPE_LINES, crs, attrs, target);
        // The store is disposed first; the four files are expected on disk afterwards.
        target.dispose();
        for (String ext : new String[] { "shp", "shx", "dbf", "prj" })
        {
            assertTrue(dir.resolve("lines." + ext).toFile().exists(), ext);
        }

        // The title is "Линии", while the layer ID stays the file name "lines".
        prj.addMapLayer(new ShapeMapDataSource(lines), null, "Линии");
        Layer layer = prj.getMapController().getMapData().getMapLayerByID("lines");
        assertEquals(GisUtils.LTYPE_LINES, GisUtils.getMapLayerType(layer));
        assertNotNull(((SimpleFeatureType) layer.getFeatureSource().getSchema()).getDescriptor("ДЛИНА"));
    }

    @Test
    void spatialAlternativeTakesTheSelectionShowsItAndLosesFeatures() throws Exception
    {
        Project prj = projectWith(towns);
        MapController mc = prj.getMapController();
        SpatialAlts alts = prj.getSpatialAlts();
        assertTrue(alts.addAlternative("Вариант"));
        // The box x 23..28, y 52..54 holds towns 1, 2 and 4 but not the one at x 30.33.
        mc.selectFeatures(new Envelope(23, 28, 52, 54), true);
        assertTrue(alts.addFeatures("Вариант", mc.getSelectionLayerId(), mc.getSelectedFeatureIds()));
        mc.clearSelection();

        // Show on map: the alternative's features become the selection
        mc.selectFeatures(alts.getAlternativeLayerFids("Вариант", "towns"));
        assertEquals(Arrays.asList("towns.1", "towns.2", "towns.4"), mc.getSelectedFeatureIds());

        assertTrue(alts.deleteFeatures("Вариант", "towns", new ArrayList<String>(Arrays.asList("towns.2"))));
        // Removing towns.2 leaves the other two fids in their order.
        assertEquals(Arrays.asList("towns.1", "towns.4"), alts.getAlternativeLayerFids("Вариант", "towns"));
        assertTrue(alts.deleteAlternative("Вариант"));
        assertNull(alts.getAlternativeByName("Вариант"));
    }

    /** Every component under the pane, depth first. */
    private static ArrayList<Component> componentsOf(Container pane)
    {
        ArrayList<Component> all = new ArrayList<Component>();
        for (Component c : pane.getComponents())
        {
            all.add(c);
            if (c instanceof Container) all.addAll(componentsOf((Container) c));
        }
        return all;
    }

    @Test
    void newLayerWizardDropsAShapefileTargetWhenTheFormatBecomesPostgis() throws Exception
    {
        // Layer > New vector layer, page 1: its format combo and its read-only target field
        NewVecLayerCreator creator = new NewVecLayerCreator(new ArrayList<MapDataSource>(), false);
        JComboBox<?> format = null;
        JTextField target = null;
        // Depth-first walk; if a page held several combos or read-only fields, the last one met
        // would win, since the loop overwrites the variables.
        for (Component c : componentsOf(creator.createWzrdPages().get(0).getContentPane()))
        {
            if (c instanceof JComboBox) format = (JComboBox<?>) c;
            if (c instanceof JTextField && !((JTextField) c).isEditable()) target = (JTextField) c;
        }
        // The test sets this read-only field directly, as the shapefile chooser would.
        target.setText(dir.resolve("roads.shp").toString());   // as the shapefile chooser sets it

        format.setSelectedIndex(1);   // PostGIS

        assertEquals("", target.getText());   // so Next asks for a PostGIS target instead of passing
    }
}
