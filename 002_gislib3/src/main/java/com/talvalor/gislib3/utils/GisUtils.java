package com.talvalor.gislib3.utils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.geotools.coverage.grid.GridCoordinates2D;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridEnvelope2D;
import org.geotools.coverage.grid.ViewType;
import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.geometry.Envelope2D;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.FeatureLayer;
import org.geotools.map.GridCoverageLayer;
import org.geotools.map.GridReaderLayer;
import org.geotools.map.Layer;
import org.geotools.referencing.CRS;
import org.geotools.referencing.NamedIdentifier;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.Style;
import org.opengis.coverage.grid.GridEnvelope;
import org.opengis.feature.Feature;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.PropertyDescriptor;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.spatial.BinarySpatialOperator;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Helper GIS methods.
 *
 */
@SuppressWarnings("unchecked")
public class GisUtils {

    //draw layer types
    /**
     * Map layer of unknown type.
     */
    public static final int LTYPE_UNKNOWN = 0;
    /**
     * Map layer of type points.
     */
    public static final int LTYPE_POINTS = 1;
    /**
     * Map layer of type lines.
     */
    public static final int LTYPE_LINES = 2;
    /**
     * Map layer of type polygons.
     */
    public static final int LTYPE_POLYGONS = 3;
    /**
     * Map layer of type raster image (world image, geotiff).
     */
    public static final int LTYPE_RASTER_WIMAGE = 4;
    /**
     * Map layer of type raster grid (arcgrid, grass).
     */
    public static final int LTYPE_RASTER_GRID = 5;
    /**
     * Unknown attribute type.
     */
    public static final int UNKNOWN = 10;
    /**
     * Integer attribute type.
     */
    public static final int INTEGER = 11;
    /**
     * Long attribute type.
     */
    public static final int LONG = 12;
    /**
     * Double attribute type.
     */
    public static final int DOUBLE = 13;
    /**
     * String attribute type.
     */
    public static final int STRING = 14;
    /**
     * Boolean attribute type.
     */
    public static final int BOOLEAN = 15;
    /**
     * Date attribute type.
     */
    public static final int DATE = 16;

    /**
     * Returns the integer EPSG code of the CRS, or -1 when the CRS is null or no code can be
     * found.
     */
    public static int getCrsEpsgCode(CoordinateReferenceSystem crs) {
        int srid = -1;
        if (crs == null) {
            return srid;
        } //if
        try {
            Set ident = crs.getIdentifiers();
            if (ident != null && !ident.isEmpty()) {
                // Only the first identifier is used. Its code must parse as an integer; for
                // example "4326" gives 4326, and a non-numeric code leaves srid at -1 so the
                // lookup below is tried.
                String code = ((NamedIdentifier) ident.toArray()[0]).getCode();
                try {
                    srid = Integer.parseInt(code);
                } catch (Exception ex) {
                    srid = -1;
                } //catch
            } else {
                // An identity test, not an equality test. Only the shared WGS84 constant matches,
                // not an equal CRS built elsewhere.
                if (crs == DefaultGeographicCRS.WGS84) {
                    srid = 4326;
                } //if
            } //else
            //fall back to EPSG lookup
            if (srid < 0) {
                // The true flag asks for a full scan of the EPSG database, which can be slow. A
                // null result keeps -1.
                Integer code = CRS.lookupEpsgCode(crs, true);
                if (code != null) {
                    srid = code.intValue();
                } //if
            } //if
        } catch (Exception ex) {
            // Errors are only logged. The method returns whatever srid held when the error
            // happened, often -1.
            System.err.println("GisUtils.getCrsEpsgCode - " + ex.toString());
        } //catch
        return srid;
    } //getCrsEpsgCode

    /**
     * A null CRS counts as local, so it is compatible only with another null or local CRS.
     * Otherwise the CRSs are compared ignoring metadata first, then by case-insensitive WKT text.
     */
    public static boolean checkCrsCompatibility(CoordinateReferenceSystem crs1, CoordinateReferenceSystem crs2) {
        if (crs1 == null && crs2 == null) {
            return true;
        } //if
        if (crs1 == null) {
            return isLocalCRS(crs2);
        } //if
        if (crs2 == null) {
            return isLocalCRS(crs1);
        } //if
        if (CRS.equalsIgnoreMetadata(crs1, crs2)) {
            return true;
        } //if
        String wkt1 = crs1.toWKT();
        String wkt2 = crs2.toWKT();
        if (wkt1.equalsIgnoreCase(wkt2)) {
            return true;
        } //if
        return false;
    } //checkCrsCompatibility

    /**
     * Treated as local when the CRS or its coordinate system is null or of an Abstract* class, or
     * when no ellipsoid can be found.
     */
    public static boolean isLocalCRS(CoordinateReferenceSystem crs) {
        if (crs == null) {
            return true;
        } //if
        String className = crs.getClass().getSimpleName().toLowerCase();
        // The simple class name is lowercased first, so "abstract.*" matches names starting with
        // Abstract in any case.
        if (className.matches("abstract.*")) {
            return true;
        } //if
        if (crs.getCoordinateSystem() == null) {
            return true;
        } //if
        className = crs.getCoordinateSystem().getClass().getSimpleName().toLowerCase();
        if (className.matches("abstract.*")) {
            return true;
        } //if
        if (CRS.getEllipsoid(crs) == null) {
            return true;
        } //if
        return false;
    } //isLocalCRS

