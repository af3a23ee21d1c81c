/*
 * Records the addition of features to one map layer so an undo manager can reverse and replay it.
 * The edit keeps the layer id, the ids the features got in the layer and the feature objects
 * themselves. Undo deletes the features by id. Redo re-adds the stored features, and the ids the
 * layer returns then replace the stored ones.
 */
package com.talvalor.gislib3.maped.undo;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.utils.LayerEditorUtils;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.geotools.map.Layer;
import org.opengis.feature.simple.SimpleFeature;

public class AddFeatureEdit extends AbstractUndoableEdit
{
    private MapController mapController = null;
    private String layerId = null;
    private ArrayList<String> featureIds = null;
    /**
     * Feature objects re-added on redo; both lists are the references passed to the constructor.
     */
    private ArrayList<SimpleFeature> vecFeatures = null;

    public AddFeatureEdit(MapController mc, String lid,
        ArrayList<String> fids, ArrayList<SimpleFeature> sfs)
    {
        mapController = mc;
        layerId = lid;
        featureIds = fids;
        vecFeatures = sfs;
    }


    /**
     * Returns false without touching the layer when the id list is null or empty, and undo turns
     * that into CannotUndoException.
     */
    private boolean undoAddFeature(ArrayList<String> fids)
    {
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
                System.err.println("AddFeatureEdit.undoAddFeature - "+ex.toString());
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    private boolean redoAddFeature()
    {
        try
        {
            Layer mapLayer = mapController.getMapData().getMapLayerByID(layerId);
            // Keeps the ids that addFeatures returns, so the next undo deletes exactly the
            // features added by this redo.
            featureIds = LayerEditorUtils.addFeatures(mapLayer, vecFeatures);
            return true;
        }
        catch(Exception ex)
        {
            System.err.println("AddFeatureEdit.redoAddFeature - "+ex.toString());
            return false;
        }
    }

    @Override
    public void undo()throws CannotUndoException
    {
        // The superclass checks that the edit can be undone and flips its done state before the
        // layer is touched, so a failure below still leaves it marked as undone.
        super.undo();
        boolean ok = undoAddFeature(featureIds);
        if(!ok)
        {
            throw new CannotUndoException();
        }
    }

    @Override
    public void redo()throws CannotRedoException
    {
        super.redo();
        boolean ok = redoAddFeature();
        if(!ok)
        {
            throw new CannotRedoException();
        }
    }

    @Override
    public String getPresentationName()
    {
        return "Add Feature";
    }

}
