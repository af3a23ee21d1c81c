package com.talvalor.gislib3.function;

import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.Utils;

import java.sql.Connection;
import java.sql.Statement;

import org.geotools.data.DataAccess;
import org.geotools.data.DataStore;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;

/** Runs the vector operations in PostGIS and hands back their result tables as map layers.
 */
class PostgisOpExecutor
    {
    /** Segments per quarter circle of the buffer outlines. */
    private static final int BUFFER_SEGMENTS = 8;
    /** Geometry expressions of the overlay operations 0 (intersection), 1 (union), 2 (difference). */
    private static final String[] OVERLAY_OPS = {"ST_Intersection(a.%1$s, b.%2$s)", "ST_Union(a.%1$s, b.%2$s)", "ST_Difference(a.%1$s, b.%2$s)"};

    private Connection con = null;

    public PostgisOpExecutor(Connection con)
        {
        this.con = con;
        }

    /** Buffers the features of the layer; returns the layer of the buffer table, or null when none was built. */
    public Layer createVecBuffer(double minBufSize, double maxBufSize, Layer mapLayer, DataAccess postgisDataStore) throws Exception
        {
        PostgisVecBufferCreator creator = new PostgisVecBufferCreator(con);
        String table = creator.createCircleBuffer(BUFFER_SEGMENTS, minBufSize, maxBufSize, mapLayer.getFeatureSource().getFeatures());
        if (table == null) return null;
        return new FeatureLayer(((DataStore)postgisDataStore).getFeatureSource(table), null);
        }

    /** Overlays two polygon layers stored in PostGIS into a new table holding the chosen attributes
     * of both (named a_<attr> and b_<attr>); returns the layer of that table.
     */
    public Layer createPolyLayersOverlay(Layer layerA, Layer layerB, String[] attrsA, String[] attrsB, int op, DataAccess postgisDataStore) throws Exception
        {
        String tableA = GisUtils.getMapLayerID(layerA);
        String tableB = GisUtils.getMapLayerID(layerB);
        String geomA = layerA.getFeatureSource().getSchema().getGeometryDescriptor().getLocalName();
        String geomB = layerB.getFeatureSource().getSchema().getGeometryDescriptor().getLocalName();
        int srid = GisUtils.getCrsEpsgCode(layerA.getFeatureSource().getSchema().getCoordinateReferenceSystem());
        String table = "overlay_" + Utils.genUniqueID();

        String cols = "";
        if (attrsA != null) for (String attr : attrsA) cols += "a." + quote(attr) + " AS " + quote("a_" + attr) + ", ";
        if (attrsB != null) for (String attr : attrsB) cols += "b." + quote(attr) + " AS " + quote("b_" + attr) + ", ";
        String geom = "ST_CollectionExtract(" + String.format(OVERLAY_OPS[op], quote(geomA), quote(geomB)) + ", 3)";

        Statement s = con.createStatement();
        s.executeUpdate(" CREATE TABLE " + table + " AS SELECT row_number() OVER () AS id, " + cols +
                        " ST_Multi(" + geom + ")::geometry(MultiPolygon, " + srid + ") AS the_geom" +
                        " FROM " + quote(tableA) + " AS a, " + quote(tableB) + " AS b" +
                        " WHERE ST_Intersects(a." + quote(geomA) + ", b." + quote(geomB) + ")" +
                        " AND NOT ST_IsEmpty(" + geom + ")");
        s.executeUpdate(" ALTER TABLE " + table + " ADD PRIMARY KEY (id)");
        s.close();
        return new FeatureLayer(((DataStore)postgisDataStore).getFeatureSource(table), null);
        }

    /** Quotes an SQL identifier. */
    private static String quote(String name)
        {
        return "\"" + name.replace("\"", "\"\"") + "\"";
        }
    }
