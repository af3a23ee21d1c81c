/*
 * Selects features of one map layer, by a map-coordinate box or by a list of feature ids, and
 * holds them for interactive editing, either as whole geometries to move or delete or as single
 * vertices to drag or insert. Each init runs a layer query and fills matching lists of feature ids
 * and geometries. In vertex mode it also builds FeatureVertex entries, each with its owning
 * feature ids and the adjacent coordinates that the drag preview draws lines to, including those
 * of other features through the same point. The render methods draw from this state, the hit tests
 * turn pixel tolerances into map units through the controller's transformer, and the write, move
 * and delete methods change the layer and post an undo edit; vertex writes then rebuild the
 * capture from storage.
 */
package com.talvalor.gislib3.maped;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.maped.undo.DeleteFeatureEdit;
import com.talvalor.gislib3.maped.undo.MoveFeatureEdit;
import com.talvalor.gislib3.maped.undo.MoveVertexEdit;
import com.talvalor.gislib3.utils.GeomUtils;
import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.map.Layer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.spatial.BinarySpatialOperator;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Holds one capture at a time: each successful init replaces the previous lists instead of adding
 * to them.
 */
public class FeaturesCapture 

{
    /**
     * Supplies map data, layers, undo posting and the screen/map transformer; clear sets it to
     * null.
     */
    private MapController  mapController = null;

    /**
     * Picks the init mode: true collects vertices with their neighbours as well as fids and
     * geometries, false collects only fids and geometries.
     */
    private boolean  captureVertex = true;
    private String  layerId = null;
    /**
     * Filled together with vecCapturedGeometry by addFidAndGeometryToCapture, so entry i of one
     * belongs with entry i of the other.
     */
    private ArrayList<String>  vecCapturedFid = null;
    private ArrayList<Geometry>  vecCapturedGeometry = null;
    /**
     * Null in geometry mode, so the vertex render, lookup and write methods do nothing there.
     */
    private ArrayList<FeatureVertex>  vecCapturedVertex = null;
    /**
     * Pixel size used for the drawn markers (diameter twice this) and, through computeDelta, as
     * the hit tolerance in findVertexByCoordinate.
     */
    private int  radius = 5;
    /**
     * Screen position of the XOR marker last drawn by renderNewVertex, kept so the next call can
     * erase it; both init methods reset it.
     */
    private java.awt.Point  newVertexPos = null;
    
    private GeometryEditor  geometryEditor = new GeometryEditor();

    /**
     * Creates a new instance of FeaturesCapture
     */
    public FeaturesCapture(MapController mapController) 
    {
        this.mapController = mapController;
    }
    
    /**
     * Passing false gives geometry-only capture; the other constructor leaves the mode true.
     */
    public FeaturesCapture(MapController mapController, boolean captureVertex) 
    {
        this.mapController = mapController;
        this.captureVertex = captureVertex;
    }
    
    /**
     * Returns the features of layer lid whose geometry intersects the map-coordinate envelope; a
     * missing layer and query failures both reach the caller as exceptions.
     */
    private FeatureCollection getIntersection(Envelope envelope, String lid)  throws Exception
    {
        FeatureCollection  features = null;
        try
        {
            //construct a geometry from the envelope vector
            CoordinateReferenceSystem  crs = mapController.getMapData().getCoordinateReferenceSystem();
            int  srid = GisUtils.getCrsEpsgCode(crs);
            ArrayList<Envelope>  vec = new ArrayList<Envelope>();
            vec.add(envelope);
            // The box becomes a one-rectangle multipolygon tagged with the map's EPSG code so it
            // can serve as the literal of the spatial filter.
            Geometry  envelopeGeom = GeomUtils.convertRectsToMultiPolygon(vec, srid);
            Layer  mapLayer = mapController.getMapData().getMapLayerByID(lid);
            if (mapLayer != null)
            {
                FilterFactory2  ff = CommonFactoryFinder.getFilterFactory2( null );
                String  name = mapLayer.getFeatureSource().getSchema().getGeometryDescriptor().getLocalName();
                // A blank geometry attribute name falls back to "the_geom" so the filter still
                // names a property.
                if (name==null || name.trim().length()<=0)  name = "the_geom";
                BinarySpatialOperator  f = ff.intersects( ff.property(name), ff.literal( envelopeGeom ) );
                features = mapLayer.getFeatureSource().getFeatures(f);
            }
            else
                throw new Exception("FeaturesCapture.getIntersection - Map layer with the given ID is not found!");
        }
        catch (Exception  ex)
        {
            throw ex ;
        }
        
        return features;
    }
    
    /**
     * Measures how far delta pixels reach in map units from the screen origin and builds a box of
     * that half-width around coord. Example: at 0.5 map units per pixel, coord (100,200) with
     * delta 1 gives x 99.5..100.5 and y 199.5..200.5.
     */
    private Envelope createEnvelopeAroundPoint(Coordinate  coord, int delta)
    {
         //transform radius pixels into map coordinates
        Point2D pt0 = mapController.getCoordTransformer().screenToMap_Point(new Point(0, 0));
        Point2D pt1 = mapController.getCoordTransformer().screenToMap_Point(new Point(delta, delta));
        double  deltax = pt1.getX() - pt0.getX();
        // deltay can be negative when screen y runs opposite to map y; the JTS Envelope
        // constructor orders its corners itself, so the box is still valid.
        double  deltay = pt1.getY() - pt0.getY();

        //create envelope
        Coordinate
            ll = new Coordinate(coord.x - deltax, coord.y - deltay),
            ur = new Coordinate(coord.x + deltax, coord.y + deltay);
        return new Envelope(ll, ur);
    }
    
