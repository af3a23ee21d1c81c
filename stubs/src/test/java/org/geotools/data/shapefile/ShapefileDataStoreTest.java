package org.geotools.data.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.geotools.data.DataUtilities;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

class ShapefileDataStoreTest
{
    private static final Charset CP1251 = Charset.forName("Cp1251");

    @TempDir
    Path dir;

    private static SimpleFeature first(ShapefileDataStore ds) throws Exception
    {
        FeatureIterator<SimpleFeature> it = ds.getFeatureSource().getFeatures().features();
        try
        {
            return it.next();
        }
        finally
        {
            it.close();
        }
    }

    @Test
    void dbfTextIsWrittenAndReadInCp1251() throws Exception
    {
        File shp = dir.resolve("towns.shp").toFile();
        ShapefileDataStore ds = new ShapefileDataStore(shp.toURI().toURL(), false, CP1251);
        SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
        tb.setName("towns");
        tb.add("the_geom", Point.class);
        tb.length(30);
        tb.add("ИМЯ", String.class);
        SimpleFeatureType type = tb.buildFeatureType();
        ds.createSchema(type);
        SimpleFeatureBuilder fb = new SimpleFeatureBuilder(type);
        fb.add(new GeometryFactory().createPoint(new Coordinate(1, 2)));
        fb.add("Москва");
        ((SimpleFeatureStore) ds.getFeatureSource()).addFeatures(DataUtilities.collection(Arrays.asList(fb.buildFeature(null))));

        byte[] dbf = Files.readAllBytes(dir.resolve("towns.dbf"));
        assertTrue(new String(dbf, CP1251).contains("Москва"));
        assertTrue(new String(dbf, CP1251).contains("ИМЯ"));
        SimpleFeature f = first(new ShapefileDataStore(shp.toURI().toURL(), false, CP1251));
        assertEquals("towns.1", f.getID());
        assertEquals(2, f.getAttributeCount());
        assertEquals("Москва", f.getAttribute("ИМЯ"));
    }

    @Test
    void polygonRingsAreGroupedByOrientationAndContainment() throws Exception
    {
        // One PolygonZ record: shells A (0..10) and B (20..30) clockwise, then hole H (2..4) counter-clockwise inside A.
        double[][] rings = {
            { 0, 0, 0, 10, 10, 10, 10, 0, 0, 0 },
            { 20, 20, 20, 30, 30, 30, 30, 20, 20, 20 },
            { 2, 2, 4, 2, 4, 4, 2, 4, 2, 2 } };
        int nPoints = 15, content = 44 + 4 * 3 + 16 * nPoints + 16 + 8 * nPoints;
        ByteBuffer b = ByteBuffer.allocate(100 + 8 + content);
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        b.putInt(b.capacity() / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(15).position(100);
        b.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(content / 2).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(15).putDouble(0).putDouble(0).putDouble(30).putDouble(30).putInt(3).putInt(nPoints).putInt(0).putInt(5).putInt(10);
        for (double[] r : rings)
        {
            for (double v : r)
            {
                b.putDouble(v);
            }
        }
        Files.write(dir.resolve("lakes.shp"), b.array());

        ShapefileDataStore ds = new ShapefileDataStore(dir.resolve("lakes.shp").toUri().toURL(), false, CP1251);
        assertEquals(MultiPolygon.class, ds.getSchema().getGeometryDescriptor().getType().getBinding());
        MultiPolygon mp = (MultiPolygon) first(ds).getDefaultGeometry();
        assertEquals(2, mp.getNumGeometries());
        Polygon a = (Polygon) mp.getGeometryN(0), bp = (Polygon) mp.getGeometryN(1);
        assertEquals(1, a.getNumInteriorRing());
        assertEquals(0, bp.getNumInteriorRing());
        assertEquals(196.0, mp.getArea(), 1e-9);
    }
}
