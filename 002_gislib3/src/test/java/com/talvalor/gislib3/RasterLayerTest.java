/*
 * Writes a 4 x 2 grey PNG and its world file into a temporary directory, adds the image to a
 * MapData as a grid layer given no style, and checks that the layer, found under the file name as
 * ID, then has a style and that the map bounds follow the world file.
 */
package com.talvalor.gislib3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.geotools.gce.image.WorldImageReader;
import org.geotools.map.GridReaderLayer;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RasterLayerTest
{
    @TempDir
    Path dir;

    @Test
    void singleBandImageIsAddedWithADefaultRasterStyle() throws Exception
    {
        File f = dir.resolve("grey.png").toFile();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_BYTE_GRAY), "png", f);
        // Pixel size 0.5 by -0.5 with the upper-left pixel centred at (20.25, 50.75), so the top
        // edge is 50.75 + 0.25 = 51.0, the value the bounds check expects.
        Files.writeString(dir.resolve("grey.pgw"), "0.5\n0\n0\n-0.5\n20.25\n50.75\n");
        MapData mapData = new MapData(DefaultGeographicCRS.WGS84);

        mapData.addMapLayer(new GridReaderLayer(new WorldImageReader(f), null));

        assertNotNull(((GridReaderLayer) mapData.getMapLayerByID("grey.png")).getStyle());
        assertEquals(51.0, mapData.getMapBounds().getMaxY(), 1e-9);
    }
}
