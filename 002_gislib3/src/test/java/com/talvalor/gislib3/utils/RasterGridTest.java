/*
 * Checks that LayerEditorUtils writes an ASCII grid that reads back through ArcGridReader with the
 * requested size, bounds and no-data value. It also checks that GisUtils.getRasterValues returns
 * one entry per cell under a query box. Each test writes its files into a JUnit temporary
 * directory.
 */
package com.talvalor.gislib3.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import org.geotools.coverage.grid.GridCoordinates2D;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.gce.arcgrid.ArcGridReader;
import org.geotools.geometry.Envelope2D;
import org.geotools.map.GridReaderLayer;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Raster grids written by LayerEditorUtils and read back through the stand-in's ArcGridReader and GisUtils.
 */
class RasterGridTest
{
    @TempDir
    Path dir;

    private static double cell(GridCoverage2D gc, int col, int row)
    {
        // Reads band 0 of cell (col, row), where row 0 is the top row; the null array lets the
        // raster allocate the result.
        return gc.evaluate(new GridCoordinates2D(col, row), (double[]) null)[0];
    }

    @Test
    void newGrassGridCoversTheBoundsWithNoDataCells() throws Exception
    {
        File f = dir.resolve("new.grass").toFile();
        // Four columns and two rows over x 100..140 and y 200..220 give 10 by 10 cells, each
        // filled with -9999.
        LayerEditorUtils.createArcgridCoverage(f.getPath(), 4, 2, -9999f,
                new Envelope2D(DefaultEngineeringCRS.GENERIC_2D, new Rectangle2D.Double(100, 200, 40, 20)), true);

        // The first header line must start with north:, the GRASS layout.
        assertTrue(Files.readAllLines(f.toPath()).get(0).startsWith("north:"));
        GridCoverage2D gc = new ArcGridReader(f).read(null);
        assertEquals(4, gc.getGridGeometry().getGridRange2D().width);
        assertEquals(2, gc.getGridGeometry().getGridRange2D().height);
        assertEquals(100, gc.getEnvelope2D().getMinX(), 1e-9);
        assertEquals(220, gc.getEnvelope2D().getMaxY(), 1e-9);
        assertEquals(Double.valueOf(-9999), gc.getProperty("GC_NODATA"));
        // Cell (3,1) is the bottom-right cell, so the whole grid, not just the first cell, holds
        // no-data.
        assertEquals(-9999, cell(gc, 3, 1));
    }

    @Test
    void rasterValuesAreTheCellsUnderTheBox() throws Exception
    {
        File f = dir.resolve("dem.asc").toFile();
        // Lower-left corner (0,0) and cellsize 10 put the top row, values 1 2 3, at y 10..20, with
        // columns at x 0..10, 10..20 and 20..30.
        Files.writeString(f.toPath(), "ncols 3\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 10\nNODATA_value -1\n1 2 3\n4 5 -1\n");
        GridReaderLayer layer = new GridReaderLayer(new ArcGridReader(f), null);

        // a box inside cells (1,0) and (2,0) of the top row
        LinkedHashMap<String, LinkedHashMap<String, Object>> values = GisUtils.getRasterValues(layer,
                new Envelope2D(null, new Rectangle2D.Double(12, 14, 10, 2)), 0);

        // The box spans x 12..22 at y 14..16, which touches columns 1 and 2 of the top row, so two
        // cells match.
        assertEquals(2, values.size());
        // Band "0" of column 2 holds 3.0, the third value of the top row.
        assertEquals(3.0, values.get("dem.asc;5;dem.asc;2;13;-1.0").get("0"));
        assertEquals(1, values.get("dem.asc;5;dem.asc;1;13;-1.0").size());
    }
}