    /**
     * Get map layer feature class
     *
     * @param type map layer type as int
     * @return feature class for valid map layer type
     */
    public static Class getMapLayerFeatureClass(int type) {
        switch (type) {
            case LTYPE_POINTS: {
                return MultiPoint.class;
            }
            case LTYPE_LINES: {
                return MultiLineString.class;
            }
            case LTYPE_POLYGONS: {
                return MultiPolygon.class;
            }
            default: {
                return null;
            }
        } //switch
    } //getMapLayerFeatureClass

    /**
     * Get map layer type, or draw layer type
     *
     * @param mapLayer as MapLayer
     * @return map layer type as int
     */
    public static int getMapLayerType(Layer mapLayer) {
        if (mapLayer == null) {
            return LTYPE_UNKNOWN;
        }
        SimpleFeatureType ftype;
        ftype = (SimpleFeatureType) mapLayer.getFeatureSource().getSchema();
        // A layer whose schema is named GridCoverage is treated as raster. A raster format other
        // than those below falls through to the geometry checks.
        if (ftype.getName().getLocalPart().equalsIgnoreCase("GridCoverage")) {
            //raster layer
            AbstractGridCoverage2DReader reader = getGridCoverageReader(mapLayer);
            String formatName = reader.getFormat().getName();
            if (formatName.equalsIgnoreCase("ArcGrid") || formatName.equalsIgnoreCase("grass")) {
                return LTYPE_RASTER_GRID;
            } //if
            if (formatName.equalsIgnoreCase("WorldImage") || formatName.equalsIgnoreCase("GeoTiff")) {
                return LTYPE_RASTER_WIMAGE;
            } //if
        } //if
        //vector layer
        Class geomType = ftype.getGeometryDescriptor().getType().getBinding();
        // Order matters: points, then lines, then polygons. A generic Geometry binding matches
        // none of them and yields LTYPE_UNKNOWN.
        if (Point.class.isAssignableFrom(geomType) || MultiPoint.class.isAssignableFrom(geomType)) {
            return LTYPE_POINTS;
        } //if
        if (LineString.class.isAssignableFrom(geomType) || MultiLineString.class.isAssignableFrom(geomType)) {
            return LTYPE_LINES;
        } //if
        if (Polygon.class.isAssignableFrom(geomType) || MultiPolygon.class.isAssignableFrom(geomType)) {
            return LTYPE_POLYGONS;
        } //if
        return LTYPE_UNKNOWN;
    } //getMapLayerType

    /**
     * Get map layer ID
     *
     * @param mapLayer as MapLayer
     * @return map layer ID
     */
    public static String getMapLayerID(Layer mapLayer) {
        // Any exception, including one from a raster layer without a reader, yields null.
        try {
            int layerType = getMapLayerType(mapLayer);
            switch (layerType) {
                case LTYPE_POINTS:
                case LTYPE_LINES:
                case LTYPE_POLYGONS: {
                    //vector layer
                    return mapLayer.getFeatureSource().getSchema().getName().getLocalPart();
                }
                case LTYPE_RASTER_WIMAGE:
                case LTYPE_RASTER_GRID: {
                    //raster layer
                    AbstractGridCoverage2DReader reader = getGridCoverageReader(mapLayer);
                    return Utils.getFileName(reader.getSource().toString());
                }
                default: {
                    return null;
                }
            } //switch                
        } catch (Exception ex) {
            return null;
        }
    } //getMapLayerID

    /**
     * Get grid coverage reader, and validate that the passed grid coverage layer
     * is valid.
     *
     * @param mapLayer grid coverage layer
     * @return grid coverage reader if the passed layer is valid grid coverage
     * layer
     */
    public static AbstractGridCoverage2DReader getGridCoverageReader(Layer mapLayer) {
        FeatureIterator fitr = null;
        try {
            // A grid coverage layer exposes its reader through the "grid" property of its first
            // feature. Only that feature is read.
            FeatureCollection fc = mapLayer.getFeatureSource().getFeatures();
            fitr = fc.features();
            Feature feature = fitr.next();
            return (AbstractGridCoverage2DReader) feature.getProperty("grid").getValue();
        } catch (Exception ex) {
            System.err.println("GisUtils.getGridCoverageReader - " + ex.toString());
            return null;
        } finally {
            if (fitr != null) {
                fitr.close();
            } //if
        }
    } //getGridCoverageReader

