/*
 * Lets a user digitize a new feature on the controller's active layer from screen clicks and adds
 * it to that layer with undo support. Clicks are gathered in screen pixels through
 * addPointToGeometry until setGeometryReady(true) closes the shape; on a point layer the first
 * click does this by itself. While editing, renderFeatureGeometry draws a preview overlay with a
 * rubber band to the cursor. createFeatureAndAddToLayer then turns the pixels into map
 * coordinates, builds a JTS geometry and a GeoTools feature that fit the layer schema, stores it,
 * and posts an undoable edit. The layer type is looked up again from the active layer on every
 * call, and reset() clears the state for the next feature.
 */
package com.talvalor.gislib3.maped;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.maped.undo.AddFeatureEdit;
import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.type.GeometryTypeImpl;
import org.geotools.map.Layer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;


public class FeatureCreator {

    //===========================================================
    //=== Public properties
    //===========================================================

    public static int pointRadius = 2; // radius of edited polygon edge control points (screen pixels)

    //===========================================================
    //=== Private properties
    //===========================================================

    private MapController mapController = null;
    /**
     * Once true, no further clicks are accepted and the preview stops following the cursor.
     */
    private boolean geometryReady = false;
    /**
     * Clicked points in screen pixels, in click order; they are converted to map coordinates only
     * when the feature is built.
     */
    private ArrayList<Point> vecPoints = new ArrayList<Point>();
    /**
     * Set only after a feature has been added, so a failed add leaves the previous value.
     */
    private String lastEditedLid = null;


    //===========================================================
    //=== Construction
    //===========================================================

    public FeatureCreator(MapController mapController) {
        this.mapController = mapController;
    }

    //===========================================================
    //=== Class metods
    //===========================================================

    private int getMapLayerType() {
        // Without a controller the type is unknown, which makes renderFeatureGeometry return null.
        if (mapController == null) {
            return GisUtils.LTYPE_UNKNOWN;
        }
        String lid = mapController.getActiveLayerName();
        Layer mapLayer = mapController.getMapData().getMapLayerByID(lid);
        return GisUtils.getMapLayerType(mapLayer);
    }

    /**
     * Red outline with a yellow fill inset by one pixel. With pointRadius 2 the outline spans a
     * 4x4 box and the fill a 2x2 box.
     */
    private void renderPoint(Graphics2D ig, Point pt) {
        ig.setColor(Color.RED);
        ig.drawOval(pt.x - pointRadius, pt.y-pointRadius, 2*pointRadius, 2*pointRadius);
        ig.setColor(Color.YELLOW);
        ig.fillOval(pt.x - pointRadius + 1, pt.y-pointRadius + 1, 2*pointRadius - 2, 2*pointRadius - 2);
    }

    /**
     * Draws the segments between consecutive clicks and a marker on every point but the last in
     * the loop. It then draws the rubber band from the last click to the cursor and the last
     * point's marker. Colour stays red throughout, so these markers are filled red, not yellow.
     */
    private void renderLine(Graphics2D ig, ArrayList<Point> pts, Point curpt) {
        ig.setColor(Color.RED);
        ig.setStroke(new BasicStroke(2f));
        for (int i = 0; i < pts.size(); i++) {
            if (i > 0) {
                Point pt0 = pts.get(i - 1);
                Point pt1 = pts.get(i);
                ig.drawLine(pt0.x, pt0.y, pt1.x, pt1.y);
                ig.drawOval(pt0.x - pointRadius, pt0.y-pointRadius, 2*pointRadius, 2*pointRadius);
                ig.fillOval(pt0.x - pointRadius + 1, pt0.y-pointRadius + 1, 2*pointRadius - 2, 2*pointRadius - 2);
            }
        }
        Point lastpt = vecPoints.get(vecPoints.size() - 1);
        if (curpt != null) {
            ig.drawLine(lastpt.x, lastpt.y, curpt.x, curpt.y);
        }
        ig.drawOval(lastpt.x - pointRadius, lastpt.y-pointRadius, 2*pointRadius, 2*pointRadius);
        ig.fillOval(lastpt.x - pointRadius + 1, lastpt.y-pointRadius + 1, 2*pointRadius - 2, 2*pointRadius - 2);
    }