    /**
     * Turns delta pixels into one map distance by taking the smaller absolute extent of x and y.
     * Example: 5 pixels reaching 10 units in x and 12.5 in y give 10.
     */
    private double computeDelta(int delta)
    {
        Point2D pt0 = mapController.getCoordTransformer().screenToMap_Point(0.0, 0.0);
        Point2D pt1 = mapController.getCoordTransformer().screenToMap_Point(delta, delta);
        double
            dx = Math.abs(pt1.getX() - pt0.getX()),
            dy = Math.abs(pt1.getY() - pt0.getY());
        double  r = dx;
        if (dy <= dx)  r = dy;
        return r;
    }
    
    /**
     * Skips null or empty fids and geometries, and a fid already held (compared ignoring case), so
     * each feature appears once.
     */
    private void addFidAndGeometryToCapture(String fid, Geometry geom)
    {
        if (fid == null || fid.length() <= 0)  return;
        if (geom == null || geom.isEmpty())  return;
        
        if (vecCapturedFid == null)
        {
            vecCapturedFid = new ArrayList<String>();
            vecCapturedFid.add(fid);
            vecCapturedGeometry = new ArrayList<Geometry>();
            vecCapturedGeometry.add(geom);
            return;
        }
        for (String  cfid : vecCapturedFid)
        {
            if (cfid.equalsIgnoreCase(fid))  return;
        }
        vecCapturedFid.add(fid);
        vecCapturedGeometry.add(geom);
    }
    
    /**
     * Returns a captured vertex whose initial position matches (x,y) when isInitialPosEqualTo
     * finds one, otherwise appends a new one; repeated positions, such as a point shared by
     * features or a ring's closing point, can therefore gather owners and neighbours on one entry.
     */
    private FeatureVertex addVertexToCapture(double x, double y)
    {
        if (vecCapturedVertex == null)
        {
            vecCapturedVertex = new ArrayList<FeatureVertex>();
        }
        if (vecCapturedVertex.size() > 0)
        {
            for (FeatureVertex  cvi : vecCapturedVertex)
            {
                if (cvi.isInitialPosEqualTo(x, y))  return cvi;
            }
        }
        FeatureVertex  vi = new FeatureVertex(x, y);
        vecCapturedVertex.add(vi);
        return vi;
    }
    
    /**
     * Finds the first coordinate exactly equal to fvCoord, with no tolerance, and returns the
     * coordinates on either side, or null when the line does not pass through it. Open line A-B-C:
     * A gives [B], B gives [A,C], C gives [B].
     */
    private ArrayList<Coordinate> getNeighboursFromLineString(LineString lst, Coordinate fvCoord)
    {
        Coordinate  coords[] = lst.getCoordinates();
        for (int  i=0; i < coords.length; i++)
        {
            if (coords[i].x == fvCoord.x && coords[i].y == fvCoord.y)
            {
                ArrayList<Coordinate>  vecNeighbours = new ArrayList<Coordinate>();
                // A closed line wraps around so a match at its start still gets two neighbours.
                // Ring A-B-C-D-A matched at index 0 gives [D,B].
                if ( lst.isClosed() )
                {
                    if (i == 0)
                    {
                        // The last coordinate repeats the first, so the previous vertex is the
                        // one before it.
                        vecNeighbours.add(coords[coords.length - 2]);
                        vecNeighbours.add(coords[i + 1]);
                    }
                    else if (i == coords.length - 1)
                    {
                        vecNeighbours.add(coords[i - 1]);
                        vecNeighbours.add(coords[0]);
                    }
                    else
                    {
                        vecNeighbours.add(coords[i - 1]);
                        vecNeighbours.add(coords[i + 1]);
                    }
                }
                else
                {
                    if (i > 0)
                    {
                        vecNeighbours.add(coords[i - 1]);
                    }
                    if (i < coords.length - 1)
                    {
                        vecNeighbours.add(coords[i + 1]);
                    }
                }
                return vecNeighbours;
            }
        }
        return null;
    }
    
    /**
     * Collects neighbours from the exterior ring and from every interior ring; null means no ring
     * passes through the point.
     */
    private ArrayList<Coordinate> getNeighboursFromPolygon(Polygon pl, Coordinate fvCoord)
    {
        ArrayList<Coordinate>  vecNeighbours = new ArrayList<Coordinate>();

        LineString  lst = pl.getExteriorRing();
        ArrayList<Coordinate>  tmpCoords = getNeighboursFromLineString(lst, fvCoord);
        if (tmpCoords != null)  vecNeighbours.addAll(tmpCoords);

        int  sz = pl.getNumInteriorRing();
        for (int  i=0; i < sz; i++)
        {
            lst = pl.getInteriorRingN(i);
            tmpCoords = getNeighboursFromLineString(lst, fvCoord);
            if (tmpCoords != null)  vecNeighbours.addAll(tmpCoords);
        }
        if (vecNeighbours.size() <= 0)  return null;
        return vecNeighbours;
    }
    