    /**
     * Get grid coverage 'no data value'.
     *
     * @param mapLayer grid coverage layer
     * @return grid coverage 'no data value'
     * @throws Exception on error
     */
    public static double getNoDataValue(Layer mapLayer) throws Exception {
        AbstractGridCoverage2DReader reader = getGridCoverageReader(mapLayer);
        if (reader == null) {
            throw new Exception("GisUtils.getNoDataValue - Unable to get reader for grid coverage!");
        } //if
        // The GEOPHYSICS view is read, so GC_NODATA refers to real-world values. Without that
        // property the result is NaN.
        GridCoverage2D coverage = reader.read(null).view(ViewType.GEOPHYSICS);
        double noData = Double.NaN;
        if (coverage.getProperties().containsKey("GC_NODATA")) {
            noData = ((Double) coverage.getProperty("GC_NODATA")).doubleValue();
        } //if
        return noData;
    } //getNoDataValue

    /**
     * Get raster map layer selection area values
     *
     * @param mapLayer grid coverage layer
     * @param selArea selected area as Envelope2D
     * @param dimension index of the band whose values are returned
     * @return map containing layer, attribute and feature names + every row and
     * column with corresponding value, for the selection area
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Object>> getRasterValues(Layer mapLayer,
            Envelope2D selArea, int dimension) {
        try {
            //check no data value
            double nodv = getNoDataValue(mapLayer);
            //get reader / grid coverage
            AbstractGridCoverage2DReader reader = getGridCoverageReader(mapLayer);
            GridCoverage2D gc = reader.read(null);
            //calc coordinates
            GridEnvelope2D gridCoords = gc.getGridGeometry().worldToGrid(selArea);
            GridEnvelope gridEnv = gc.getGridGeometry().getGridRange();
            String layerId = Utils.getFileName(reader.getSource().toString());
            int layerType = getMapLayerType(mapLayer);
            String layerTitle = mapLayer.getTitle();
            // A blank title is replaced by the layer ID here, while the vector variant replaces
            // only a null title.
            if (layerTitle == null || layerTitle.trim().length() <= 0) {
                layerTitle = layerId;
            } //if
            //get values
            LinkedHashMap<String, LinkedHashMap<String, Object>> result =
                    new LinkedHashMap<String, LinkedHashMap<String, Object>>();
            // The selection is clamped to the grid range on each side. High indices are inclusive,
            // hence the <= loops.
            int startCol = gridCoords.getLow(0);
            if (startCol < gridEnv.getLow(0)) {
                startCol = gridEnv.getLow(0);
            } //if
            int startRow = gridCoords.getLow(1);
            if (startRow < gridEnv.getLow(1)) {
                startRow = gridEnv.getLow(1);
            } //if
            int endCol = gridCoords.getHigh(0);
            if (endCol > gridEnv.getHigh(0)) {
                endCol = gridEnv.getHigh(0);
            } //if
            int endRow = gridCoords.getHigh(1);
            if (endRow > gridEnv.getHigh(1)) {
                endRow = gridEnv.getHigh(1);
            } //if
            double value;
            LinkedHashMap<String, Object> column;
            for (int col = startCol; col <= endCol; col++) {
                column = new LinkedHashMap<String, Object>();
                for (int row = startRow; row <= endRow; row++) {
                    value = gc.evaluate(new GridCoordinates2D(col, row),
                            (double[]) null)[dimension];
                    column.put("" + row, value);
                } //for
                // Key format is "layerId;layerType;layerTitle;col;13;noData", for example
                // "dem;5;dem;12;13;-9999.0" for column 12 of a grid layer. Each value is a map
                // from the row number as a string to that cell's value. Consumers split on ';', so
                // a ';' inside an ID or title shifts the fields.
                result.put(layerId + ";" + layerType + ";" + layerTitle + ";"
                        + col + ";" + DOUBLE + ";" + nodv, column);
            } //for col
            // An empty selection yields null rather than an empty map. Errors are logged and also
            // yield null.
            if (result.size() > 0) {
                return result;
            } else {
                return null;
            } //if
        } catch (Exception ex) {
            System.err.println("GisUtils.getRasterValues - " + ex.toString());
        } //catch
        return null;
    } //getRasterValues

    /**
     * Get raster MIN/MAX values
     *
     * @param mapLayer grid coverage layer
     * @param dimension index of the band whose values are examined
     * @return array of values: [0] - minimum value, [1] - maximum value. Null
     * is returned if unable to calculate min/max pair
     * @throws Exception on error
     */
    public static double[] getRasterMinMaxValues(Layer mapLayer, int dimension) throws Exception {
        //get reader / grid coverage        
        AbstractGridCoverage2DReader reader = getGridCoverageReader(mapLayer);
        if (reader == null) {
            throw new Exception("GisUtils.getRasterMinMaxValues - Unable to get reader for grid coverage!");
        } //if
        // Every cell of the whole grid is evaluated, so cost grows with raster size.
        GridCoverage2D coverage = reader.read(null).view(ViewType.GEOPHYSICS);
        int minX = coverage.getGridGeometry().getGridRange().getLow(0);
        int minY = coverage.getGridGeometry().getGridRange().getLow(1);
        int maxX = coverage.getGridGeometry().getGridRange().getHigh(0);
        int maxY = coverage.getGridGeometry().getGridRange().getHigh(1);
        double noData = Double.NaN;
        if (coverage.getProperties().containsKey("GC_NODATA")) {
            noData = ((Double) coverage.getProperty("GC_NODATA")).doubleValue();
        } //if
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        double value;
        //get min/max values (grid range high values are inclusive)
        for (int i = minX; i <= maxX; i++) {
            for (int j = minY; j <= maxY; j++) {
                value = coverage.evaluate(new GridCoordinates2D(i, j), (double[]) null)[dimension];
                // When no GC_NODATA property exists, noData stays NaN, and this equality is never
                // true. NaN cells still never change min or max, because every comparison with NaN
                // is false.
                if (value == noData) {
                    continue;
                } //if
                if (min > value) {
                    min = value;
                } //if
                if (max < value) {
                    max = value;
                } //if
            } //for
        } //for                
        // Null when every cell was no-data or NaN, so the sentinels were never replaced.
        if (min == Double.POSITIVE_INFINITY || max == Double.NEGATIVE_INFINITY) {
            return null;
        } //if
        // A raster whose valid cells all hold one value gives min == max and yields null rather
        // than a zero-width range. Example: cells 3, -9999 and 7 with no-data -9999 give [3.0,
        // 7.0].
        if (min >= max) {
            return null;
        } //if
        double res[] = new double[2];
        res[0] = min;
        res[1] = max;
        return res;
    } //getRasterMinMaxValues