    /**
     * The cursor, if given, becomes an extra last vertex; for example, 3 clicks and a cursor give
     * a 4-vertex polygon. drawPolygon closes the outline back to the first point by itself.
     */
    private void renderPolygon(Graphics2D ig, ArrayList<Point> pts, Point curpt) {
        int nPoints = vecPoints.size();
        if (curpt != null) {
            nPoints++;
        }
        int[] xPoints = new int[nPoints];
        int[] yPoints = new int[nPoints];
        for( int i=0; i<pts.size(); i++ ){
            Point pt = vecPoints.get(i);
            xPoints[i] = pt.x;
            yPoints[i] = pt.y;
        }
        if (curpt != null) {
            xPoints[nPoints - 1] = curpt.x;
            yPoints[nPoints - 1] = curpt.y;
        }
        ig.setColor(Color.YELLOW);
        ig.fillPolygon(xPoints, yPoints, nPoints);
        ig.setColor(Color.RED);
        ig.setStroke(new BasicStroke(2f));
        ig.drawPolygon(xPoints, yPoints, nPoints);
    }

    /**
     * Returns null when there are no points or the geometry has not been marked ready. The
     * geometry class (single or multi) comes from the schema's geometry attribute binding, and the
     * SRID from its CRS EPSG code.
     */
    private SimpleFeature buildSimpleFeature() throws Exception {
        if( vecPoints == null || vecPoints.size() <= 0 ){
            return null;
        }
        if( !isGeometryReady() ){
            return null;
        }
        String lid = mapController.getActiveLayerName();
        Layer mapLayer =  mapController.getMapData().getMapLayerByID(lid);
        SimpleFeatureType featureType = (SimpleFeatureType) mapLayer.getFeatureSource().getSchema();
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(featureType);

        Geometry geom = null;
        Class geomType = featureType.getGeometryDescriptor().getType().getBinding();
        int srid = GisUtils.getCrsEpsgCode(featureType.getCoordinateReferenceSystem());
        int layerType = getMapLayerType();
        // Other layer types, such as raster layers, leave geom null, so no feature is built.
        switch( layerType ){
        case GisUtils.LTYPE_POINTS:
            geom = buildPointGeometry(geomType, srid, vecPoints.get(0));
            break;
        case GisUtils.LTYPE_LINES:
            geom = buildLineGeometry(geomType, srid, vecPoints);
            break;
        case GisUtils.LTYPE_POLYGONS:
            geom = buildPolygonGeometry(geomType, srid, vecPoints);
            break;
        }
        if( geom == null ){
            return null;
        }
        // The builder takes values in schema order: the geometry goes into the geometry attribute
        // wherever the schema lists it (PostGIS tables often list it last).

        // fill the non-geometry attributes with their default values
        int attrsCount = featureType.getAttributeCount();
        // Any attribute whose type is a GeometryTypeImpl receives the new geometry; all others get
        // their schema default.
        for(int i=0; i<attrsCount; i++){
            if( featureType.getAttributeDescriptors().get(i).getType() instanceof GeometryTypeImpl ){
                featureBuilder.add(geom);
                continue;
            }
            featureBuilder.add(featureType.getAttributeDescriptors().get(i).getDefaultValue());
        }
        // A null id lets the builder generate the feature id.
        SimpleFeature newsf = featureBuilder.buildFeature(null);
        newsf.setDefaultGeometry(geom);
        return newsf;
    }