    /**
     * Finds other features of the captured layer that pass through the vertex's original position,
     * adds their adjacent coordinates as linked neighbours and their fids as owners, so a later
     * vertex move previews and edits them together. Errors are printed, and the vertex keeps
     * whatever was added before the failure.
     */
    private void addLinkedNeighboursToVertex(FeatureVertex  fv, String  curFeatureId)
    {
        FeatureIterator  fitr = null;
        try
        {
            Coordinate  coord = new Coordinate(fv.getX0(), fv.getY0());
            // A one-pixel box keeps the query small; the exact coordinate match in the neighbour
            // lookup decides which features really share the point.
            Envelope  env = createEnvelopeAroundPoint(coord, 1);
            FeatureCollection features = getIntersection(env, layerId);
            // The branch comes from the schema's geometry binding, not from each feature's
            // geometry; point layers match no branch and add nothing.
            Class  geomType = features.getSchema().getGeometryDescriptor().getType().getBinding();
            fitr = features.features();
            while ( fitr.hasNext() )
            {
                SimpleFeature  sf = (SimpleFeature) fitr.next();
                String  fid = sf.getID();
                // The feature being captured already supplied its own neighbours, so it is skipped
                // (fid compared ignoring case).
                if (fid.equalsIgnoreCase(curFeatureId)) continue;
                if ( LineString.class.isAssignableFrom(geomType) )
                {
                    LineString  lst = (LineString) sf.getDefaultGeometry();
                    ArrayList<Coordinate>  vecNeighbours = getNeighboursFromLineString(lst, coord);
                    if (vecNeighbours != null)
                    {
                        for (Coordinate  ncoord : vecNeighbours)  fv.addLinkedNeighbour(ncoord);
                        fv.addFidOfOwner(fid);
                    }
                }
                else if ( MultiLineString.class.isAssignableFrom(geomType) )
                {
                    MultiLineString  mlst = (MultiLineString) sf.getDefaultGeometry();
                    // A multi-part feature is recorded as owner once, even when several of its
                    // parts pass through the point.
                    boolean  addOwner = false;
                    int  sz = mlst.getNumGeometries();
                    for (int  i=0; i < sz; i++)
                    {
                        LineString lst = (LineString) mlst.getGeometryN(i);
                        ArrayList<Coordinate>  vecNeighbours = getNeighboursFromLineString(lst, coord);
                        if (vecNeighbours != null)
                        {
                            for (Coordinate  ncoord : vecNeighbours)  fv.addLinkedNeighbour(ncoord);
                            addOwner = true;
                        }
                    }
                    if (addOwner)  fv.addFidOfOwner(fid);
                }
                else if ( Polygon.class.isAssignableFrom(geomType) )
                {
                    Polygon  pl = (Polygon) sf.getDefaultGeometry();
                    ArrayList<Coordinate>  vecNeighbours = getNeighboursFromPolygon(pl, coord);
                    if (vecNeighbours != null)
                    {
                        for (Coordinate  ncoord : vecNeighbours)  fv.addLinkedNeighbour(ncoord);
                        fv.addFidOfOwner(fid);
                    }
                }
                else if ( MultiPolygon.class.isAssignableFrom(geomType) )
                {
                    MultiPolygon  mpl = (MultiPolygon) sf.getDefaultGeometry();
                    boolean addOwner = false;
                    int  sz = mpl.getNumGeometries();
                    for (int  i=0; i < sz; i++)
                    {
                        Polygon  pl = (Polygon) mpl.getGeometryN(i);
                        ArrayList<Coordinate>  vecNeighbours = getNeighboursFromPolygon(pl, coord);
                        if (vecNeighbours != null)
                        {
                            for (Coordinate  ncoord : vecNeighbours)  fv.addLinkedNeighbour(ncoord);
                            addOwner = true;
                        }
                    }
                    if (addOwner)  fv.addFidOfOwner(fid);
                }
            }
        }
        catch (Exception  ex)
        {
            System.err.println( "FeatureCapture.getVertexNeighbours - " + ex.toString() ) ;
            return ;
        }
        finally
        {
            if (fitr != null)  fitr.close();
        }
    }
    
    /**
     * Registers each coordinate of the line as a vertex owned by fid and links it to the previous
     * and next coordinate. With nearestFeatures set, each coordinate also runs its own layer query
     * for other features through it, so cost grows with coordinate count.
     */
    private void getVertexesFromLineString(LineString  lst, String  fid, Class  geomType, boolean  nearestFeatures)
    {
        Coordinate  coords[] = lst.getCoordinates();
        for (int  i=0; i < coords.length; i++)
        {
            Coordinate  coord = coords[i];
            FeatureVertex  vi = addVertexToCapture(coord.x, coord.y);
            vi.addFidOfOwner(fid);
            vi.setGeomType(geomType);
            // End coordinates get a single neighbour from this line; on a closed ring the repeated
            // endpoint gets both only if it resolves to the same captured vertex.
            if (i > 0)                   vi.addLinkedNeighbour(coords[i - 1]);
            if (i < coords.length - 1)   vi.addLinkedNeighbour(coords[i + 1]);
            if (nearestFeatures)  addLinkedNeighboursToVertex(vi, fid);
        }
    }
    
