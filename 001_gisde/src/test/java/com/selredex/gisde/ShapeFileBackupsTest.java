package com.selredex.gisde;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selredex.gisde.data.ShapeMapDataSource;
import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.maped.FeaturesCapture;
import com.talvalor.gislib3.utils.GisUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureIterator;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.jupiter.api.Test;
import org.opengis.feature.simple.SimpleFeature;

/**
 * The shapefile backups the desktop takes when an editing mode is entered: a close or exit without saving restores
 * them, a save drops them.
 */
public class ShapeFileBackupsTest extends TempHomeBase
{
    private static final GeometryFactory GF = new GeometryFactory();

    private File writePoints(double... xs) throws Exception
    {
        File shp = dir.resolve("pts.shp").toFile();
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("VAL", new int[] { GisUtils.INTEGER, 0 });
        Object[][] rows = new Object[xs.length][];
        for (int i = 0; i < xs.length; i++)
        {
            rows[i] = new Object[] { GF.createMultiPoint(new Coordinate[] { new Coordinate(xs[i], 1) }) };
        }
        ShapefileHelper.add(ShapefileHelper.create(shp, GisUtils.LTYPE_POINTS, DefaultGeographicCRS.WGS84, attrs), rows);
        return shp;
    }

    private static List<Double> xs(File shp) throws Exception
    {
        ArrayList<Double> out = new ArrayList<Double>();
        FeatureIterator it = new ShapefileDataStore(shp.toURI().toURL(), false, ShapeMapDataSource.defCharset)
            .getFeatureSource().getFeatures().features();
        while (it.hasNext())
        {
            out.add(((Geometry) ((SimpleFeature) it.next()).getDefaultGeometry()).getCoordinate().x);
        }
        it.close();
        return out;
    }

    /** Deletes the point at (x, 1) as Edit > Delete does with a capture. */
    private static void delete(MapController mc, double x)
    {
        FeaturesCapture fc = new FeaturesCapture(mc);
        fc.init(new Envelope(x - 0.1, x + 0.1, 0.9, 1.1), "pts");
        mc.getMapData().setFeaturesCapture(fc);
        mc.getMapData().deleteCapturedFeaturesFromStorage();
    }

    @Test
    void closeWithoutSavingPutsTheFilesBackAndSaveKeepsTheEdits() throws Exception
    {
        File shp = writePoints(1, 2, 3);
        Project prj = new Project("Edits", "");
        prj.addMapLayer(new ShapeMapDataSource(shp), null, null);
        MapController mc = prj.getMapController();

        prj.backupShapeFiles(); // entering an editing mode
        delete(mc, 1);
        prj.backupShapeFiles(); // entering it again must keep the first backup
        delete(mc, 2);
        assertEquals(Arrays.asList(3.0), xs(shp));
        prj.restoreBackedupShapeFiles(); // close or exit without saving
        assertEquals(Arrays.asList(1.0, 2.0, 3.0), xs(shp));

        prj.backupShapeFiles();
        delete(mc, 3); // the layer reads the restored file
        prj.removeBackedupShapeFiles(); // save
        prj.restoreBackedupShapeFiles(); // a close after the save
        assertEquals(Arrays.asList(1.0, 2.0), xs(shp));
    }
}
