/*
 * Exercises the desktop's raster handling end to end on small files that each test writes into its
 * temp folder: ESRI ASCII grids, a GeoTIFF, world-file images and a saved project. Most tests
 * build a project with projectWithGrid and then check what the map controller draws, what the
 * legend and properties pane report, or what is written back to disk. drawnAt renders the whole
 * map at 400 x 400 and reads the pixel under a world point, so each colour check rests on where
 * the grid's cells fall in that image. twoRanges plays the part of the legend editor, and both the
 * recolouring test and the save-and-reopen test use it.
 */
package com.selredex.gisde;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.GeoTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.CRS;
import org.junit.jupiter.api.Test;

import com.selredex.gisde.data.RasterMapDataSource;
import com.selredex.gisde.ui.layer.LayerAttrsTableModel;
import com.selredex.gisde.ui.layer.LayerPropsPane;
import com.selredex.gisde.ui.layer.creator.NewRasterLayerCreator;
import com.selredex.gisde.ui.utils.WzrdContainerItem;
import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.legend.DoubleRange;
import com.talvalor.gislib3.legend.LayerLegInfo;
import com.talvalor.gislib3.legend.LegElem;
import com.talvalor.gislib3.legend.MapLayerLegend;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.vividsolutions.jts.geom.Envelope;

/**
 * The raster jobs of the desktop on grids the tests write: 10 m cells, 2 columns, 2 rows, lower-left corner at (0, 0);
 * layers added as Layer > Add raster layer adds them (RasterMapDataSource into the project).
 */
class RasterJobsTest extends TempHomeBase
{
    /**
     * Written as the .prj beside dem.asc, palette.png and photo.png so that layers added together
     * share one projected CRS; the properties test looks for its zone name in the pane.
     */
    private static final String UTM35 = "PROJCS[\"WGS 84 / UTM zone 35N\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\","
            + "SPHEROID[\"WGS 84\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],PARAMETER[\"central_meridian\",27],"
            + "PARAMETER[\"scale_factor\",0.9996],PARAMETER[\"false_easting\",500000],PARAMETER[\"false_northing\",0],"
            + "UNIT[\"metre\",1]]";

    /** An ESRI grid "dem.asc" (with a UTM .prj) of rows "1 8" and "4 -9999", added to a new project. */
    private Project projectWithGrid() throws Exception
    {
        File f = dir.resolve("dem.asc").toFile();
        // In ESRI ASCII the first data row is the top one, so with 10 m cells from (0, 0) the
        // value 1 covers x 0..10, y 10..20, 8 covers x 10..20, y 10..20, 4 covers x 0..10, y
        // 0..10, and the no-data cell covers x 10..20, y 0..10; the tests sample cell centres such
        // as (5, 15) and (15, 5).
        Files.writeString(f.toPath(), "ncols 2\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 10\nNODATA_value -9999\n1 8\n4 -9999\n");
        Files.writeString(dir.resolve("dem.prj"), UTM35);
        Project prj = new Project("p", "d");
        // The tests then look this layer up by the ID "dem.asc", the file's name.
        prj.addMapLayer(new RasterMapDataSource(f), null, null);
        return prj;
    }

    /** The colour drawn at the world point (x, y) on a 400 x 400 map image (its scale bar stays in the lower-left corner). */
    private static Color drawnAt(MapController mc, double x, double y)
    {
        // Renders afresh on each call, so a sample reflects whatever legend was set just before
        // it.
        BufferedImage img = mc.getRenderedMap(new Rectangle(0, 0, 400, 400));
        Point p = mc.getCoordTransformer().mapToScreen_Point(x, y);
        // The true flag keeps the alpha byte, which the no-data checks read as 0.
        return new Color(img.getRGB(p.x, p.y), true);
    }

    /** The legend editor's result: value ranges [1 : 7) red and [7 : 8] blue, opaque. */
    private static LayerLegInfo twoRanges(LayerLegInfo current)
    {
        MapLayerLegend legend = new MapLayerLegend();
        legend.setType(MapLayerLegend.LEG_TYPE_RANGE);
        legend.setAlpha(255);
        ArrayList<LegElem> elems = new ArrayList<LegElem>();
        // Each row is {min, max, fill colour, label}; the label "high" is what the reopen test
        // finds again after the round trip.
        Object[][] ranges = {{1.0, 7.0, Color.RED, null}, {7.0, 8.0, Color.BLUE, "high"}};
        for (Object[] r : ranges)
        {
            LegElem elem = new LegElem();
            elem.addValue(new DoubleRange((Double) r[0], (Double) r[1]));
            elem.setFillColor((Color) r[2]);
            elem.setTextLabel((String) r[3]);
            elems.add(elem);
        }
        legend.setVecElems(elems);
        // The layer type, attribute name and type are copied from the current legend, and the
        // layer ID and no-data value are set from it, so setMapLayerLegend applies the result to
        // the same layer with the same no-data value; only the ranges and colours change.
        LayerLegInfo llinfo = new LayerLegInfo(current.getLayerType(), legend, current.getAttrName(), current.getAttrType());
        llinfo.setLayerID(current.getLayerID());
        llinfo.setNoDataValue(current.getNoDataValue());
        return llinfo;
    }

