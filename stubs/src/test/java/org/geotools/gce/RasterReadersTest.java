package org.geotools.gce;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.GeoTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.geotools.coverage.grid.GridCoordinates2D;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridGeometry2D;
import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.coverage.grid.io.AbstractGridFormat;
import org.geotools.coverage.grid.io.GridFormatFinder;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.coverage.PointOutsideCoverageException;

class RasterReadersTest
{
    private static final String UTM35 = "PROJCS[\"WGS 84 / UTM zone 35N\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\","
            + "SPHEROID[\"WGS 84\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],PARAMETER[\"central_meridian\",27],"
            + "PARAMETER[\"scale_factor\",0.9996],PARAMETER[\"false_easting\",500000],PARAMETER[\"false_northing\",0],"
            + "UNIT[\"metre\",1]]";

    @TempDir
    Path dir;

    /** Opens the file as RasterMapDataSource does: format found by GridFormatFinder, then its reader. */
    private GridCoverage2D open(File f, String formatName) throws Exception
    {
        AbstractGridFormat format = GridFormatFinder.findFormat(f);
        assertEquals(formatName, format.getName());
        AbstractGridCoverage2DReader reader = format.getReader(f);
        assertEquals(f, reader.getSource());
        return reader.read(null);
    }

    /** The centre of cell (col,row) is at (x,y), and (x,y) lies in cell (col,row). */
    private static void assertCellCentre(GridGeometry2D gg, int col, int row, double x, double y) throws Exception
    {
        Point2D p = ((DirectPosition2D) gg.gridToWorld(new GridCoordinates2D(col, row))).toPoint2D();
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
        GridCoordinates2D c = gg.worldToGrid(new DirectPosition2D(null, x, y));
        assertEquals(col, c.getCoordinateValue(0));
        assertEquals(row, c.getCoordinateValue(1));
    }

    @Test
    void esriGridIsPlacedByItsLowerLeftCornerAndKeepsItsNoDataCells() throws Exception
    {
        File f = dir.resolve("dem.asc").toFile();
        Files.writeString(f.toPath(), "ncols 3\nnrows 2\nxllcorner 1000\nyllcorner 2000\ncellsize 10\nNODATA_value -9999\n"
                + "1 2 3\n4 -9999 6.5\n");
        Files.writeString(dir.resolve("dem.prj"), UTM35);
        GridCoverage2D gc = open(f, "ArcGrid");
        assertCellCentre(gc.getGridGeometry(), 0, 0, 1005, 2015);
        assertCellCentre(gc.getGridGeometry(), 2, 1, 1025, 2005);
        assertEquals(6.5, gc.evaluate(new GridCoordinates2D(2, 1), (double[]) null)[0]);
        assertEquals(-9999.0, gc.evaluate(new GridCoordinates2D(1, 1), (double[]) null)[0]);
        assertEquals(Double.valueOf(-9999), gc.getProperty("GC_NODATA"));
        assertTrue(CRS.equalsIgnoreMetadata(CRS.parseWKT(UTM35), gc.getCoordinateReferenceSystem()));
        assertThrows(PointOutsideCoverageException.class, () -> gc.evaluate(new GridCoordinates2D(3, 0), null));
    }

    @Test
    void grassGridIsPlacedByItsEdgesAndStarCellsAreNoData() throws Exception
    {
        File f = dir.resolve("dem.grass").toFile();
        Files.writeString(f.toPath(), "north: 60\nsouth: 40\neast: 130\nwest: 100\nrows: 2\ncols: 3\n1 * 3\n4 5 6\n");
        GridCoverage2D gc = open(f, "ArcGrid");
        assertCellCentre(gc.getGridGeometry(), 1, 0, 115, 55);
        double noData = (Double) gc.getProperty("GC_NODATA");
        assertEquals(noData, gc.evaluate(new GridCoordinates2D(1, 0), (double[]) null)[0]);
        assertEquals(6.0, gc.evaluate(new GridCoordinates2D(2, 1), (double[]) null)[0]);
        assertSame(DefaultGeographicCRS.WGS84, gc.getCoordinateReferenceSystem());
    }

