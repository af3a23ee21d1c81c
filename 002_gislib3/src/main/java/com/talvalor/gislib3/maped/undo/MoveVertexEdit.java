/*
 * Records a change to the geometry of features in one layer, such as a moved vertex, as a
 * before-and-after pair of maps from feature id to geometry. The after map is the one passed in.
 * The before map is read from the layer at construction, so the edit must be built before the new
 * geometry is written. Undo writes the before map back through
 * LayerEditorUtils.editFeatureGeometry, and redo writes the after map.
 */
package com.talvalor.gislib3.maped.undo;

import com.talvalor.gislib3.MapData;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.map.Layer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.identity.FeatureId;

public class MoveVertexEdit extends AbstractUndoableEdit
{
    private MapData mapData = null;
    private String layerId = null;
    /**
     * Geometry for each feature id as read from the layer when the edit was built; null if that
     * read failed or found nothing.
     */
    private HashMap<String, Geometry> mapSrcGeom = null;
    private HashMap<String, Geometry> mapDstGeom = null;

    public MoveVertexEdit( MapData mapData,
                           String lid,
                           HashMap<String, Geometry> updatedGeom
    )
    {
        this.mapData = mapData;
        layerId = lid;

        // The keys of updatedGeom name the features whose current geometry must be saved.
        ArrayList<String> fids = getFidsFromMap(updatedGeom);
        Layer mapLayer = mapData.getMapLayerByID( layerId );
        mapSrcGeom = getFeatureGeometry(mapLayer, fids);
        mapDstGeom = updatedGeom;
    }

    /**
     * Builds an id filter from one FeatureId per id; a null list makes the loop throw
     * NullPointerException.
     */
    private Filter getFilter(ArrayList<String> fids)
    {
        // It is possible to locate FilterFactory using the Services API.
        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);

        HashSet<FeatureId> mapFids = new HashSet<FeatureId>();
        for(String fid : fids)
        {
            mapFids.add( ff.featureId(fid) );
        }

        return ff.id(mapFids);
    }

    /**
     * Returns the map's keys as a list, or null when the map is null or empty.
     */
    private ArrayList<String> getFidsFromMap(HashMap<String, Geometry> map)
    {
        if(map != null && map.size()>0)
        {
            ArrayList<String> vec = new ArrayList<String>();

            Iterator<String> itr = map.keySet().iterator();
            while(itr.hasNext() )
            {
                String fid = itr.next();
                vec.add(fid);
            }

            if(vec.size() <= 0)
            {
                return null;
            }
            else
            {
                return vec;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads each matching feature's default geometry, keyed by the feature's own id. An empty
     * result, a null id list or any exception during the query gives null, and the iterator is
     * closed on every path.
     */
    private HashMap<String, Geometry> getFeatureGeometry(Layer mapLayer, ArrayList<String> fids)
    {
        FeatureIterator fitr = null;

        HashMap<String, Geometry> map = new HashMap<String, Geometry>();

        try
        {
            Filter filter = getFilter(fids);
            FeatureCollection features = mapLayer.getFeatureSource().getFeatures(filter);

            fitr = features.features();
            while(fitr.hasNext() )
            {
                SimpleFeature sf = (SimpleFeature)fitr.next();
                // The cast expects the default geometry to be a JTS Geometry; any other type
                // throws, and the whole read returns null.
                Geometry geom = (Geometry)sf.getDefaultGeometry();
                map.put(sf.getID(), geom);
            }

            if(map.size()<=0)
            {
                return null;
            }
            else
            {
                return map;
            }
        }
        catch(Exception ex)
        {
            System.err.println("MoveVertexEdit.getFeatureGeometry - "+ex.toString());
            return null;
        }
        finally
        {
            if(fitr != null)
            {
                fitr.close();
            }
        }
    }

    private boolean undoMoveVertex()
    {
        try
        {
            // The layer is looked up by id each time, so undo acts on whichever layer has that id
            // when it runs.
            Layer mapLayer = mapData.getMapLayerByID( layerId );
            LayerEditorUtils.editFeatureGeometry(mapLayer, mapSrcGeom);
            return true;
        }
        catch(Exception ex)
        {
            System.err.println("MoveVertexEdit.undoMoveVertex - "+ex.toString());
            return false;
        }
    }

    private boolean redoMoveVertex()
    {
        try
        {
            Layer mapLayer = mapData.getMapLayerByID( layerId );
            LayerEditorUtils.editFeatureGeometry(mapLayer, mapDstGeom);
            return true;
        }
        catch(Exception ex)
        {
            System.err.println("MoveVertexEdit.redoMoveVertex - "+ex.toString());
            return false;
        }
    }

    @Override
    public void undo()throws CannotUndoException
    {
        super.undo();
        boolean ok = undoMoveVertex();
        if(!ok)
        {
            throw new CannotUndoException();
        }
    }

    @Override
    public void redo()throws CannotRedoException
    {
        super.redo();
        boolean ok = redoMoveVertex();
        if(!ok)
        {
            throw new CannotRedoException();
        }
    }

    @Override
    public String getPresentationName()
    {
        return "Move Vertex";
    }

}