    @Test
    void addedGridIsDrawnInItsDefaultLegendWithNoDataCellsLeftBlank() throws Exception
    {
        MapController mc = projectWithGrid().getMapController();

        ArrayList<LegElem> elems = mc.getMapData().getMapLayerLegend("dem.asc").getLayerLegend().getVecElems();
        // The default legend is expected to have eight elements over the grid's values 1..8, the
        // first starting at 1 and the last holding 8, so the -9999 cell must not stretch that
        // span.
        assertEquals(8, elems.size());
        assertEquals(1.0, ((DoubleRange) elems.get(0).getVecValue().get(0)).getMin());
        assertTrue(((DoubleRange) elems.get(7).getVecValue().get(0)).contains(8.0));
        // (15, 5) is the lower-right cell, the no-data one.
        assertEquals(0, drawnAt(mc, 15, 5).getAlpha());      // the no-data cell: the map image stays transparent
        assertNotEquals(0, drawnAt(mc, 5, 15).getAlpha());   // the cell holding 1 is drawn
    }

    @Test
    void layerPropertiesDescribeTheRasterSourceCrsAndGrid() throws Exception
    {
        Project prj = projectWithGrid();

        LayerPropsPane pane = new LayerPropsPane(prj.getMapDsManager().getDataSourceByLid("dem.asc"),
                prj.getMapController().getMapData().getMapLayerByID("dem.asc"));

        // The pane's first child is expected to be a scroll pane around an editor pane that holds
        // the properties as text.
        JEditorPane viewer = (JEditorPane) ((JScrollPane) pane.getComponent(0)).getViewport().getView();
        String text = viewer.getDocument().getText(0, viewer.getDocument().getLength());
        assertTrue(text.contains(dir.resolve("dem.asc").toString()), text);
        assertTrue(text.contains("UTM zone 35N"), text);
        // "2 x 2" gives the columns and rows; the bounds follow from 2 cells x 10 m = 20 m each
        // way from the (0, 0) corner.
        assertTrue(text.contains("2 x 2"), text);
        assertTrue(text.contains("[0.0 : 20.0, 0.0 : 20.0]"), text);
    }

    @Test
    void editedGridLegendRecoloursTheMap() throws Exception
    {
        MapController mc = projectWithGrid().getMapController();

        mc.getMapData().setMapLayerLegend("dem.asc", twoRanges(mc.getMapData().getMapLayerLegend("dem.asc")));

        assertEquals(Color.RED, drawnAt(mc, 5, 15));     // 1
        assertEquals(Color.BLUE, drawnAt(mc, 15, 15));   // 8
        // The expected colour is a linear mix: (4 − 1) / (7 − 1) = 0.5 of the way from red (255,
        // 0, 0) to blue (0, 0, 255) gives 127.5 in each of those channels, which the assertion
        // takes as 128.
        assertEquals(new Color(128, 0, 128), drawnAt(mc, 5, 5));   // 4, half way from 1 to 7: the colour map ramps
    }