    /**
     * Only the exterior ring looks for other features sharing its vertices; interior ring vertices
     * are linked within this polygon only.
     */
    private void getVertexesFromPolygon(Polygon  pl, String  id, Class  geomType)
    {
        LineString  exring = pl.getExteriorRing();
        getVertexesFromLineString(exring, id, geomType, true);
        int  sz = pl.getNumInteriorRing();
        for (int  i=0; i < sz; i++)
        {
            LineString  inring = pl.getInteriorRingN(i);
            getVertexesFromLineString(inring, id, geomType, false);
        }
    }
    
    /**
     * Refills fids and geometries and sets the vertex list to null, so vertex rendering and lookup
     * do nothing afterwards; on failure both lists become null.
     */
    private void initGeometryCapture(FeatureCollection features) 
    {
        FeatureIterator  fitr = null;
        vecCapturedFid      = new ArrayList<String>();
        vecCapturedVertex   = null;
        vecCapturedGeometry = new ArrayList<Geometry>();
        try  
        {
            fitr  = features.features();
            while ( fitr.hasNext() )
            {
                SimpleFeature  sf = (SimpleFeature) fitr.next();
                addFidAndGeometryToCapture( sf.getID(), (Geometry) sf.getDefaultGeometry() );
            }
        }
        catch (Exception ex)  
        {
            System.err.println("FeatureCapture.initGeometryCapture - " + ex.toString());
            vecCapturedFid      = null;
            vecCapturedGeometry = null;
            return;
        }
        finally  
        { 
            if (fitr != null)  fitr.close(); 
        }
    }
    
    /**
     * Starts from fresh empty lists and, for each feature, registers its vertices with owners and
     * neighbours before recording its fid and geometry. On failure the vertex and fid lists are
     * set to null.
     */
    private void initVertexCapture(FeatureCollection features) 
    {
        FeatureIterator  fitr = null;
        vecCapturedFid      = new ArrayList<String>();
        vecCapturedVertex   = new ArrayList<FeatureVertex>();
        vecCapturedGeometry = new ArrayList<Geometry>();
        try  
        {
            fitr  = features.features();
            // A layer bound to a generic type such as Geometry matches none of the branches below
            // and captures nothing, not even fids.
            Class  geomType = features.getSchema().getGeometryDescriptor().getType().getBinding();
            while ( fitr.hasNext() )
            {
                SimpleFeature  sf = (SimpleFeature) fitr.next();
                if ( com.vividsolutions.jts.geom.Point.class.isAssignableFrom(geomType) )
                {
                    com.vividsolutions.jts.geom.Point  pt = (com.vividsolutions.jts.geom.Point) sf.getDefaultGeometry();
                    FeatureVertex  vi = addVertexToCapture(pt.getX(), pt.getY());
                    vi.addFidOfOwner(sf.getID());
                    vi.setGeomType(geomType);
                    addFidAndGeometryToCapture( sf.getID(), (Geometry) sf.getDefaultGeometry() );
                }
                else if ( MultiPoint.class.isAssignableFrom(geomType))
                {
                    MultiPoint  mpt = (MultiPoint) sf.getDefaultGeometry();
                    // Point and multipoint vertices get owners but no linked neighbours, so their
                    // drag preview has no connecting lines.
                    for (Coordinate coord : mpt.getCoordinates())
                    {
                        FeatureVertex  vi = addVertexToCapture(coord.x, coord.y);
                        vi.addFidOfOwner(sf.getID());
                        vi.setGeomType(geomType);
                    }
                    addFidAndGeometryToCapture( sf.getID(), (Geometry) sf.getDefaultGeometry() );
                }
                else if ( LineString.class.isAssignableFrom(geomType))
                {
                    LineString  lst = (LineString)sf.getDefaultGeometry();
                    getVertexesFromLineString(lst, sf.getID(), geomType, true);
                    addFidAndGeometryToCapture( sf.getID(), (Geometry) sf.getDefaultGeometry() );
                }
                else if ( MultiLineString.class.isAssignableFrom(geomType))
                {
                    MultiLineString  mlst = (MultiLineString)sf.getDefaultGeometry();
                    int  sz = mlst.getNumGeometries();
                    for (int  i=0; i < sz; i++)
                    {
                        LineString  lst = (LineString)mlst.getGeometryN(i);
                        getVertexesFromLineString(lst, sf.getID(), geomType, true);
                    }
                    addFidAndGeometryToCapture( sf.getID(), (Geometry) sf.getDefaultGeometry() );
                }
                else if ( Polygon.class.isAssignableFrom(geomType))
                {
                    Polygon  pl = (Polygon)sf.getDefaultGeometry();
                    getVertexesFromPolygon(pl, sf.getID(), geomType);
                    addFidAndGeometryToCapture( sf.getID(), (Geometry) sf.getDefaultGeometry() );
                }
                else  if ( MultiPolygon.class.isAssignableFrom(geomType))
                {
                    MultiPolygon  mpl = (MultiPolygon)sf.getDefaultGeometry();
                    int  sz = mpl.getNumGeometries();
                    for (int  i=0; i < sz; i++)
                    {
                        Polygon  pl = (Polygon)mpl.getGeometryN(i);
                        getVertexesFromPolygon(pl, sf.getID(), geomType);
                    }
                    addFidAndGeometryToCapture( sf.getID(), (Geometry) sf.getDefaultGeometry() );
                }
            }
        }
        catch (Exception  ex)  
        {
            System.err.println("FeatureCapture.initCapture - " + ex.toString());
            vecCapturedVertex = null;
            vecCapturedFid    = null;
            return;
        }
        finally  
        { 
            if (fitr != null)  fitr.close(); 
        }
    }
    
