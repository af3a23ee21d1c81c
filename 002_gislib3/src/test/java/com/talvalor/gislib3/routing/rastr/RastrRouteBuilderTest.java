package com.talvalor.gislib3.routing.rastr;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.geotools.gce.arcgrid.ArcGridReader;
import org.geotools.map.GridReaderLayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RastrRouteBuilderTest
{
    @TempDir
    Path dir;

    @Test
    void routeGoesAroundNoDataCells() throws Exception
    {
        // 10 m cells; column 2 is a no-data wall except in the bottom row, with a number or NaN as no-data
        for (String noData : new String[] { "-9999", "NaN" })
        {
            File f = dir.resolve("cost" + noData + ".asc").toFile();
            Files.writeString(f.toPath(), "ncols 5\nnrows 4\nxllcorner 0\nyllcorner 0\ncellsize 10\nNODATA_value " + noData + "\n"
                    + ("1 1 " + noData + " 1 1\n").repeat(3) + "1 1 1 1 1\n");
            RastrRouteBuilder builder = new RastrRouteBuilder(new GridReaderLayer(new ArcGridReader(f), null));

            ArrayList<Point2D> route = builder.calcRouteVertexes(new Point2D.Double(5, 35), new Point2D.Double(45, 35));

            assertNotNull(route);
            assertEquals(new Point2D.Double(45, 35), route.get(0));
            assertEquals(new Point2D.Double(5, 35), route.get(route.size() - 1));
            // the only gap in the wall is the bottom row (centre y = 5)
            assertTrue(route.stream().anyMatch(p -> p.getY() == 5), noData + ": " + route);
        }
    }
}