    @Test
    void addedGeoTiffIsPlacedByItsTiePointAndSingleBandImagesAreDrawnInGreyOrTheirPalette() throws Exception
    {
        // dem.asc's cells as a GeoTIFF of 0.5 x 0.25 m cells, upper-left corner at (20, 50), GDAL no data -9999 (the CRS of dem.prj)
        BufferedImage img = (BufferedImage) ((AbstractGridCoverage2DReader) projectWithGrid().getMapDsManager().getDataSourceByLid("dem.asc")
                .getDataSource()).read(null).getRenderedImage();
        // Takes the first TIFF writer that Image I/O offers; its default metadata becomes a
        // TIFFDirectory so that GeoTIFF fields can be added before writing.
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        TIFFDirectory tags = TIFFDirectory.createFromMetadata(w.getDefaultImageMetadata(new ImageTypeSpecifier(img), w.getDefaultWriteParam()));
        // The three doubles give the cell size: 0.5 m across, 0.25 m down and 0 for height.
        tags.addTIFFField(new TIFFField(GeoTIFFTagSet.getInstance().getTag(33550), TIFFTag.TIFF_DOUBLE, 3, new double[] {0.5, 0.25, 0}));
        // The tie point maps raster position (0, 0, 0) to world (20, 50, 0), the upper-left
        // corner.
        tags.addTIFFField(new TIFFField(GeoTIFFTagSet.getInstance().getTag(33922), TIFFTag.TIFF_DOUBLE, 6, new double[] {0, 0, 0, 20, 50, 0}));
        // Stores the no-data value as ASCII text under the GDAL_NODATA tag so that a reader can
        // leave -9999 cells out.
        tags.addTIFFField(new TIFFField(new TIFFTag("GDAL_NODATA", 42113, 1 << TIFFTag.TIFF_ASCII), TIFFTag.TIFF_ASCII, 1, new String[] {"-9999"}));
        try (ImageOutputStream out = ImageIO.createImageOutputStream(dir.resolve("dem.tif").toFile()))
        {
            w.setOutput(out);
            w.write(new IIOImage(img, null, tags.getAsMetadata()));
        }
        // a one-cell palette image over the cell holding 4
        BufferedImage palette = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED);
        palette.setRGB(0, 0, Color.RED.getRGB());
        ImageIO.write(palette, "png", dir.resolve("palette.png").toFile());
        // World-file lines: cell width 0.5, two zero rotation terms, cell height -0.25 (rows run
        // downward), then the centre of the upper-left cell (20.25, 49.625); the single cell
        // therefore spans x 20..20.5 and y 49.5..49.75, the GeoTIFF's lower-left cell, which holds
        // 4.
        Files.writeString(dir.resolve("palette.pgw"), "0.5\n0\n0\n-0.25\n20.25\n49.625\n");
        Files.writeString(dir.resolve("palette.prj"), UTM35);
        Project prj = new Project("p", "d");
        prj.addMapLayer(new RasterMapDataSource(dir.resolve("dem.tif").toFile()), null, null);
        // The assertion on (20.25, 49.625) expects this later layer to show over the GeoTIFF cell
        // beneath it.
        prj.addMapLayer(new RasterMapDataSource(dir.resolve("palette.png").toFile()), null, null);
        MapController mc = prj.getMapController();