    /**
     * Reloads every feature listed as owner of the moved vertex and asks the geometry editor for
     * each one's new geometry, keyed by fid. Returns null when no owner is found; exceptions reach
     * the caller.
     */
    private HashMap<String, Geometry>  getUpdatedFeatureGeometry(Layer  mapLayer, FeatureVertex fv) throws Exception
    {
        // The owner list includes features added by addLinkedNeighboursToVertex, so every feature
        // through the original point is edited together.
        Filter  filter = GisUtils.createIdsFilter( fv.getFidOfOwner() );
        FeatureCollection features = mapLayer.getFeatureSource().getFeatures(filter);
        Class  geomType = features.getSchema().getGeometryDescriptor().getType().getBinding();
        HashMap<String, Geometry>  map = new HashMap<String, Geometry>();
        FeatureIterator  fitr  = features.features();
        while ( fitr.hasNext() )
        {
           SimpleFeature  sf = (SimpleFeature) fitr.next();
            String  fid = sf.getIdentifier().getID();
            if ( com.vividsolutions.jts.geom.Point.class.isAssignableFrom(geomType) )
            {
                com.vividsolutions.jts.geom.Point  pt = (com.vividsolutions.jts.geom.Point) sf.getDefaultGeometry();
                map.put( fid, geometryEditor.editPointVertex(pt, fv) );
            }
            else if ( MultiPoint.class.isAssignableFrom(geomType) )
            {
                MultiPoint  mpt = (MultiPoint) sf.getDefaultGeometry();
                map.put( fid, geometryEditor.editMultiPointVertex(mpt, fv) );
            }
            else if ( LineString.class.isAssignableFrom(geomType) )
            {
                LineString  lst = (LineString)sf.getDefaultGeometry();
                map.put( fid, geometryEditor.editLineStringVertex(lst, fv) );
            }
            else if ( MultiLineString.class.isAssignableFrom(geomType) )
            {
                MultiLineString  mlst = (MultiLineString)sf.getDefaultGeometry();
                map.put( fid, geometryEditor.editMultiLineStringVertex(mlst, fv) );
            }
            else if ( Polygon.class.isAssignableFrom(geomType) )
            {
                Polygon  pl = (Polygon)sf.getDefaultGeometry();
                map.put( fid, geometryEditor.editPolygonVertex(pl, fv) );
            }
            else if ( MultiPolygon.class.isAssignableFrom(geomType) )
            {
                MultiPolygon  mpl = (MultiPolygon)sf.getDefaultGeometry();
                map.put( fid, geometryEditor.editMultiPolygonVertex(mpl, fv) );
            }
        }
        fitr.close();
        if (map.size() <= 0)  return null;
        return map;
    }
    
    /**
     * Inserts a vertex at map point ptx into nearby features of the captured layer and returns
     * each changed feature's new geometry by fid. Returns null for point layers, when nothing
     * changed, or on an error, which is printed.
     */
    private HashMap<String, Geometry>  getUpdatedFeatureGeometry(Point2D  ptx) throws Exception
    {
        FeatureIterator  fitr = null;
        try  
        {
             double  r = computeDelta(1); //from pixels to the map coordinates

            //create the query rectangle
            Envelope  env = createEnvelopeAroundPoint( new Coordinate(ptx.getX(), ptx.getY()), 1);
            // Only features within one pixel of ptx are queried, and r passes the same one-pixel
            // distance to the editor.
            FeatureCollection features = getIntersection(env, layerId);
            Class  geomType = features.getSchema().getGeometryDescriptor().getType().getBinding();
            HashMap<String, Geometry>  map = new HashMap<String, Geometry>();
            fitr = features.features();

            while ( fitr.hasNext() )
            {
                 SimpleFeature  sf = (SimpleFeature) fitr.next();
                String  fid = sf.getIdentifier().getID();
                // Points have no segments, so a point or multipoint layer returns null at its
                // first feature.
                if ( com.vividsolutions.jts.geom.Point.class.isAssignableFrom(geomType) ) 
                    return null;
                else if ( MultiPoint.class.isAssignableFrom(geomType) ) 
                    return null;
                else if ( LineString.class.isAssignableFrom(geomType) ) 
                {
                    LineString  lst = (LineString)sf.getDefaultGeometry();
                    Geometry geom = geometryEditor.addVertexToLineString(lst, ptx, r);
                    // For lines a null result is left out of the map; the other types store the
                    // editor's result as it comes back.
                    if (geom != null)  map.put(fid, geom);
                }
                else if ( MultiLineString.class.isAssignableFrom(geomType) ) 
                {
                    MultiLineString  mlst = (MultiLineString)sf.getDefaultGeometry();
                    map.put(fid, geometryEditor.addVertexToMultiLineString(mlst, ptx, r));
                }
                else if ( Polygon.class.isAssignableFrom(geomType) ) 
                {
                    Polygon  pl = (Polygon) sf.getDefaultGeometry();
                    map.put(fid, geometryEditor.addVertexToPolygon(pl, ptx, r));
                }
                else if ( MultiPolygon.class.isAssignableFrom(geomType) ) 
                {
                    MultiPolygon  mpl = (MultiPolygon)sf.getDefaultGeometry();
                    map.put(fid, geometryEditor.addVertexToMultiPolygon(mpl, ptx, r));
                }
            }
            if (map.size() <= 0)  return null;
            return map;
        }
        catch (Exception  ex)  
        {
            System.err.println("FeaturesCapture.getUpdatedFeatureGeometry - " + ex.toString());
            return null;
        }
        finally  
        { 
            if (fitr != null)  fitr.close();
        }
    }
    
