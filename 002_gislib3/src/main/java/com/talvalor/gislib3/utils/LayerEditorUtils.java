package com.talvalor.gislib3.utils;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridEnvelope2D;
import org.geotools.coverage.grid.GridGeometry2D;
import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.data.DataStore;
import org.geotools.data.DataUtilities;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureSource;
import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.gce.arcgrid.ArcGridFormat;
import org.geotools.gce.arcgrid.ArcGridWriter;
import org.geotools.map.Layer;
import org.geotools.util.Converters;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.filter.identity.FeatureId;
import org.opengis.geometry.Envelope;
import org.opengis.parameter.GeneralParameterValue;
import org.opengis.parameter.ParameterValue;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Edits of map layers. Feature edits are written straight to the layer's store (shapefile or PostGIS) through its
 * SimpleFeatureStore; there is no edit buffer, which is why the desktop backs shapefiles up before editing.
 */
@SuppressWarnings("unchecked")
public class LayerEditorUtils
{
    /** One group of edits of a feature store, run in a transaction. */
    private interface StoreEdit
    {
        void run(SimpleFeatureStore store) throws Exception;
    }

    /**
     * The feature store of the layer; throws when the layer's source cannot be edited (for example an in-memory
     * selection layer).
     */
    private static SimpleFeatureStore getFeatureStore(Layer mapLayer) throws Exception
    {
        if (mapLayer == null)
        {
            throw new Exception("LayerEditorUtils - map layer is null!");
        }
        FeatureSource fs = mapLayer.getFeatureSource();
        if (!(fs instanceof SimpleFeatureStore))
        {
            throw new Exception("LayerEditorUtils - map layer is not editable!");
        }
        return (SimpleFeatureStore) fs;
    }

    /** Runs the edits in one transaction: all are committed, or none when one fails. */
    private static void runInTransaction(SimpleFeatureStore store, StoreEdit edit) throws Exception
    {
        Transaction transaction = new DefaultTransaction("LayerEditorUtils");
        store.setTransaction(transaction);
        try
        {
            edit.run(store);
            transaction.commit();
        }
        catch (Exception ex)
        {
            transaction.rollback();
            throw ex;
        }
        finally
        {
            store.setTransaction(Transaction.AUTO_COMMIT);
            transaction.close();
        }
    }

    /**
     * Adds the features to the layer's store. Null entries are skipped.
     *
     * @return the ids the store gave the new features, in the order of the list
     */
    public static ArrayList<String> addFeatures(Layer mapLayer, ArrayList<SimpleFeature> features) throws Exception
    {
        SimpleFeatureStore store = getFeatureStore(mapLayer);
        ArrayList<String> fids = new ArrayList<String>();
        ArrayList<SimpleFeature> list = new ArrayList<SimpleFeature>();
        if (features != null)
        {
            for (SimpleFeature sf : features)
            {
                if (sf != null)
                {
                    list.add(sf);
                }
            }
        }
        if (list.isEmpty())
        {
            return fids;
        }
        // Added without a transaction, so the ids returned are those of the committed features.
        List<FeatureId> ids = store.addFeatures(DataUtilities.collection(list));
        for (FeatureId id : ids)
        {
            fids.add(id.getID());
        }
        return fids;
    }

    /** Deletes the features with the given ids from the layer's store. */
    public static void deleteFeatures(Layer mapLayer, ArrayList<String> fids) throws Exception
    {
        SimpleFeatureStore store = getFeatureStore(mapLayer);
        if (fids == null || fids.isEmpty())
        {
            return;
        }
        store.removeFeatures(GisUtils.createIdsFilter(fids));
    }

    /**
     * Replaces the geometries of features (fid to new geometry). A null or empty map changes nothing.
     */
    public static void editFeatureGeometry(Layer mapLayer, final HashMap<String, Geometry> fidGeoms) throws Exception
    {
        SimpleFeatureStore store = getFeatureStore(mapLayer);
        if (fidGeoms == null || fidGeoms.isEmpty())
        {
            return;
        }
        final String geomName = getGeometryName(store.getSchema());
        runInTransaction(store, new StoreEdit()
        {
            public void run(SimpleFeatureStore st) throws Exception
            {
                for (Map.Entry<String, Geometry> e : fidGeoms.entrySet())
                {
                    st.modifyFeatures(geomName, e.getValue(), GisUtils.createIdsFilter(singleFid(e.getKey())));
                }
            }
        });
    }

