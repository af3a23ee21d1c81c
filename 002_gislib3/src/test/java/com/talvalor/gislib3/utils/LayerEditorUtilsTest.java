package com.talvalor.gislib3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvalor.gislib3.ShapefileHelper;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** The layer edits of LayerEditorUtils on a polygon shapefile, each read back through a new ShapefileDataStore. */
class LayerEditorUtilsTest
{
    private static final GeometryFactory GF = new GeometryFactory();

    @TempDir
    Path dir;

    private File shp;
    private Layer layer;

    @BeforeEach
    void createLayer() throws Exception
    {
        shp = dir.resolve("parcels.shp").toFile();
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("NAME", new int[] { GisUtils.STRING, 20 });
        attrs.put("AREA", new int[] { GisUtils.DOUBLE, 0 });
        layer = ShapefileHelper.create(shp, GisUtils.LTYPE_POLYGONS, DefaultGeographicCRS.WGS84, attrs);
    }

    private static MultiPolygon square(double x, double y)
    {
        Polygon p = GF.createPolygon(GF.createLinearRing(new Coordinate[] { new Coordinate(x, y), new Coordinate(x + 1, y),
            new Coordinate(x + 1, y + 1), new Coordinate(x, y + 1), new Coordinate(x, y) }), null);
        return GF.createMultiPolygon(new Polygon[] { p });
    }

    /** Adds features named after their x through LayerEditorUtils. */
    private ArrayList<String> add(double... xs) throws Exception
    {
        Object[][] rows = new Object[xs.length][];
        for (int i = 0; i < xs.length; i++)
        {
            rows[i] = new Object[] { square(xs[i], 0), "Участок " + (int) xs[i], 1.0 };
        }
        return ShapefileHelper.add(layer, rows);
    }

    private ArrayList<SimpleFeature> readBack() throws Exception
    {
        ShapefileDataStore ds = new ShapefileDataStore(shp.toURI().toURL(), false, ShapefileHelper.CP1251);
        return list(ds.getFeatureSource().getFeatures());
    }

    private static ArrayList<SimpleFeature> list(FeatureCollection fc)
    {
        ArrayList<SimpleFeature> out = new ArrayList<SimpleFeature>();
        FeatureIterator it = fc.features();
        while (it.hasNext())
        {
            out.add((SimpleFeature) it.next());
        }
        it.close();
        return out;
    }

    @Test
    void createVectorLayerWritesTheSchemaAndCrs() throws Exception
    {
        SimpleFeatureType type = new ShapefileDataStore(shp.toURI().toURL(), false, ShapefileHelper.CP1251).getSchema();
        assertEquals("parcels", type.getName().getLocalPart());
        assertEquals("the_geom", type.getGeometryDescriptor().getLocalName());
        assertEquals(GisUtils.LTYPE_POLYGONS, GisUtils.getMapLayerType(new FeatureLayer(
            new ShapefileDataStore(shp.toURI().toURL(), false, ShapefileHelper.CP1251).getFeatureSource(), null)));
        assertEquals(String.class, type.getDescriptor("NAME").getType().getBinding());
        assertEquals(Double.class, type.getDescriptor("AREA").getType().getBinding());
        assertTrue(CRS.equalsIgnoreMetadata(DefaultGeographicCRS.WGS84, type.getCoordinateReferenceSystem()));
    }

    @Test
    void addFeaturesReturnsTheNewFids() throws Exception
    {
        assertEquals(Arrays.asList("parcels.1", "parcels.2"), add(0, 5));
        ArrayList<SimpleFeature> back = readBack();
        assertEquals(2, back.size());
        assertEquals("Участок 5", back.get(1).getAttribute("NAME"));
        assertEquals(square(5, 0).getArea(), ((Geometry) back.get(1).getDefaultGeometry()).getArea(), 1e-9);
    }

    @Test
    void moveFeaturesAndEditFeatureGeometryRewriteTheGeometry() throws Exception
    {
        ArrayList<String> fids = add(0, 5);
        LayerEditorUtils.moveFeatures(layer, new ArrayList<String>(fids.subList(0, 1)), 10, 2);
        assertTrue(square(10, 2).norm().equalsExact(((Geometry) readBack().get(0).getDefaultGeometry()).norm()));

        HashMap<String, Geometry> edit = new HashMap<String, Geometry>();
        edit.put("parcels.2", square(7, 7));
        LayerEditorUtils.editFeatureGeometry(layer, edit);
        LayerEditorUtils.editFeatureGeometry(layer, null);
        assertTrue(square(7, 7).norm().equalsExact(((Geometry) readBack().get(1).getDefaultGeometry()).norm()));
    }

    @Test
    void deletedFeatureComesBackFromItsCopy() throws Exception
    {
        add(0, 5, 9);
        SimpleFeature second = readBack().get(1);
        SimpleFeature copy = LayerEditorUtils.makeSimpleFeatureCopy(layer, second);
        assertNotSame(second.getDefaultGeometry(), copy.getDefaultGeometry());

        LayerEditorUtils.deleteFeatures(layer, new ArrayList<String>(Arrays.asList("parcels.2")));
        assertEquals(Arrays.asList("Участок 0", "Участок 9"), names(readBack()));
        ArrayList<SimpleFeature> undo = new ArrayList<SimpleFeature>(Arrays.asList(copy));
        assertEquals(Arrays.asList("parcels.3"), LayerEditorUtils.addFeatures(layer, undo));
        assertEquals(Arrays.asList("Участок 0", "Участок 9", "Участок 5"), names(readBack()));
    }

    private static ArrayList<Object> names(ArrayList<SimpleFeature> features)
    {
        ArrayList<Object> names = new ArrayList<Object>();
        for (SimpleFeature f : features)
        {
            names.add(f.getAttribute("NAME"));
        }
        return names;
    }

    @Test
    void editVectorMapLayerAttrsConvertsTheValues() throws Exception
    {
        add(0, 5);
        LinkedHashMap<String, Object> changes = new LinkedHashMap<String, Object>();
        changes.put("parcels.2;NAME", "Новый");
        changes.put("parcels.2;AREA", "12.5");
        LayerEditorUtils.editVectorMapLayerAttrs(null, layer, changes);
        SimpleFeature f = readBack().get(1);
        assertEquals("Новый", f.getAttribute("NAME"));
        assertEquals(12.5, f.getAttribute("AREA"));
        assertEquals("Участок 0", readBack().get(0).getAttribute("NAME"));
    }

    @Test
    void copyFeaturesToMemRenamesTheSchemaAndKeepsFidsAndCrs() throws Exception
    {
        add(0, 5);
        FeatureCollection copy = LayerEditorUtils.copyFeaturesToMem("selFeatures",
            layer.getFeatureSource().getFeatures(GisUtils.createIdsFilter(new ArrayList<String>(Arrays.asList("parcels.2")))));
        Layer memLayer = new FeatureLayer(copy, null);
        assertEquals("selFeatures", GisUtils.getMapLayerID(memLayer));
        ArrayList<SimpleFeature> features = list(memLayer.getFeatureSource().getFeatures());
        assertEquals(1, features.size());
        assertEquals("parcels.2", features.get(0).getID());
        assertEquals("Участок 5", features.get(0).getAttribute("NAME"));
        assertTrue(CRS.equalsIgnoreMetadata(DefaultGeographicCRS.WGS84, copy.getSchema().getCoordinateReferenceSystem()));
    }
}