    public String  getLayerId()
    {
        return layerId;
    }
    
    public boolean  isCaptureVertex()
    {
        return captureVertex;
    }
    
    public ArrayList<String>  getVecCapturedFid()
    {
        return vecCapturedFid;
    }
    
    /**
     * Captures features of layer lid that intersect a map-coordinate envelope, in the mode set by
     * captureVertex. If the query throws, the error is printed and the old lists remain, although
     * layerId and newVertexPos have already changed.
     */
    public void  init(Envelope envelope, String lid)
    {
        try
        {
            layerId = lid;
            newVertexPos = null;
            FeatureCollection features = getIntersection(envelope, lid);
            if (captureVertex) 
            {
                initVertexCapture(features);
            }
            else  
            {
                initGeometryCapture(features);
            }
        }
        catch (Exception  ex)
        {
            System.err.println("FeaturesCapture.init - " + ex.toString());
        }
    }
    
    /**
     * Captures exactly the features with the given ids on layer lid; the write methods call it to
     * rebuild the capture from storage. Errors, including a missing layer, are printed and
     * swallowed.
     */
    public void  init(ArrayList<String>  fids, String lid)
    {
        try
        {
            layerId = lid;
            newVertexPos = null;
            // The filter is built from fids before the init helpers replace vecCapturedFid, so the
            // field itself can be passed in as fids.
            Filter  filter = GisUtils.createIdsFilter(fids);
            Layer  mapLayer = mapController.getMapData().getMapLayerByID(lid);
            FeatureCollection features = mapLayer.getFeatureSource().getFeatures(filter);
            if (captureVertex) 
            {
                initVertexCapture(features);
            }
            else  
            {
                initGeometryCapture(features);
            }
        }
        catch (Exception  ex)
        {
            System.err.println("FeaturesCapture.init - " + ex.toString());
        }
    }
    
    public FeatureVertex  getFeatureVertex(int  index)
    {
        if (vecCapturedVertex == null)  return null;
        if (index < 0 || index >= vecCapturedVertex.size())  return null;
        return vecCapturedVertex.get(index);
    }
    
    /**
     * Returns the index of the first vertex, in capture order, within radius pixels of map point
     * ptx, or -1. Example: radius 5 at 0.2 map units per pixel gives a tolerance of 1.0.
     */
    public int  findVertexByCoordinate(Point2D  ptx)
    {
        if (ptx == null)  return -1;
        if (vecCapturedVertex == null || vecCapturedVertex.size() <= 0)  return -1;
        
        double  r = computeDelta(radius); //from pixels to the map coordinates
        for (int  i=0; i < vecCapturedVertex.size(); i++)
        {
            FeatureVertex  fv = vecCapturedVertex.get(i);
            if ( fv.isCoordNearlyVertex(ptx.getX(), ptx.getY(), r) )  return i;
        }
        return -1;
   }
    
    /**
     * Draws each vertex at its original position as a red ring with a yellow fill; indent shifts
     * every marker by the same pixels on both axes.
     */
    public void  renderVertexCapture(Graphics g, int indent)
    {
        if (vecCapturedVertex == null)  return;
        for (int  i=0; i < vecCapturedVertex.size(); i++)
        {
            FeatureVertex  vi = vecCapturedVertex.get(i);
            Point  pt = mapController.getCoordTransformer().mapToScreen_Point(
                        new Point2D.Double(vi.getX0(), vi.getY0()) );

            // Example: a vertex at screen (50,40) with indent 0 and radius 5 gets a 10-pixel box
            // from (45,35); the fill is inset by one pixel.
            int
                startx = pt.x + indent - radius,
                starty = pt.y + indent - radius;
            g.setColor(Color.RED);
            g.drawOval(startx, starty, radius * 2, radius * 2);
            g.setColor(Color.YELLOW);
            g.fillOval(startx + 1, starty + 1, radius * 2 - 2, radius * 2 - 2);
        }
    }
    