        // Two columns of 0.5 give x 20..21 and two rows of 0.25 give y 49.5..50; the palette image
        // lies inside that area, so the map bounds are the GeoTIFF's extent, given as (minX, maxX,
        // minY, maxY).
        assertEquals(new Envelope(20, 21, 49.5, 50), mc.getMapData().getMapBounds());
        // With no data excluded, the grey stretch runs from 1 to 8, so 1 maps to black and 8 to
        // white; if -9999 were counted, 1 would sit near the top of the range and not come out
        // black.
        assertEquals(Color.BLACK, drawnAt(mc, 20.25, 49.875));     // 1: the lowest value once no data is left out of the grey stretch
        assertEquals(Color.WHITE, drawnAt(mc, 20.75, 49.875));     // 8
        assertEquals(0, drawnAt(mc, 20.75, 49.625).getAlpha());    // no data: left transparent
        assertEquals(Color.RED, drawnAt(mc, 20.25, 49.625));       // the palette image in its palette colour
    }

    @Test
    void cellsEditedInTheAttributeTableAreWrittenBackToTheGridFile() throws Exception
    {
        Project prj = projectWithGrid();
        LayerAttrsTableModel table = new LayerAttrsTableModel();
        // The box 1..19 each way lies inside the 0..20 grid and touches all four cells.
        table.initModel(prj.getMapController().getAttrsInArea(new Envelope(1, 19, 1, 19)));   // View > View attributes, a box over all cells

        table.setModelMode(LayerAttrsTableModel.EDIT_ATTR_MODE);
        // Top row, second cell: its 8 becomes 7.
        table.setValueAt("7", 0, 2);    // row 0, grid column 1 (view column 0 holds the row ids)
        // Row 1, view column 1 is the lower-left cell, which holds 4.
        table.setValueAt("", 1, 1);     // a cleared cell becomes no data
        AbstractGridCoverage2DReader reader = (AbstractGridCoverage2DReader) prj.getMapDsManager().getDataSourceByLid("dem.asc").getDataSource();
        LayerEditorUtils.rewriteGridCoverage(reader, table.getUpdatedCellValues());

        // subList(6, 8) skips the six header lines; the two data rows show 8 edited to 7 and both
        // lower cells now at -9999.
        assertEquals(java.util.List.of("1 7", "-9999 -9999"), Files.readAllLines(dir.resolve("dem.asc")).subList(6, 8));
    }

    @Test
    void newEsriGridIsWrittenWithTheWizardsCellSizeAndLoads() throws Exception
    {
        // the wizard's envelope: origin (27.1, 53.1), 10 x 8 cells of 0.01 degrees
        File f = dir.resolve("new.asc").toFile();
        // 10 columns over a width of 0.1 degrees and 8 rows over 0.08 give the header's cellsize
        // 0.01; -9999f becomes the NODATA_value line.
        LayerEditorUtils.createArcgridCoverage(f.getPath(), 10, 8, -9999f, new Envelope2D(CRS.parseWKT(
                "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],"
                + "UNIT[\"degree\",0.0174532925199433]]"), new Rectangle2D.Double(27.1, 53.1, 0.01 * 10, 0.01 * 8)), false);

        assertEquals(java.util.List.of("ncols 10", "nrows 8", "xllcorner 27.1", "yllcorner 53.1", "cellsize 0.01", "NODATA_value -9999"),
                Files.readAllLines(f.toPath()).subList(0, 6));
        Project prj = new Project("p", "d");
        prj.addMapLayer(new RasterMapDataSource(f), null, "new");
        Envelope bounds = prj.getMapController().getMapData().getMapBounds();
        // 27.1 + 10 x 0.01 = 27.2 and the lower edge stays at yllcorner 53.1; the tolerance
        // absorbs floating-point error in the sum.
        assertEquals(27.2, bounds.getMaxX(), 1e-9);
        assertEquals(53.1, bounds.getMinY(), 1e-9);
    }

    /** The text fields of a wizard page, in the order they are laid out. */
    private static ArrayList<JTextField> textFields(Container pane)
    {
        ArrayList<JTextField> fields = new ArrayList<JTextField>();
        for (Component c : pane.getComponents())
        {
            // JTextField is itself a Container, so testing for it first keeps its children from
            // being searched; other containers are walked depth first, which yields the fields in
            // component order.
            if (c instanceof JTextField) fields.add((JTextField) c);
            else if (c instanceof Container) fields.addAll(textFields((Container) c));
        }
        return fields;
    }

    @Test
    void newGridWizardRefusesAGridWithNoColumns()
    {
        // Layer > New raster layer, page 2: 0 columns, 2 rows, lower-left corner (0, 0), 10 m cells
        WzrdContainerItem page = new NewRasterLayerCreator(false).createWzrdPages().get(1);
        ArrayList<JTextField> fields = textFields(page.getContentPane());
        // Filled into the page's fields in their component order, matching the order in the
        // comment above.
        String[] typed = {"0", "2", "0", "0", "10"};
        for (int i = 0; i < typed.length; i++)
        {
            fields.get(i).setText(typed[i]);
        }

        boolean passed;
        try
        {
            // processNext is expected to refuse zero columns; without a display the warning dialog
            // throws HeadlessException, which the catch counts as the same refusal.
            passed = page.processNext();
        }
        catch (HeadlessException warningShown)   // the page's warning needs a screen
        {
            passed = false;
        }
        assertFalse(passed);
    }

    @Test
    void projectWithRastersIsReopenedWithItsLayersAndEditedGridLegend() throws Exception
    {
        Project prj = projectWithGrid();
        BufferedImage photo = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(photo, "png", dir.resolve("photo.png").toFile());
        // A 4 x 4 image of 5 m pixels whose upper-left pixel centre is (2.5, 17.5) covers x 0..20,
        // y 0..20, the same ground as dem.asc.
        Files.writeString(dir.resolve("photo.pgw"), "5\n0\n0\n-5\n2.5\n17.5\n");
        Files.writeString(dir.resolve("photo.prj"), UTM35);
        prj.addMapLayer(new RasterMapDataSource(dir.resolve("photo.png").toFile()), null, "Photo");
        MapController mc = prj.getMapController();
        mc.getMapData().setMapLayerLegend("dem.asc", twoRanges(mc.getMapData().getMapLayerLegend("dem.asc")));

        // File > Save project: the project XML and, beside it, the legends
        File f = dir.resolve("rasters.d2g").toFile();
        Files.writeString(f.toPath(), prj.toXml());
        // The legends go to a file beside the project, named by the project path plus ".d2l"; new
        // Project(f) is expected to read both files.
        mc.getMapData().saveLayerLegendsToFile(f.getPath() + ".d2l");
        Project read = new Project(f);

        // Layer order and IDs survive the round trip; the photo's ID is its file name, while its
        // title is the "Photo" passed to addMapLayer.
        assertArrayEquals(new String[] {"dem.asc", "photo.png"}, read.getMapController().getMapData().getMapLayersIDs());
        assertEquals("Photo", read.getMapController().getMapData().getMapLayerByID("photo.png").getTitle());
        ArrayList<LegElem> elems = read.getMapController().getMapData().getMapLayerLegend("dem.asc").getLayerLegend().getVecElems();
        // The reopened legend is the edited two-range one, not the default eight.
        assertEquals(2, elems.size());
        assertEquals("high", elems.get(1).getTextLabel());
    }
}