    /**
     * Converts the single click to map coordinates. A Point or MultiPoint binding gets one point;
     * any other binding returns null.
     */
    private Geometry buildPointGeometry(Class geomType, int srid,  Point screenpt) {
        // transform from screen to map CRS coords
        Point2D mappt = mapController.getCoordTransformer().screenToMap_Point(screenpt.x, screenpt.y);
        GeometryFactory gf = new GeometryFactory( new PrecisionModel(), srid );
        if( com.vividsolutions.jts.geom.Point.class.isAssignableFrom( geomType ) ){
            Coordinate coord = new Coordinate(mappt.getX(), mappt.getY());
            return gf.createPoint(coord);
        }
        if( MultiPoint.class.isAssignableFrom( geomType ) ){
            Coordinate[] coords = new Coordinate[1];
            coords[0] = new Coordinate(mappt.getX(), mappt.getY());
            return gf.createMultiPoint(coords);
        }
        return null;
    }

    /**
     * Every click is converted to map coordinates. A MultiLineString binding gets a single-member
     * collection, and other bindings return null.
     */
    private Geometry buildLineGeometry(Class geomType, int srid, ArrayList<Point> screenpts ){
        Coordinate[] coordinates = new Coordinate[screenpts.size()];
        for(int i=0; i<screenpts.size(); i++){
            Point2D pt = mapController.getCoordTransformer().screenToMap_Point(screenpts.get(i));
            coordinates[i] = new Coordinate(pt.getX(), pt.getY());
        }
        GeometryFactory gf = new GeometryFactory( new PrecisionModel(), srid );
        if( LineString.class.isAssignableFrom( geomType ) ){
            return gf.createLineString(coordinates);
        }
        if( MultiLineString.class.isAssignableFrom( geomType ) ){
            LineString[] lineStrings = new LineString[1];
            lineStrings[0] = gf.createLineString(coordinates);
            return gf.createMultiLineString(lineStrings);
        }
        return null;
    }

    /**
     * JTS rejects a linear ring that is not closed, so the first point is appended when the last
     * click differs from it. For example, clicks A, B, C give A, B, C, A, while A, B, C, A is
     * already closed and stays at 4 coordinates.
     */
    private Geometry buildPolygonGeometry(Class geomType, int srid, ArrayList<Point> screenpts){
        int sz = screenpts.size();
        Point first = screenpts.get(0);
        Point last = screenpts.get(screenpts.size() - 1);
        // close the ring if the last point differs from the first one
        if (first.x != last.x || first.y != last.y) {
            sz++;
        }
        Coordinate[] coordinates = new Coordinate[sz];
        for(int i=0; i<screenpts.size(); i++){
            Point2D pt = mapController.getCoordTransformer().screenToMap_Point(screenpts.get(i));
            coordinates[i] = new Coordinate(pt.getX(), pt.getY());
        }
        if( screenpts.size() != sz ){
            Point2D pt = mapController.getCoordTransformer().screenToMap_Point(first);
            coordinates[sz - 1] = new Coordinate(pt.getX(), pt.getY());
        }
        GeometryFactory gf = new GeometryFactory( new PrecisionModel(), srid );
        LinearRing shell = gf.createLinearRing(coordinates);
        if( Polygon.class.isAssignableFrom( geomType ) ){
            return gf.createPolygon(shell, null);
        }
        if( MultiPolygon.class.isAssignableFrom( geomType ) ){
            Polygon[] polygons = new Polygon[1];
            polygons[0] = gf.createPolygon(shell, null);
            return gf.createMultiPolygon(polygons);
        }
        return null;
    }


    //===========================================================
    //=== Accessors
    //===========================================================

    public boolean isGeometryReady() {
        return geometryReady;
    }

    /**
     * Asking for ready is refused while a line layer has fewer than 2 points or a polygon layer
     * fewer than 3. For example, two clicks on a polygon layer leave the flag false.
     */
    public void setGeometryReady(boolean geometryReady) {
        this.geometryReady = geometryReady;
        if( geometryReady ){
            // a line needs more than 1 point, a polygon more than 2 points
            int layerType = getMapLayerType();
            if( layerType == GisUtils.LTYPE_LINES ){
                if( vecPoints == null || vecPoints.size() <= 1 ){
                    this.geometryReady = false;
                }
            } else if( layerType == GisUtils.LTYPE_POLYGONS ){
                if( vecPoints == null || vecPoints.size() <= 2 ){
                    this.geometryReady = false;
                }
            }
        }
    }

