/*
 * Saves and reopens desktop projects built on shapefile layers in a temporary home. The helpers
 * write polygon shapefiles into the folder "data" and build a two-layer project with edited
 * legends and one spatial alternative. They save it, as the main window does, as project XML plus
 * a legends file named after it with ".d2l" added. The tests reopen the project from a moved
 * folder through the search paths, refuse missing data or non-XML files, rebuild the map from the
 * properties pane, and check the SPALTS section through SpatialAltsLite. Names with "&", "<" and
 * Cyrillic text exercise escaping along the way.
 */
package com.selredex.gisde;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.integr.SpatialAltsLite;
import com.selredex.gisde.ui.prj.PrjConfigPane;
import com.selredex.gisde.ui.prj.SettingsPane;
import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapData;
import com.talvalor.gislib3.legend.LayerLegInfo;
import com.talvalor.gislib3.legend.LegElem;
import com.talvalor.gislib3.legend.MapLayerLegend;
import com.talvalor.gislib3.utils.GisUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ProjectTest extends TempHomeBase
{
    /**
     * One factory builds every geometry in these tests.
     */
    private static final GeometryFactory GF = new GeometryFactory();

    /** The project saveTownProject saved. */
    private Project town;

    /** Writes, as MainFrame.savePrjToFile does, the project and beside it its legends. */
    private static File save(Project prj, File f) throws Exception
    {
        FileWriter fw = new FileWriter(f);
        fw.write(prj.toXml());
        fw.close();
        // The legends file name is the project's canonical path plus ".d2l". A test that moves the
        // project must rename this file to match, as
        // savedProjectIsReopenedFromAnotherFolderThroughTheSearchPaths does.
        prj.getMapController().getMapData().saveLayerLegendsToFile(f.getCanonicalPath() + ".d2l");
        return f;
    }

    /** A polygon shapefile in the folder "data" with three squares named lid0..lid2 whose CLS is 0..2; gives their fids. */
    private ArrayList<String> writeShapefile(String lid, double y) throws Exception
    {
        // Both shapefiles go into the same "data" folder, which the tests later add to the search
        // paths.
        File shp = Files.createDirectories(dir.resolve("data")).resolve(lid + ".shp").toFile();
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("NAME", new int[] { GisUtils.STRING, 20 });
        attrs.put("CLS", new int[] { GisUtils.INTEGER, 0 });
        Object[][] rows = new Object[3][];
        for (int i = 0; i < 3; i++)
        {
            // Square i spans x 2i..2i+1 and y..y+1; for i = 1 and y = 3 that is (2,3)-(3,4).
            // Squares stay one unit apart, and the ring repeats its first coordinate to close.
            Polygon p = GF.createPolygon(GF.createLinearRing(new Coordinate[] { new Coordinate(2 * i, y), new Coordinate(2 * i + 1, y),
                new Coordinate(2 * i + 1, y + 1), new Coordinate(2 * i, y + 1), new Coordinate(2 * i, y) }), null);
            // The row values are the geometry, then NAME, then CLS, matching the column order; for
            // lid "parcels", row 0 has NAME "parcels0" and CLS 0.
            rows[i] = new Object[] { GF.createMultiPolygon(new Polygon[] { p }), lid + i, i };
        }
        return ShapefileHelper.add(ShapefileHelper.create(shp, GisUtils.LTYPE_POLYGONS, DefaultGeographicCRS.WGS84, attrs), rows);
    }

    /**
     * Two shapefile layers (the second untitled and hidden), a unique-values legend with labels on
     * the first, and a spatial alternative holding two of its features, saved into the folder "saved".
     */
    private File saveTownProject() throws Exception
    {
        // The second file is placed at y = 3 so its squares do not overlap the first file's
        // squares at y = 0.
        ArrayList<String> fids = writeShapefile("parcels", 0);
        writeShapefile("R&D lots", 3);
        // The name holds "&" and the description holds Cyrillic text and "<", so saving must
        // escape both and reading must restore them.
        Project prj = new Project("Roads & rivers", "Проект <1>");
        // With no id given, the layer id becomes the file name without ".shp", which is how
        // "parcels" and "R&D lots" are looked up below.
        prj.addMapLayer(new ShapeMapDataSource(dir.resolve("data/parcels.shp").toFile()), null, "Parcels");
        prj.addMapLayer(new ShapeMapDataSource(dir.resolve("data/R&D lots.shp").toFile()), null, null);
        MapData mapData = prj.getMapController().getMapData();
        mapData.getMapLayerByID("R&D lots").setTitle(null);    // as the new-project dialog adds layers
        mapData.setVisible("R&D lots", false);

        // the default legend turned, as in the legend editor, into unique values of CLS with labels
        LayerLegInfo llinfo = mapData.getMapLayerLegend("parcels");
        // One element for CLS value 1 with a green fill; the legend is typed as integer so that
        // value matches CLS.
        LegElem elem = new LegElem();
        elem.addValue(1);
        elem.setFillColor(Color.GREEN);
        llinfo.getLayerLegend().setType(MapLayerLegend.LEG_TYPE_INT);
        llinfo.getLayerLegend().setVecElems(new ArrayList<LegElem>(Arrays.asList(elem)));
        llinfo.setLabelAttrName("NAME");
        mapData.setMapLayerLegend("parcels", llinfo);
        // the second layer's: one string value with "&" and "<", and a blank label
        LegElem named = new LegElem();
        named.addValue("R&D <2>");
        named.setTextLabel("");
        mapData.getMapLayerLegend("R&D lots").getLayerLegend().setType(MapLayerLegend.LEG_TYPE_STR);
        mapData.getMapLayerLegend("R&D lots").getLayerLegend().setVecElems(new ArrayList<LegElem>(Arrays.asList(named)));

        // West takes the first two feature ids, parcels0 and parcels1.
        prj.getSpatialAlts().addAlternative("West");
        prj.getSpatialAlts().addFeatures("West", "parcels", new ArrayList<String>(fids.subList(0, 2)));
        // Keeps the in-memory project so the tests can compare what is reopened with what was
        // saved.
        town = prj;
        return save(prj, Files.createDirectories(dir.resolve("saved")).resolve("town.d2g").toFile());
    }

    @Test
    void savedProjectIsReopenedFromAnotherFolderThroughTheSearchPaths() throws Exception
    {
        File saved = saveTownProject();
        // the project and its legends are moved away from the folder they were saved in
        Path moved = Files.createDirectories(dir.resolve("moved"));
        Files.move(saved.toPath(), moved.resolve("town.d2g"));
        // The legends file gets the moved project's name plus ".d2l", the only name the reopen
        // looks for.
        Files.move(Path.of(saved.getPath() + ".d2l"), moved.resolve("town.d2g.d2l"));
        // The data are not beside the moved project, so the shapefiles can be found only through
        // this search path.
        SettingsPane.addPath(dir.resolve("data").toString());

        Project read = new Project(moved.resolve("town.d2g").toFile());

        assertEquals("Roads & rivers", read.getName());
        assertEquals("Проект <1>", read.getDescription());
        MapData mapData = read.getMapController().getMapData();
        // Layer order is kept, not just the set of layers.
        assertArrayEquals(new String[] { "parcels", "R&D lots" }, mapData.getMapLayersIDs());
        assertEquals("Parcels", mapData.getMapLayerByID("parcels").getTitle());
        assertNull(mapData.getMapLayerByID("R&D lots").getTitle());
        assertFalse(mapData.getMapLayerByID("R&D lots").isVisible());
        for (String lid : mapData.getMapLayersIDs())
        {
            // as saved: reading a legend gives every colour the legend's alpha
            String legend = town.getMapController().getMapData().getMapLayerLegend(lid).toXml();
            assertEquals(new LayerLegInfo(legend).toXml(), mapData.getMapLayerLegend(lid).toXml());
        }
        assertEquals("NAME", mapData.getMapLayerLegend("parcels").getLabelAttrName());
        LegElem lotsElem = mapData.getMapLayerLegend("R&D lots").getLayerLegend().getVecElems().get(0);
        assertEquals(Arrays.asList("R&D <2>"), lotsElem.getVecValue());
        // The blank label given to the string value is read back as null.
        assertNull(lotsElem.getTextLabel());
        assertEquals(town.getSpatialAlts().getAlternativeByName("West"), read.getSpatialAlts().getAlternativeByName("West"));
        // The whole project XML must match, so any difference lost on the round trip fails here.
        assertEquals(town.toXml(), read.toXml());
    }

    @Test
    void projectWhoseDataFileIsNotFoundIsRefused() throws Exception
    {
        // the data folder is not in the search paths, and the data are not beside the project
        File saved = saveTownProject();
        // Without a search path the shapefiles cannot be found, and the constructor throws instead
        // of opening a partial project.
        assertThrows(Exception.class, () -> new Project(saved));
    }

    @Test
    void fileThatIsNotXmlIsRefused() throws Exception
    {
        File f = dir.resolve("bad.d2g").toFile();
        Files.writeString(f.toPath(), "not a project");
        assertThrows(Exception.class, () -> new Project(f));
    }

    @Test
    void projectPropertiesOkRebuildsTheMapWithTheSameNameAndLegends() throws Exception
    {
        File saved = saveTownProject();
        SettingsPane.addPath(dir.resolve("data").toString());
        Project prj = new Project(saved);
        MapController old = prj.getMapController();
        String legend = old.getMapData().getMapLayerLegend("parcels").toXml();

        PrjConfigPane pane = new PrjConfigPane(null);
        pane.setProject(prj);

        // OK replaces the map controller with a new one, and the name and legend XML must carry
        // over to it.
        assertTrue(pane.handleOkAction());
        assertNotSame(old, prj.getMapController());
        assertEquals("Roads & rivers", prj.getName());
        assertEquals(legend, prj.getMapController().getMapData().getMapLayerLegend("parcels").toXml());
    }

    @Test
    void spatialAltsLiteWritesTheSavedAlternativesBackUnchanged() throws Exception
    {
        String xml = Files.readString(saveTownProject().toPath());
        // Parsed from the same file whose raw text is read above, so both sides describe the same
        // saved SPALTS.
        Element spalts = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("saved/town.d2g").toFile())
            .getElementsByTagName("SPALTS").item(0);

        SpatialAltsLite alts = new SpatialAltsLite(spalts);

        // The substring runs from "<SPALTS>" through the end of "</SPALTS>" (9 characters), and
        // SpatialAltsLite must reproduce it exactly.
        assertEquals(xml.substring(xml.indexOf("<SPALTS>"), xml.indexOf("</SPALTS>") + 9), alts.toXml());
        // The first value for West on parcels belongs to parcels0, the first feature saved in it.
        assertEquals("parcels0", alts.getAltLayerAttrValues("West", "parcels", "NAME").values().iterator().next());
    }

    @Test
    void blankAttributeValuesAndNamelessAlternativesAreNotSavedAsNull() throws Exception
    {
        // the desktop saves an alternative holding a feature whose NAME is empty
        File shp = dir.resolve("pts.shp").toFile();
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("NAME", new int[] { GisUtils.STRING, 20 });
        ArrayList<String> fids = ShapefileHelper.add(ShapefileHelper.create(shp, GisUtils.LTYPE_POINTS, DefaultGeographicCRS.WGS84, attrs),
            new Object[] { GF.createMultiPoint(new Coordinate[] { new Coordinate(1, 1) }), "" });
        Project prj = new Project("p", "d");
        prj.addMapLayer(new ShapeMapDataSource(shp), null, null);
        prj.getSpatialAlts().addAlternative("West");
        prj.getSpatialAlts().addFeatures("West", "pts", fids);
        // The SPALTS section is read back from the project XML without writing a file.
        SpatialAlts saved = new SpatialAlts(element(prj.toXml(), "SPALTS"));
        // The feature's NAME was saved empty, and looking it up again yields null.
        assertNull(saved.getAltLayerAttrValues("West", "pts", "NAME").get(fids.get(0)));

        // alternatives written by another tool, one without a name and one with a blank value, are written back as read
        String xml = "<SPALTS><SPALT><SPALTNAME></SPALTNAME></SPALT><SPALT><SPALTNAME>East</SPALTNAME><SPALTLAYERS><SPALTLAYER>"
            + "<LID>pts</LID><FIDS>pts.1;pts.2</FIDS><ATTRS><ATTR><ATTRNAME>NAME</ATTRNAME><ATTRTYPE>14</ATTRTYPE>"
            + "<ATTRVALUE>pts.1= ;pts.2=A</ATTRVALUE></ATTR></ATTRS></SPALTLAYER></SPALTLAYERS></SPALT></SPALTS>";
        // The input holds a nameless alternative and the value " "; the output must match it
        // character for character, including both.
        assertEquals(xml, new SpatialAltsLite(element(xml, "SPALTS")).toXml());
    }

    private static Element element(String xml, String tag) throws Exception
    {
        // Returns the first element with the tag in document order; if there is none, item(0)
        // gives null and the method returns null.
        return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
            .getElementsByTagName(tag).item(0);
    }
}
