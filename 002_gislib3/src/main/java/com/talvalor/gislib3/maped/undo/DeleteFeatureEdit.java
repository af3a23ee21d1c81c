/*
 * Records the deletion of features from one map layer so it can be undone and redone. Once
 * features are deleted they are gone, so the constructor copies them from the layer first and must
 * run while they still exist. Undo adds the copies back and keeps the ids the layer returns. Redo
 * deletes by the stored ids, so each step works on the latest id list.
 */
package com.talvalor.gislib3.maped.undo;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.utils.LayerEditorUtils;

import java.util.ArrayList;
import java.util.HashSet;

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

public class DeleteFeatureEdit extends AbstractUndoableEdit
{
    private MapController mapController = null;
    private String layerId = null;
    private ArrayList<String> featureIds = null;
    private ArrayList<SimpleFeature> vecFeatures = null;

    public DeleteFeatureEdit(MapController mc, String lid, ArrayList<String> fids)
    {
        mapController = mc;
        layerId = lid;
        featureIds = fids;

        Layer mapLayer = mapController.getMapData().getMapLayerByID(layerId);

        // Copies are read through the layer's feature source using the given ids; if none are
        // found, the stored list is null.
        vecFeatures = makeFeaturesCopy(mapLayer, fids);
    }


    /**
     * Queries the layer with an id filter built from fids and keeps a copy of each match made by
     * LayerEditorUtils.makeSimpleFeatureCopy, skipping null copies. Any exception is printed, and
     * the copies gathered so far are kept. An empty result becomes null, so callers get either
     * null or a non-empty list.
     */
    private ArrayList<SimpleFeature> makeFeaturesCopy(Layer mapLayer, ArrayList<String> fids)
    {
        ArrayList<SimpleFeature> vec = new ArrayList<SimpleFeature>();
        FeatureIterator fitr = null;

        try
        {
            // It is possible to locate FilterFactory using the Services API.
            FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);

            HashSet<FeatureId> mapFids = new HashSet<FeatureId>();
            for(String fid : fids)
            {
                mapFids.add( ff.featureId(fid) );
            }

            Filter filter = ff.id(mapFids);

            FeatureCollection features = mapLayer.getFeatureSource().getFeatures(filter);

            fitr = features.features();
            while(fitr.hasNext() )
            {
                SimpleFeature sf = (SimpleFeature)fitr.next();
                SimpleFeature newsf = LayerEditorUtils.makeSimpleFeatureCopy(mapLayer, sf);
                if(newsf != null)
                {
                    vec.add(newsf);
                }
            }
        }
        catch(Exception ex)
        {
            System.err.println("DeleteFeatureEdit.makeFeaturesCopy - "+ex.toString());
        }
        finally
        {
            // The iterator is closed on every path, including after an exception, to release what
            // the feature source holds open.
            if(fitr != null)
            {
                fitr.close();
            }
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


    private boolean undoDeleteFeatures()
    {
        try
        {
            Layer mapLayer = mapController.getMapData().getMapLayerByID(layerId);
            // The restored features' ids replace the originals, so a following redo deletes them
            // by the ids they have now.
            featureIds = LayerEditorUtils.addFeatures(mapLayer, vecFeatures);
            return true;
        }
        catch(Exception ex)
        {
            System.err.println("DeleteFeatureEdit.undoDeleteFeatures - "+ex.toString());
            return false;
        }
    }

    private boolean redoDeleteFeatures(ArrayList<String> fids)
    {
        // Null or empty ids fail without touching the layer, and redo reports that as
        // CannotRedoException.
        if(fids != null && fids.size()>0)
        {
            try
            {
                Layer mapLayer = mapController.getMapData().getMapLayerByID(layerId);
                LayerEditorUtils.deleteFeatures(mapLayer, fids);
                return true;
            }
            catch(Exception ex)
            {
                System.err.println("DeleteFeatureEdit.redoDeleteFeatures - "+ex.toString());
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public void undo()throws CannotUndoException
    {
        // The superclass checks the done state and throws CannotUndoException when the edit cannot
        // be undone.
        super.undo();
        boolean ok = undoDeleteFeatures();
        if(!ok)
        {
            throw new CannotUndoException();
        }
    }

    @Override
    public void redo()throws CannotRedoException
    {
        super.redo();
        boolean ok = redoDeleteFeatures(featureIds);
        if(!ok)
        {
            throw new CannotRedoException();
        }
    }

    @Override
    public String getPresentationName()
    {
        return "Delete Feature";
    }

}