    /**
     * Get attribute type
     *
     * @param attrType attribute class
     * @return attribute type as int
     */
    public static int getAttributeType(Class attrType) {
        if (attrType == null) {
            return UNKNOWN;
        } //if
        // isAssignableFrom is true when attrType is the named class or one of its supertypes. A
        // broad binding such as Number or Object therefore resolves to INTEGER, because that test
        // comes first. Reordering these checks changes the result for such bindings.
        if (attrType.isAssignableFrom(Integer.class)) {
            return INTEGER;
        } //if
        if (attrType.isAssignableFrom(Long.class)) {
            return LONG;
        } //if
        if (attrType.isAssignableFrom(Double.class)) {
            return DOUBLE;
        } //if
        if (attrType.isAssignableFrom(String.class)) {
            return STRING;
        } //if
        if (attrType.isAssignableFrom(Boolean.class)) {
            return BOOLEAN;
        } //if
        if (attrType.isAssignableFrom(Date.class)) {
            return DATE;
        } //if
        return UNKNOWN;
    } //getAttributeType

    /**
     * Get attribute class
     *
     * @param type attribute type
     * @return attribute class
     */
    public static Class getAttributeClass(int type) {
        switch (type) {
            case INTEGER: {
                return Integer.class;
            }
            case LONG: {
                return Long.class;
            }
            case DOUBLE: {
                return Double.class;
            }
            case STRING: {
                return String.class;
            }
            case BOOLEAN: {
                return Boolean.class;
            }
            case DATE: {
                return Date.class;
            }
            default: {
                return null;
            }
        } //switch
    } //getAttributeClass

    /**
     * Get vector map layer first int or double attribute name
     *
     * @param mapLayer vector map layer (not grid coverage layer)
     * @return array Object[] : [0] - attribute name as String, [1] - object's
     * type as Integer : 13 - Double, 12 - Long, 11 - Integer. Null is returned
     * if there are no numeric attributes.
     */
    public static Object[] getFirstNumericAttr(Layer mapLayer) {
        try {
            Object[] arr = new Object[2];
            Collection<PropertyDescriptor> vecPropertyDC = mapLayer.getFeatureSource().getSchema().getDescriptors();
            Iterator iterator = vecPropertyDC.iterator();
            PropertyDescriptor pdc;
            String attrName;
            Class ptype;
            while (iterator.hasNext()) {
                pdc = (PropertyDescriptor) iterator.next();
                attrName = pdc.getName().toString();
                ptype = pdc.getType().getBinding();
                // Descriptors are scanned in schema order and the first numeric one wins. Float is
                // reported as DOUBLE.
                if (Float.class.isAssignableFrom(ptype)) {
                    arr[0] = attrName;
                    arr[1] = new Integer(DOUBLE);
                    return arr;
                } //if
                if (Double.class.isAssignableFrom(ptype)) {
                    arr[0] = attrName;
                    arr[1] = new Integer(DOUBLE);
                    return arr;
                } //if
                if (Long.class.isAssignableFrom(ptype)) {
                    arr[0] = attrName;
                    arr[1] = new Integer(LONG);
                    return arr;
                } //if
                if (Integer.class.isAssignableFrom(ptype)) {
                    arr[0] = attrName;
                    arr[1] = new Integer(INTEGER);
                    return arr;
                } //if
            } //while
        } catch (Exception ex) {
            System.out.println("GisUtils.getFirstNumericAttr - " + ex.toString());
        } //catch
        // Null when no numeric attribute exists or when reading the schema fails.
        return null;
    } //getFirstNumericAttr