    @Test
    void worldImageIsPlacedByItsWorldFileAndNamesItsColourBands() throws Exception
    {
        File f = dir.resolve("photo.png").toFile();
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        img.setRGB(2, 1, 0x112233);
        ImageIO.write(img, "png", f);
        // 2 m cells, upper-left cell centre at (101, 299)
        Files.writeString(dir.resolve("photo.pgw"), "2\n0\n0\n-2\n101\n299\n");
        GridCoverage2D gc = open(f, "WorldImage");
        assertCellCentre(gc.getGridGeometry(), 0, 0, 101, 299);
        assertCellCentre(gc.getGridGeometry(), 2, 1, 105, 297);
        assertArrayEquals(new double[] {0x11, 0x22, 0x33}, gc.evaluate(new GridCoordinates2D(2, 1), (double[]) null));
        assertEquals("RED_BAND", gc.getSampleDimension(0).getDescription().toString());
        assertEquals("BLUE_BAND", gc.getSampleDimension(2).getDescription().toString());
        assertEquals(100, gc.getEnvelope2D().getMinX(), 1e-9);
        assertEquals(294, gc.getEnvelope2D().getMinY(), 1e-9);
    }

    @Test
    void geoTiffIsPlacedByScaleAndTiePointWithGdalNoData() throws Exception
    {
        File f = dir.resolve("dem.tif").toFile();
        GridCoverage2D source = new org.geotools.gce.arcgrid.ArcGridReader(writeAsc("ncols 3\nnrows 2\nxllcorner 0\n"
                + "yllcorner 0\ncellsize 1\n1 2 3\n4 -32768 6\n")).read(null);
        BufferedImage img = (BufferedImage) source.getRenderedImage();
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        TIFFDirectory tags = TIFFDirectory.createFromMetadata(w.getDefaultImageMetadata(new ImageTypeSpecifier(img), w.getDefaultWriteParam()));
        GeoTIFFTagSet geo = GeoTIFFTagSet.getInstance();
        tags.addTIFFField(new TIFFField(geo.getTag(33550), TIFFTag.TIFF_DOUBLE, 3, new double[] {0.5, 0.25, 0}));
        tags.addTIFFField(new TIFFField(geo.getTag(33922), TIFFTag.TIFF_DOUBLE, 6, new double[] {0, 0, 0, 20, 50, 0}));
        tags.addTIFFField(new TIFFField(geo.getTag(34735), TIFFTag.TIFF_SHORT, 8, new char[] {1, 1, 0, 1, 3072, 0, 1, 32635}));
        tags.addTIFFField(new TIFFField(new TIFFTag("GDAL_NODATA", 42113, 1 << TIFFTag.TIFF_ASCII), TIFFTag.TIFF_ASCII, 1,
                new String[] {"-32768"}));
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f))
        {
            w.setOutput(out);
            w.write(new IIOImage(img, null, tags.getAsMetadata()));
        }
        GridCoverage2D gc = open(f, "GeoTIFF");
        assertCellCentre(gc.getGridGeometry(), 0, 0, 20.25, 49.875);
        assertCellCentre(gc.getGridGeometry(), 2, 1, 21.25, 49.625);
        assertEquals(Double.valueOf(-32768), gc.getProperty("GC_NODATA"));
        assertEquals(-32768.0, gc.evaluate(new GridCoordinates2D(1, 1), (double[]) null)[0]);
        assertTrue(CRS.equalsIgnoreMetadata(CRS.parseWKT(UTM35), gc.getCoordinateReferenceSystem()));
        assertEquals(32635, CRS.lookupEpsgCode(gc.getCoordinateReferenceSystem(), false));
    }

    private File writeAsc(String text) throws Exception
    {
        File f = dir.resolve("src.asc").toFile();
        Files.writeString(f.toPath(), text);
        return f;
    }
}