    /** Moves the geometries of the features with the given ids by dx, dy (map units). */
    public static void moveFeatures(Layer mapLayer, ArrayList<String> fids, double dx, double dy) throws Exception
    {
        SimpleFeatureStore store = getFeatureStore(mapLayer);
        if (fids == null || fids.isEmpty())
        {
            return;
        }
        AffineTransformation shift = AffineTransformation.translationInstance(dx, dy);
        HashMap<String, Geometry> moved = new HashMap<String, Geometry>();
        FeatureIterator fitr = store.getFeatures(GisUtils.createIdsFilter(fids)).features();
        try
        {
            while (fitr.hasNext())
            {
                SimpleFeature sf = (SimpleFeature) fitr.next();
                Geometry geom = (Geometry) sf.getDefaultGeometry();
                if (geom != null)
                {
                    Geometry g = (Geometry) geom.clone();
                    g.apply(shift);
                    g.geometryChanged();
                    moved.put(sf.getID(), g);
                }
            }
        }
        finally
        {
            fitr.close();
        }
        editFeatureGeometry(mapLayer, moved);
    }

    /**
     * A detached copy of the feature (same id and type, geometry cloned) that can be added to a layer later.
     *
     * @return the copy, or null for a null feature
     */
    public static SimpleFeature makeSimpleFeatureCopy(Layer mapLayer, SimpleFeature sf)
    {
        if (sf == null)
        {
            return null;
        }
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(sf.getFeatureType());
        for (int i = 0; i < sf.getAttributeCount(); i++)
        {
            Object value = sf.getAttribute(i);
            builder.add(value instanceof Geometry ? ((Geometry) value).clone() : value);
        }
        return builder.buildFeature(sf.getID());
    }

    /**
     * Copies the features into memory under a schema renamed to typeName (the id of a layer made from them); ids,
     * attributes, CRS and geometry type are kept.
     *
     * @return the in-memory collection, or null for a null source
     */
    public static FeatureCollection copyFeaturesToMem(String typeName, FeatureCollection features) throws Exception
    {
        if (features == null)
        {
            return null;
        }
        SimpleFeatureTypeBuilder typeBuilder = new SimpleFeatureTypeBuilder();
        typeBuilder.init((SimpleFeatureType) features.getSchema());
        typeBuilder.setName(typeName);
        SimpleFeatureType type = typeBuilder.buildFeatureType();
        ListFeatureCollection copy = new ListFeatureCollection(type);
        FeatureIterator fitr = features.features();
        try
        {
            while (fitr.hasNext())
            {
                SimpleFeature sf = (SimpleFeature) fitr.next();
                SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
                for (int i = 0; i < type.getAttributeCount(); i++)
                {
                    Object value = sf.getAttribute(i);
                    builder.set(i, value instanceof Geometry ? ((Geometry) value).clone() : value);
                }
                copy.add(builder.buildFeature(sf.getID()));
            }
        }
        finally
        {
            fitr.close();
        }
        return copy;
    }

    /**
     * Creates a new vector layer in the store: a feature type named lid with the geometry attribute "the_geom" of the
     * class GisUtils.getMapLayerFeatureClass(layerType) first, then the attributes.
     *
     * @param layerType GisUtils.LTYPE_POINTS, LTYPE_LINES or LTYPE_POLYGONS
     * @param attrs attribute name to {type (GisUtils.INTEGER .. DATE), size (0 = default)}
     */
    public static void createVectorLayer(String lid, int layerType, CoordinateReferenceSystem crs,
            LinkedHashMap<String, int[]> attrs, DataStore ds) throws Exception
    {
        Class geomClass = GisUtils.getMapLayerFeatureClass(layerType);
        if (geomClass == null)
        {
            throw new Exception("LayerEditorUtils.createVectorLayer - wrong layer type " + layerType);
        }
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName(lid);
        builder.setCRS(crs);
        builder.add("the_geom", geomClass);
        if (attrs != null)
        {
            for (Map.Entry<String, int[]> e : attrs.entrySet())
            {
                Class attrClass = GisUtils.getAttributeClass(e.getValue()[0]);
                if (attrClass == null)
                {
                    throw new Exception("LayerEditorUtils.createVectorLayer - wrong type of attribute " + e.getKey());
                }
                if (e.getValue().length > 1 && e.getValue()[1] > 0)
                {
                    builder.length(e.getValue()[1]);
                }
                builder.add(e.getKey(), attrClass);
            }
        }
        ds.createSchema(builder.buildFeatureType());
    }