    /**
     * Get attribute values, in features order
     *
     * @param mapLayer map layer
     * @param attrName attribute name
     * @return attribute values
     */
    public static Object[] getAttributeValues(Layer mapLayer, String attrName) {
        FeatureIterator fitr = null;
        try {
            FeatureCollection fc = mapLayer.getFeatureSource().getFeatures();
            // The array is sized from fc.size() and filled in iteration order. Any exception
            // yields null, and the iterator is always closed.
            Object[] arr = new Object[fc.size()];
            int i = 0;
            fitr = fc.features();
            while (fitr.hasNext()) {
                Feature f = fitr.next();
                Object value = f.getProperty(attrName).getValue();
                arr[i] = value;
                i++;
            } //while
            return arr;
        } catch (Exception ex) {
            System.err.println("GisUtils.getAtrributeValues - " + ex.toString());
            return null;
        } finally {
            if (fitr != null) {
                fitr.close();
            } //if
        }
    } //getAttributeValues

    /**
     * Get distinct non-null attribute values with their number of occurrences
     * in the feature collection, in order of first appearance.
     *
     * @param mapLayer map layer
     * @param attrName attribute name
     * @return attribute values mapped to their number of occurrences in
     * feature collection
     */
    public static LinkedHashMap<Object, Integer> getDistinctAttributeValues(Layer mapLayer, String attrName) {
        FeatureIterator fitr = null;
        try {
            FeatureCollection fc = mapLayer.getFeatureSource().getFeatures();
            LinkedHashMap<Object, Integer> map = new LinkedHashMap<Object, Integer>();
            fitr = fc.features();
            while (fitr.hasNext()) {
                Feature f = fitr.next();
                Object value = f.getProperty(attrName).getValue();
                // Null values are skipped. Others are counted by equals and hashCode, so A, B, A,
                // null gives {A=2, B=1}.
                if (value == null) {
                    continue;
                } //if
                Integer num = map.get(value);
                if (num == null) {
                    num = new Integer(0);
                } //if
                num = num.intValue() + 1;
                map.put(value, num);
            } //while
            return map;
        } catch (Exception ex) {
            System.err.println("GisUtils.getDistinctAtrributeValues - " + ex.toString());
            return null;
        } finally {
            if (fitr != null) {
                fitr.close();
            } //if
        }
    } //getDistinctAttributeValues