    /**
     * Draws the drag preview of one vertex: its marker, lines to its linked neighbours and their
     * markers. Callers pass map point ptx for each mouse position, or null to only redraw the last
     * stored one.
     */
    public void renderVertexMove(Graphics g, int indent, int vertexIndex, Point2D ptx)
    {
        if (vecCapturedVertex == null)  return ;
        if (vertexIndex < 0 || vertexIndex >= vecCapturedVertex.size())  return;
        
        FeatureVertex  fv = vecCapturedVertex.get(vertexIndex);
        // Before the first drag step x1,y1 are NaN; seeding them with the start position makes the
        // first block below draw at the vertex's origin.
        if ( Double.isNaN(fv.getX1()) || Double.isNaN(fv.getY1()) ) 
        {
            fv.setXY1(fv.getX0(), fv.getY0());
        }

        // In XOR mode drawing a figure twice restores the pixels, so the first block repaints the
        // figure at the stored x1,y1 to wipe the previous frame.
        Graphics2D  g2d = (Graphics2D) g;
        g2d.setXORMode(Color.ORANGE);
        g2d.setStroke(new BasicStroke(4));

        Point  startpt = mapController.getCoordTransformer().mapToScreen_Point(fv.getX1(), fv.getY1());
        g2d.drawOval(startpt.x + indent - radius, startpt.y + indent - radius, radius * 2, radius * 2);

        ArrayList<Coordinate>  vecLinkedNeighbours = fv.getLinkedNeighbour();
        if (vecLinkedNeighbours != null)
        {
            for (Coordinate  coord : vecLinkedNeighbours)
            {
                Point  pt = mapController.getCoordTransformer().mapToScreen_Point(
                            new Point2D.Double(coord.x, coord.y) );
                g2d.drawLine(startpt.x + indent, startpt.y + indent, pt.x + indent, pt.y + indent);
                g2d.drawOval(pt.x + indent - radius, pt.y + indent - radius, radius * 2, radius * 2);
            }
        }

        // Stores ptx as the new x1,y1, which writeUpdatedFeaturesToStorage(int) reads as the
        // target, and draws the figure there.
        if (ptx != null)
        {
            fv.setXY1(ptx.getX(), ptx.getY());
            startpt = mapController.getCoordTransformer().mapToScreen_Point(fv.getX1(), fv.getY1());
            g2d.drawOval(startpt.x + indent - radius, startpt.y + indent - radius, radius * 2, radius * 2);

            vecLinkedNeighbours = fv.getLinkedNeighbour();
            if (vecLinkedNeighbours != null)
            {
                for (Coordinate  coord : vecLinkedNeighbours)
                {
                    Point  pt = mapController.getCoordTransformer().mapToScreen_Point(
                                new Point2D.Double(coord.x, coord.y) );
                    g2d.drawLine(startpt.x + indent, startpt.y + indent, pt.x + indent, pt.y + indent);
                    g2d.drawOval(pt.x + indent - radius, pt.y + indent - radius, radius * 2, radius * 2);
                }
            }
        }
    }
    
    /**
     * Drops all capture state and the map controller; a later init fails with its error printed,
     * since it reads the map through mapController.
     */
    public void clear()
    {
        mapController = null;
        layerId = null;
        newVertexPos = null;
        // The fid list is dropped, not emptied: a pending cut in the clipboard and the move and
        // delete undo edits may still hold it.
        if (vecCapturedFid != null)
        {
            vecCapturedFid = null;
        }
        if (vecCapturedGeometry != null)
        {
            vecCapturedGeometry.clear();
            vecCapturedGeometry = null;
        }
        if (vecCapturedVertex != null)
        {
            vecCapturedVertex.clear();
            vecCapturedVertex = null;
        }
    }
    
    /**
     * Commits the drag of one vertex, returning false if it was never dragged or ended where it
     * started. Otherwise the owner features are rewritten, the undo edit is posted and the capture
     * is rebuilt from storage, which also drops the dragged position.
     */
    public boolean  writeUpdatedFeaturesToStorage(int vertexIndex) 
    {
        if (vecCapturedVertex == null)  return false;
        if (vertexIndex < 0 || vertexIndex >= vecCapturedVertex.size())  return false;
        
        FeatureVertex  fv = vecCapturedVertex.get(vertexIndex);
        try  
        {
            if ( Double.isNaN( fv.getX1() ) || Double.isNaN( fv.getY1() ) ) return false;
            // Exact comparison: a drag back to the identical point writes nothing.
            if ( fv.getX1() == fv.getX0() && fv.getY1() == fv.getY0() )  return false;

            Layer  mapLayer = mapController.getMapData().getMapLayerByID(layerId);
            HashMap<String, Geometry>  fgeoms = getUpdatedFeatureGeometry(mapLayer, fv);
            if (fgeoms == null || fgeoms.size() <= 0)  return false;

            // The undo edit uses the same fid-to-geometry map that is written next, and is posted
            // only if the write does not throw.
            MoveVertexEdit  uedit = new MoveVertexEdit(mapController.getMapData(), layerId, fgeoms);
            LayerEditorUtils.editFeatureGeometry(mapLayer, fgeoms);
            mapController.getMapData().postUndoableEdit(uedit);

            // Re-reads the same features by id so vertices, neighbours and geometries match what
            // was just stored.
            init(vecCapturedFid, layerId);
            return true;
        }
        catch (Exception  ex)  
        {
            System.err.println("FeaturesCapture.writeUpdatedFeaturesToStorage - " + ex.toString());
            return false;
        }
    }
    