    /**
     * Writes changed attribute values to the layer's store in one transaction.
     *
     * @param changes "fid;attrName" to the new value (converted to the attribute's type; an empty text gives null)
     */
    public static void editVectorMapLayerAttrs(DataStore dataStore, Layer mapLayer,
            final LinkedHashMap<String, Object> changes) throws Exception
    {
        SimpleFeatureStore store = getFeatureStore(mapLayer);
        if (changes == null || changes.isEmpty())
        {
            return;
        }
        final SimpleFeatureType type = store.getSchema();
        runInTransaction(store, new StoreEdit()
        {
            public void run(SimpleFeatureStore st) throws Exception
            {
                for (Map.Entry<String, Object> e : changes.entrySet())
                {
                    int sep = e.getKey().indexOf(';');
                    String fid = e.getKey().substring(0, sep);
                    String attrName = e.getKey().substring(sep + 1);
                    AttributeDescriptor descr = type.getDescriptor(attrName);
                    if (descr == null)
                    {
                        throw new Exception("LayerEditorUtils.editVectorMapLayerAttrs - no attribute " + attrName);
                    }
                    Object value = e.getValue();
                    if (value instanceof String && ((String) value).trim().length() <= 0)
                    {
                        value = null;
                    }
                    Object converted = Converters.convert(value, descr.getType().getBinding());
                    if (value != null && converted == null)
                    {
                        throw new Exception("LayerEditorUtils.editVectorMapLayerAttrs - wrong value '" + value
                                + "' of attribute " + attrName);
                    }
                    st.modifyFeatures(attrName, converted, GisUtils.createIdsFilter(singleFid(fid)));
                }
            }
        });
    }

    /**
     * Creates an ESRI ASCII grid (or a GRASS ASCII grid when grass) of ncols x nrows cells over bounds, filled with
     * noData.
     */
    public static void createArcgridCoverage(String fname, int ncols, int nrows, float noData, Envelope bounds,
            boolean grass) throws Exception
    {
        // A one-band float image filled with noData, stretched over bounds with row 0 along the top edge.
        ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_FLOAT);
        WritableRaster raster = cm.createCompatibleWritableRaster(ncols, nrows);
        float[] row = new float[ncols];
        Arrays.fill(row, noData);
        for (int y = 0; y < nrows; y++)
        {
            raster.setSamples(0, y, ncols, 1, 0, row);
        }
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("GC_NODATA", Double.valueOf(noData));
        GridCoverage2D coverage = new GridCoverage2D(new File(fname).getName(), new BufferedImage(cm, raster, false, null),
                new GridGeometry2D(new GridEnvelope2D(0, 0, ncols, nrows), bounds), null, props);
        ParameterValue<Boolean> grassParam = ArcGridFormat.GRASS.createValue();
        grassParam.setValue(grass);
        new ArcGridWriter(new File(fname)).write(coverage, new GeneralParameterValue[] {grassParam});
    }

    /**
     * Writes changed cell values ("gridRow;gridCol" to the new value) back to the grid file of the reader.
     */
    public static void rewriteGridCoverage(AbstractGridCoverage2DReader reader, LinkedHashMap<String, Object> changes)
            throws Exception
    {
        // The cells change in a copy of the decoded grid, which is written over the source file in the
        // file's own format (a GRASS header starts with "north:" and the like, an ESRI one with "ncols").
        GridCoverage2D coverage = reader.read(null);
        RenderedImage image = coverage.getRenderedImage();
        WritableRaster raster = image.copyData(null);
        for (Map.Entry<String, Object> change : changes.entrySet())
        {
            String[] rowCol = change.getKey().split(";");
            raster.setSample(Integer.parseInt(rowCol[1]), Integer.parseInt(rowCol[0]), 0,
                    Double.parseDouble(change.getValue().toString()));
        }
        GridCoverage2D edited = new GridCoverage2D(coverage.getName(),
                new BufferedImage(image.getColorModel(), raster, false, null), coverage.getGridGeometry(), null,
                coverage.getProperties());
        File file = (File) reader.getSource();
        ParameterValue<Boolean> grassParam = ArcGridFormat.GRASS.createValue();
        try (Scanner scanner = new Scanner(file, "ISO-8859-1"))
        {
            grassParam.setValue(scanner.next().endsWith(":"));
        }
        new ArcGridWriter(file).write(edited, new GeneralParameterValue[] {grassParam});
        // The reader decodes the rewritten file on its next read.
        reader.dispose();
    }

    /** The name of the schema's geometry attribute, "the_geom" when it has none. */
    private static String getGeometryName(SimpleFeatureType type)
    {
        if (type.getGeometryDescriptor() == null || type.getGeometryDescriptor().getLocalName() == null
                || type.getGeometryDescriptor().getLocalName().trim().length() <= 0)
        {
            return "the_geom";
        }
        return type.getGeometryDescriptor().getLocalName();
    }

    private static ArrayList<String> singleFid(String fid)
    {
        ArrayList<String> fids = new ArrayList<String>();
        fids.add(fid);
        return fids;
    }
}