    /**
     * Get vector map layer feature attributes. This should not be applicable
     * for grid coverage layers.
     *
     * @param mapLayer vector map layer (not grid coverage layer)
     * @return map containing layer, attribute and feature names + all feature's
     * attr values
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Object>> getVectorFeatureAttrs(Layer mapLayer) {
        if (mapLayer == null) {
            return null;
        } //if
        String layerID = GisUtils.getMapLayerID(mapLayer);
        int layerType = GisUtils.getMapLayerType(mapLayer);
        String layerTitle = mapLayer.getTitle();
        // Only a null title is replaced. An empty title is kept.
        if (layerTitle == null) {
            layerTitle = layerID;
        } //if
        try {
            FeatureCollection fc = mapLayer.getFeatureSource().getFeatures();
            return getVectorFeatureAttrs(layerID, layerType, layerTitle, fc);
        } catch (Exception ex) {
            System.err.println("GisUtils.getVectorFeatureAttrs - " + ex.toString());
            return null;
        }
    } //getVectorFeatureAttrs

    /**
     * Get vector map layer feature attributes. This should not be applicable
     * for grid coverage layers.
     *
     * @param mapLayer vector map layer (not grid coverage layer)
     * @param vecFids ArrayList of Strings as feature IDs
     * @return map containing layer, attribute and feature names + all feature's
     * attr values, for the selected features
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Object>> getVectorFeatureAttrs(
            Layer mapLayer, ArrayList<String> vecFids) {        
        String layerId = getMapLayerID(mapLayer);
        int layerType = getMapLayerType(mapLayer);
        // The title is passed through as is, even when it is null.
        String layerTitle = mapLayer.getTitle();
        //collect selected features
        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
        HashSet<FeatureId> mapFids = new HashSet<FeatureId>();
        // Duplicate IDs collapse into one entry of the set.
        for (String fid : vecFids) {
            mapFids.add(ff.featureId(fid));
        } //for
        Filter filter = ff.id(mapFids);
        FeatureCollection features;
        try {
            features = mapLayer.getFeatureSource().getFeatures(filter);
        } catch (Exception ex) {
            System.err.println("GisUtils.getVectorFeatureAttrs - " + ex.toString());
            return null;
        }
        return getVectorFeatureAttrs(layerId, layerType, layerTitle, features);
    } //getVectorFeatureAttrs

    /**
     * Get vector map layer feature attributes. This should not be applicable
     * for grid coverage layers.
     *
     * @param layerId layer ID String
     * @param layerType layer type int
     * @param layerTitle layer title String
     * @param features FeatureCollection Object
     * @return map containing layer, attribute and feature names + all feature's
     * attr values
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Object>> getVectorFeatureAttrs(
            String layerId, int layerType, String layerTitle, FeatureCollection features) {
        // Null, empty or raster collections yield null.
        if (features == null || features.isEmpty()) {
            return null;
        } //if
        SimpleFeatureType ftype = (SimpleFeatureType) features.getSchema();
        if (ftype.getName().getLocalPart().equalsIgnoreCase("GridCoverage")) {
            return null;
        } //if
        LinkedHashMap<String, LinkedHashMap<String, Object>> mapAttrs =
                new LinkedHashMap<String, LinkedHashMap<String, Object>>();
        FeatureIterator itrFeatures = null;
        try {
            Class geomType;
            geomType = ftype.getGeometryDescriptor().getType().getBinding();
            List<AttributeDescriptor> attrDescrList = ftype.getAttributeDescriptors();
            ArrayList<String> vecAttrName = new ArrayList<String>();
            ArrayList<Integer> vecAttrType = new ArrayList<Integer>();
            AttributeDescriptor attrDescr;
            for (int i = 0; i < attrDescrList.size(); i++) {
                attrDescr = attrDescrList.get(i);
                // The test is true for the geometry binding and for any of its supertypes. A
                // column bound to Object or Geometry is therefore also left out of the result.
                if (attrDescr.getType().getBinding().isAssignableFrom(geomType)) {
                    continue;
                } //if
                vecAttrName.add(attrDescr.getLocalName());
                vecAttrType.add(getAttributeType(attrDescr.getType().getBinding()));
            } //for i                        
            Feature feature;
            itrFeatures = features.features();
            Object attrValue;
            String fid, attrName, key;
            LinkedHashMap<String, Object> mapFvals;
            while (itrFeatures.hasNext()) {
                feature = itrFeatures.next();
                fid = feature.getIdentifier().getID();
                for (int i = 0; i < vecAttrName.size(); i++) {
                    attrName = vecAttrName.get(i);
                    // Key format is "layerId;layerType;layerTitle;attrName;attrType", for example
                    // "roads;2;Roads;NAME;14". Each key maps feature ID to value, in iteration
                    // order. Consumers split on ';', so a ';' inside the ID or title shifts the
                    // fields.
                    key = layerId + ";" + layerType + ";" + layerTitle + ";" + attrName + ";"
                            + vecAttrType.get(i).intValue();
                    attrValue = feature.getProperty(attrName).getValue();
                    mapFvals = mapAttrs.get(key);
                    if (mapFvals == null) {
                        mapFvals = new LinkedHashMap<String, Object>();
                    } //if
                    mapFvals.put(fid, attrValue);
                    mapAttrs.put(key, mapFvals);
                } //for i
            } //while                                       
        } catch (Exception ex) {
            System.err.println("GisUtils.getVectorFeatureAttrs - " + ex.toString());
            // a partly read map is not handed out as the layer's attributes
            return null;
        } finally {
            if (itrFeatures != null) {
                itrFeatures.close();
            } //if
        } //finally
        // A layer with no non-geometry attributes yields null.
        if (mapAttrs.size() <= 0) {
            return null;
        } else {
            return mapAttrs;
        } //if            
    } //getVectorFeatureAttrs

    /**
     * Compute feature collection geometries area or perimeter length
     *
     * @param features vector features collection
     * @param area if true, compute area; if false, compute perimeter length
     * @return geometries area or perimeter length
     */
    public static double computeGeomAreaPerimeterLength(FeatureCollection features, boolean area) {
        // The total is in the layer's own units. An empty collection gives 0, a feature without
        // geometry adds nothing, and an error returns the partial sum.
        double result = 0;
        FeatureIterator fitr = null;
        Geometry geom;
        try {
            fitr = features.features();
            while (fitr.hasNext()) {
                Feature f = fitr.next();
                geom = (Geometry) f.getDefaultGeometryProperty().getValue();
                if (geom == null) {
                    continue;
                } //if
                if (area) {
                    result += geom.getArea();
                } else {
                    result += geom.getLength();
                } //if
            } //while
        } catch (Exception ex) {
            System.err.println("GisUtils.computeGeomAreaPerimeterLength - " + ex.toString());
        } finally {
            if (fitr != null) {
                fitr.close();
            } //if
        } //finally
        return result;
    } //computeGeomAreaPerimeterLength

    /**
     * Create filter by feature ID (internal DB identifier).
     *
     * @param vecFids ArrayList of Strings, feature IDs
     * @return filter
     */
    public static Filter createIdsFilter(ArrayList<String> vecFids) {
        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
        HashSet<FeatureId> mapFids = new HashSet<FeatureId>();
        // Duplicate IDs collapse into one entry of the set.
        for (String fid : vecFids) {
            mapFids.add(ff.featureId(fid));
        } //for
        return ff.id(mapFids);
    } //createIdsFilter

