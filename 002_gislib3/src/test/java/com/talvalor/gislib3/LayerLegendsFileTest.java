/*
 * Checks that MapData.saveLayerLegendsToFile writes one LLINFO element for each map layer, keyed
 * by that layer's ID, and that each holds as many legend elements as the legend kept in memory.
 * Two tiny ASCII grids are written to a temporary directory and added as grid layers. The legends
 * are then saved, and the file is parsed with the plain DOM parser. Each element is rebuilt into a
 * LayerLegInfo and compared with the map.
 */
package com.talvalor.gislib3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talvalor.gislib3.legend.LayerLegInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.geotools.gce.arcgrid.ArcGridReader;
import org.geotools.map.GridReaderLayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** MapData.saveLayerLegendsToFile, whose file a project reads back by layer ID. */
class LayerLegendsFileTest
{
    @TempDir
    Path dir;

    @Test
    void eachLegendIsWrittenUnderItsLayersMapId() throws Exception
    {
        MapData mapData = new MapData();
        for (String name : new String[] { "dem.asc", "slope.asc" })
        {
            File f = dir.resolve(name).toFile();
            // A minimal ASCII grid with 2 columns, 1 row, 10-unit cells, values 1 and 2, and -1 as
            // no-data.
            Files.writeString(f.toPath(), "ncols 2\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 10\nNODATA_value -1\n1 2\n");
            mapData.addMapLayer(new GridReaderLayer(new ArcGridReader(f), null));
        }
        File legends = dir.resolve("map.d2g.d2l").toFile();

        mapData.saveLayerLegendsToFile(legends.getPath());

        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(legends).getElementsByTagName("LLINFO");
        HashMap<String, LayerLegInfo> read = new HashMap<String, LayerLegInfo>();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            LayerLegInfo llinfo = new LayerLegInfo((Element) nodes.item(i));
            read.put(llinfo.getLayerID(), llinfo);
        }
        // The IDs are compared as sets, so their order in the file does not matter, but every map
        // layer must appear and no other ID may.
        assertEquals(new HashSet<String>(Arrays.asList(mapData.getMapLayersIDs())), read.keySet());
        for (String lid : mapData.getMapLayersIDs())
        {
            // Only the number of legend elements is compared, not their contents.
            assertEquals(mapData.getMapLayerLegend(lid).getLayerLegend().getVecElems().size(),
                read.get(lid).getLayerLegend().getVecElems().size());
        }
    }
}
