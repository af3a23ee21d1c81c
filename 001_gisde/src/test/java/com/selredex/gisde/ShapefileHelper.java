package com.selredex.gisde;

import com.selredex.gisde.data.ShapeMapDataSource;
import com.talvalor.gislib3.utils.LayerEditorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** Shapefiles the tests write as the program writes them: through LayerEditorUtils, in the desktop's DBF charset. */
final class ShapefileHelper
{
    /** Creates the shapefile (its name without .shp is the layer ID) and gives a layer on its store. */
    static Layer create(File shp, int layerType, CoordinateReferenceSystem crs, LinkedHashMap<String, int[]> attrs) throws Exception
    {
        ShapefileDataStore ds = new ShapefileDataStore(shp.toURI().toURL(), false, ShapeMapDataSource.defCharset);
        LayerEditorUtils.createVectorLayer(shp.getName().replace(".shp", ""), layerType, crs, attrs, ds);
        return new FeatureLayer(ds.getFeatureSource(), null);
    }

    /** Adds a feature per row (the geometry, then attribute values in order; those left out stay null); gives their fids. */
    static ArrayList<String> add(Layer layer, Object[]... rows) throws Exception
    {
        ArrayList<SimpleFeature> features = new ArrayList<SimpleFeature>();
        for (Object[] row : rows)
        {
            SimpleFeatureBuilder b = new SimpleFeatureBuilder((SimpleFeatureType) layer.getFeatureSource().getSchema());
            for (Object v : row)
            {
                b.add(v);
            }
            features.add(b.buildFeature(null));
        }
        return LayerEditorUtils.addFeatures(layer, features);
    }
}