    /**
     * Deletes every captured feature from the layer and posts an undo edit; the capture lists stay
     * as they were and still name the deleted features.
     */
    public boolean  deleteCapturedFeaturesFromStorage()
    {
        if (vecCapturedFid == null || vecCapturedFid.size() <= 0)  return false;
        try
        {
            // The edit is created before the delete and posted after it, so a throw from the
            // delete leaves it unposted.
            DeleteFeatureEdit  uedit = new DeleteFeatureEdit(mapController, layerId, vecCapturedFid);
            Layer  mapLayer = mapController.getMapData().getMapLayerByID(layerId);
            LayerEditorUtils.deleteFeatures(mapLayer, vecCapturedFid);
            mapController.getMapData().postUndoableEdit(uedit);
            return true;
        }
        catch (Exception  ex)
        {
            System.err.println("FeaturesCapture.deleteCapturedFeaturesFromStorage - " + ex.toString());
            return false;
        }
    }
    
    /**
     * Converts each captured geometry through the current transformer, so the shapes follow the
     * pan and zoom at call time; null when nothing converts.
     */
    public ArrayList<Shape>  getCapturedGeometriesAsShape()
    {
        if (vecCapturedGeometry != null && vecCapturedGeometry.size() > 0)
        {
            ArrayList<Shape>  vec = new ArrayList<Shape>();
            ArrayList<Shape>  shapes = null;
            for (Geometry  geom : vecCapturedGeometry)
            {
                shapes = GeomUtils.mapGeometryToScreenShape(geom, mapController.getCoordTransformer());
                if (shapes != null)  vec.addAll(shapes);
            }
            if (vec.size() <= 0)  return null;
            return vec;
        }
        else 
            return null;
    }
    
    /**
     * Shifts every captured feature by dx,dy in the layer and posts a matching undo edit. The
     * captured geometries are not shifted, so getCapturedGeometriesAsShape keeps the old positions
     * until the next init.
     */
    public boolean  moveFeaturesInStorage(double dx, double dy)
    {
        if (vecCapturedFid == null || vecCapturedGeometry == null)  return false;
        try
        {
            MoveFeatureEdit  uedit = new MoveFeatureEdit(mapController, layerId, vecCapturedFid, dx, dy);
            Layer  mapLayer = mapController.getMapData().getMapLayerByID(layerId);
            LayerEditorUtils.moveFeatures(mapLayer, vecCapturedFid, dx, dy);
            mapController.getMapData().postUndoableEdit(uedit);
            return true;
        }
        catch (Exception  ex)  
        {
            System.err.println("FeatureCapture.moveFeaturesInStorage - " + ex.toString());
            return false;
        }
    }
    
    /**
     * Tests captured geometries in order with a one-pixel tolerance and returns the editor's first
     * non-negative answer, not the list index; -1 means no hit, no capture or an error.
     */
    public int  isPointOnGeomBoundary(Point2D  ptx)
    {
        if (vecCapturedFid == null || vecCapturedGeometry == null)  return -1;
        
        try 
        {
            double  r = computeDelta(1); //from pixels to the map coordinates
            for (int  i=0; i < vecCapturedGeometry.size(); i++)
            {
                Geometry  geom = vecCapturedGeometry.get(i);
                int  res = geometryEditor.isPointOnGeomBoundary(geom, ptx, r);
                if (res >= 0)  return res;
            }
            return -1;
        }
        catch (Exception  ex) 
        {
            System.err.println( "FeaturesCapture.isPointOnGeomBoundary - " + ex.toString() ) ;
            return -1;
        }
    }
    
    /**
     * Shows an XOR marker at screen point pt for a planned new vertex: refilling the previous
     * position erases the old marker before the new one is drawn and remembered, and a null pt
     * only erases. No indent is applied here.
     */
    public void  renderNewVertex(Graphics g, Point pt)
    {
        if (vecCapturedVertex == null)  return ;
        
        Graphics2D  g2d = (Graphics2D) g;
        g2d.setXORMode(Color.ORANGE);
        g2d.setStroke(new BasicStroke(1));
        if (newVertexPos != null)
        {
            g2d.fillOval(newVertexPos.x - radius, newVertexPos.y - radius, radius * 2, radius * 2);
        }
        newVertexPos = pt;
        if (pt != null)
        {
            g2d.fillOval(newVertexPos.x - radius, newVertexPos.y - radius, radius * 2, radius * 2);
        }
    }
    
    /**
     * Inserts a vertex at map point ptx into nearby features, writes them, posts the undo edit and
     * rebuilds the capture; false when nothing changed or on an error.
     */
    public boolean writeUpdatedFeaturesToStorage(Point2D ptx) 
    {
        if (ptx == null)  return false;
        try  
        {
            HashMap<String, Geometry>  fgeoms = getUpdatedFeatureGeometry(ptx);
            if (fgeoms == null || fgeoms.size() <= 0)  return false;
            
            MoveVertexEdit  uedit = new MoveVertexEdit(mapController.getMapData(), layerId, fgeoms);
            Layer  mapLayer = mapController.getMapData().getMapLayerByID(layerId);
            LayerEditorUtils.editFeatureGeometry(mapLayer, fgeoms);
            mapController.getMapData().postUndoableEdit(uedit);
            
            init(vecCapturedFid, layerId);
            return true;
        }
        catch (Exception  ex)  
        {
            System.err.println("FeaturesCapture.writeUpdatedFeaturesToStorage - " + ex.toString());
            return false;
        }
    }
}