    public String getLastEditedLid() {
        return lastEditedLid;
    }

    //===========================================================
    //=== Methods
    //===========================================================

    /**
     * Add point to edit geometry.
     * @param x screen X
     * @param y screen Y
     */
    public void addPointToGeometry(int x, int y) {
        // Negative screen coordinates are ignored, and so is any click after the geometry is
        // ready.
        if( x < 0 || y < 0 ){
            return;
        }
        if( isGeometryReady() ){
            return;
        }
        vecPoints.add(new Point(x, y));
        int layerType = getMapLayerType();
        // A point feature needs only one click, so it is closed right away.
        if( layerType == GisUtils.LTYPE_POINTS ){
            setGeometryReady(true);
        }
    }

    /**
     * Render edited feature geometry in interactive mode.
     * @param w - image width
     * @param h - image height
     * @param curx - current cursor pos X (screen)
     * @param cury - current cursor pos Y (screen)
     */
    public BufferedImage renderFeatureGeometry(int w, int h, int curx, int cury) {
        // Nothing has been clicked yet, so there is nothing to draw.
        if (vecPoints == null || vecPoints.size() <= 0) {
            return null;
        }
        // A finished shape is drawn without the rubber band to the cursor.
        if( geometryReady ){
            curx = -1;
            cury = -1;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig = (Graphics2D) img.getGraphics();
        Point curpt;
        int layerType = getMapLayerType();
        switch( layerType ){
        case GisUtils.LTYPE_POINTS:
            if( vecPoints.size() > 0 ){
                renderPoint(ig, vecPoints.get(0));
            }
            break;
        case GisUtils.LTYPE_LINES:
            curpt = null;
            if (curx > -1 && cury > -1) {
                curpt = new Point(curx, cury);
            }
            if (vecPoints.size() > 0) {
                renderLine(ig, vecPoints, curpt);
            }
            break;
        case GisUtils.LTYPE_POLYGONS:
            curpt = null;
            if (curx > -1 && cury > -1) {
                curpt = new Point(curx, cury);
            }
            if (vecPoints.size() > 0) {
                renderPolygon(ig, vecPoints, curpt);
            }
            break;
        }
        ig.dispose();
        // The image is drawn first but thrown away when the active layer's type is not known.
        if( layerType == GisUtils.LTYPE_UNKNOWN ){
            return null;
        }
        return img;
    }

    /**
     * Create feature object (from current geometry) and add it to map layer feature source.
     */
    public ArrayList<String> createFeatureAndAddToLayer() {
        // Build, store, record the layer id and post the undo edit, in that order; an exception at
        // any step is printed and makes the method return null.
        try {
            String lid = mapController.getActiveLayerName();
            Layer mapLayer =  mapController.getMapData().getMapLayerByID(lid);
            SimpleFeature simpleFeature = buildSimpleFeature();
            ArrayList<SimpleFeature> vecf = new ArrayList<SimpleFeature>();
            vecf.add(simpleFeature);
            ArrayList<String> fids = LayerEditorUtils.addFeatures(mapLayer, vecf);
            // remember lid of changed layer
            lastEditedLid = lid;
            // add undoable operation into undo store
            AddFeatureEdit uedit = new AddFeatureEdit(mapController, lid, fids, vecf);
            // The edit keeps the layer id, the new feature ids and the features, so undo can
            // remove exactly what was added.
            mapController.getMapData().postUndoableEdit(uedit);
            return fids;
        } catch( Exception ex ){
            System.err.println("FeatureCreator.createFeatureAndAddToLayer - " + ex.toString() );
            return null;
        }
    }

    /**
     * Must be called before digitizing another feature, because a ready geometry blocks further
     * clicks.
     */
    public void reset(){
        vecPoints.clear();
        geometryReady = false;
        lastEditedLid = null;
    }

}