    /**
     * Create filter by intersection area for vector layer, using rectangle
     * geometries. The layer's default geometry column name is used, or
     * 'the_geom' if that name is empty.
     *
     * @param mapLayer map layer
     * @param selArea selected area as rectangle
     * @return operator filter
     */
    public static BinarySpatialOperator createIntersectionFilter(Layer mapLayer, Envelope selArea) {
        ArrayList<Envelope> rects = new ArrayList<Envelope>();
        rects.add(selArea);
        return createIntersectionFilter(mapLayer, rects);
    } //createIntersectionFilter

    /**
     * Create filter by intersection area for vector layer, using rectangle
     * geometries. The layer's default geometry column name is used, or
     * 'the_geom' if that name is empty.
     *
     * @param mapLayer map layer
     * @param selArea ArrayList of selected areas as rectangles, to create
     * intersection filter
     * @return operator filter
     */
    public static BinarySpatialOperator createIntersectionFilter(Layer mapLayer, ArrayList<Envelope> selArea) {
        try {
            // srid is -1 when the layer's CRS has no EPSG code. It is passed on as is.
            int srid = getCrsEpsgCode(mapLayer.getFeatureSource().getSchema().getCoordinateReferenceSystem());   
            Geometry rect = GeomUtils.convertRectsToMultiPolygon(selArea, srid);
            FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
            String name = mapLayer.getFeatureSource().getSchema().getGeometryDescriptor().getLocalName();
            if (name == null || name.trim().length() <= 0) {
                name = "the_geom";
            } //if
            return ff.intersects(ff.property(name), ff.literal(rect));
        } catch (Exception ex) {
            System.err.println("GisUtils.createIntersectionFilter - " + ex.toString());
        } //catch
        return null;
    } //createIntersectionFilter

    /**
     * Collect feature IDs by filter for a given MapLayer.
     *
     * @param mapLayer map layer
     * @param filter filter for obtaining ID's of features
     * @return ArrayList of Strings
     */
    public static ArrayList<String> getFeatureIdsByFilter(Layer mapLayer, Filter filter) {
        FeatureIterator fitr = null;
        try {
            FeatureCollection features = mapLayer.getFeatureSource().getFeatures(filter);
            ArrayList<String> vec = new ArrayList<String>();
            SimpleFeature sf;
            fitr = features.features();
            while (fitr.hasNext()) {
                sf = (SimpleFeature) fitr.next();
                vec.add(sf.getID());
            } //while
            return vec;
        } catch (Exception ex) {
            System.err.println("GisUtils.getFeatureIdsByFilter - " + ex.toString());
            return null;
        } finally {
            if (fitr != null) {
                fitr.close();
            } //if
        }
    } //getFeatureIdsByFilter

    /**
     * Obtain point geometrical features.
     *
     * @param mapLayer vector map layer with point features
     * @param fids ArrayList of String, feature IDs
     * @return ArrayList of Point2D
     */
    public static ArrayList<Point2D> getPointFeatureCoords(Layer mapLayer,
            ArrayList<String> fids) {
        FeatureIterator fitr = null;
        try {
            Filter filter = createIdsFilter(fids);
            FeatureCollection features = mapLayer.getFeatureSource().getFeatures(filter);
            ArrayList<Point2D> vec = new ArrayList<Point2D>();
            SimpleFeature sf;
            fitr = features.features();
            Point2D ptx;
            Point pt;
            MultiPoint mpt;
            while (fitr.hasNext()) {
                sf = (SimpleFeature) fitr.next();
                // Only Point and MultiPoint geometries contribute. Other geometry types are passed
                // over without error.
                Class geomType = sf.getDefaultGeometry().getClass();
                if (Point.class.isAssignableFrom(geomType)) {
                    pt = (Point) sf.getDefaultGeometry();
                    ptx = new Point2D.Double(pt.getCoordinate().x,
                            pt.getCoordinate().y);
                    vec.add(ptx);
                    continue;
                } //if
                if (MultiPoint.class.isAssignableFrom(geomType)) {
                    mpt = (MultiPoint) sf.getDefaultGeometry();
                    // Each point of a MultiPoint adds its own entry, so the list can be longer
                    // than the ID list.
                    int sz = mpt.getNumPoints();
                    for (int i = 0; i < sz; i++) {
                        ptx = new Point2D.Double(mpt.getCoordinates()[i].x,
                                mpt.getCoordinates()[i].y);
                        vec.add(ptx);
                    }
                } //if
            } //while
            return vec;
        } catch (Exception ex) {
            System.err.println("GisUtils.getPointFeatureCoords - " + ex.toString());
            return null;
        } finally {
            if (fitr != null) {
                fitr.close();
            } //if
        }
    } //getPointFeatureCoords

    /**
     * Get feature bounds. Method returns ArrayList of Envelopes, one for each
     * feature matching the filter.
     *
     * @param mapLayer map layer
     * @param filter filter by selected features
     * @return ArrayList of Envelopes, or null if no feature matches
     */
    public static ArrayList<Envelope> getFeaturesBounds(Layer mapLayer, Filter filter) {
        FeatureIterator fitr = null;
        try {
            ArrayList<Envelope> vec = new ArrayList<Envelope>();
            FeatureCollection fc = mapLayer.getFeatureSource().getFeatures(filter);
            fitr = fc.features();
            ReferencedEnvelope env;
            while (fitr.hasNext()) {
                Feature f = fitr.next();
                env = new ReferencedEnvelope(f.getBounds());
                vec.add(env);
            } //while
            // An empty match yields null, not an empty list.
            if (vec.size() <= 0) {
                return null;
            } else {
                return vec;
            } //if
        } catch (Exception ex) {
            System.err.println("GisUtils.getFeaturesBounds - " + ex.toString());
            return null;
        } finally {
            if (fitr != null) {
                fitr.close();
            } //if
        }
    } //getFeaturesBounds

    /**
     * Get bounds of the feature collection (data).
     *
     * @param features features feature collection (not grid coverage)
     * @return Envelope of data extent
     */
    public static Envelope getCollectionBounds(FeatureCollection features) {
        FeatureIterator fitr = null;
        try {
            double minx = Double.MAX_VALUE;
            double maxx = -Double.MAX_VALUE;
            double miny = Double.MAX_VALUE;
            double maxy = -Double.MAX_VALUE;
            fitr = features.features();
            double mx, mxx, my, myy;
            while (fitr.hasNext()) {
                Feature f = fitr.next();
                mx = f.getBounds().getMinX();
                mxx = f.getBounds().getMaxX();
                my = f.getBounds().getMinY();
                myy = f.getBounds().getMaxY();
                // Only features without geometry, whose bounds are empty (min above max), are
                // ignored; points and axis-parallel lines add their zero-width bounds.
                if ((mx > mxx) || (my > myy)) {
                    //empty bounds are skipped
                    continue;
                } //if                
                if (minx > mx) {
                    minx = mx;
                } //if
                if (maxx < mxx) {
                    maxx = mxx;
                } //if
                if (miny > my) {
                    miny = my;
                } //if
                if (maxy < myy) {
                    maxy = myy;
                } //if
            } //while
            // If no feature qualified, the extent is the empty envelope, not the sentinel values.
            if (minx > maxx) {
                return new Envelope();
            } //if
            return new Envelope(new Coordinate(minx, miny),
                    new Coordinate(maxx, maxy));
        } catch (Exception ex) {
            System.err.println("GisUtils.getCollectionBounds - " + ex.toString());
            return null;
        } finally {
            if (fitr != null) {
                fitr.close();
            } //if
        }
    } //getCollectionBounds

    /**
     * Get layers' overall bounds.
     *
     * @param layers map layers
     * @return ReferencedEnvelope
     */
    public static ReferencedEnvelope getLayersBounds(List<Layer> layers) {
        if (layers == null || layers.size() <= 0) {
            return null;
        } //if
        double minx = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE;
        double miny = Double.MAX_VALUE;
        double maxy = -Double.MAX_VALUE;
        Layer layer;
        ReferencedEnvelope renv;
        CoordinateReferenceSystem crs = null;
        double mx, mxx, my, myy;
        for (int i = 0; i < layers.size(); i++) {
            layer = layers.get(i);
            renv = layer.getBounds();
            // The CRS comes from the first layer that reports one. The other layers' coordinates
            // are merged as raw numbers, without reprojection.
            if (crs == null) {
                crs = renv.getCoordinateReferenceSystem();
            } //if
            mx = renv.getMinX();
            mxx = renv.getMaxX();
            my = renv.getMinY();
            myy = renv.getMaxY();
            if (mx < minx) {
                minx = mx;
            } //if
            if (mxx > maxx) {
                maxx = mxx;
            } //if
            if (my < miny) {
                miny = my;
            } //if
            if (myy > maxy) {
                maxy = myy;
            } //if
        } //for i
        // ReferencedEnvelope takes its arguments in x-min, x-max, y-min, y-max order, not in
        // corner order.
        return new ReferencedEnvelope(minx, maxx, miny, maxy, crs);
    } //getLayersBounds
    
    /**
     * Set a style on a map layer
     *
     * @param layer the layer to change (required)
     * @param style the style to set (required)
     * @throws IllegalStateException if the style is not applicable to this layer
     * type.
     */
    public static void setStyle(Layer layer, Style style) throws Exception {
        // The style is checked before the layer, so with both null the message names the style.
        if (style == null) {
            throw new NullPointerException("Style required");
        } //if
        if (layer == null) {
            throw new NullPointerException("Map layer required");
        } //if        
        if (layer instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) layer;
            featureLayer.setStyle(style);
        } else if (layer instanceof GridCoverageLayer) {
            GridCoverageLayer gridCoverageLayer = (GridCoverageLayer) layer;
            gridCoverageLayer.setStyle(style);
        } else if (layer instanceof GridReaderLayer) {
            GridReaderLayer gridReaderLayer = (GridReaderLayer) layer;
            gridReaderLayer.setStyle(style);
        } else {
            // Only feature, grid coverage and grid reader layers accept a style.
            throw new IllegalStateException(
                    "Style not supported by " + layer);
        }
    }
} //GisUtils
