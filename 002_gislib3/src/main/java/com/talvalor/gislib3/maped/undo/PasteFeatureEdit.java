/*
 * Records pasting features into a destination layer, either as a copy or, when the cut flag is
 * set, as a move out of a source layer. A single id list tracks where the features currently sit.
 * On undo it first names them in the destination and, once a cut is restored, in the source; redo
 * reverses that. The constructor's ids must therefore be those of the pasted features in the
 * destination layer, since undo comes first.
 */
package com.talvalor.gislib3.maped.undo;

import com.talvalor.gislib3.MapData;
import com.talvalor.gislib3.utils.LayerEditorUtils;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.geotools.map.Layer;
import org.opengis.feature.simple.SimpleFeature;

public class PasteFeatureEdit extends AbstractUndoableEdit
{
    private MapData mapData = null;
    private String srcLayerId = null;
    private String dstLayerId = null;
    private boolean cutFlag = false;
    /**
     * Ids of the features in whichever layer holds them now; replaced each time addFeatures puts
     * them into a layer.
     */
    private ArrayList<String> featureIds = null;
    private ArrayList<SimpleFeature> vecFeatures = null;

    public PasteFeatureEdit(MapData mapData, String srcLid,
        String dstLid, boolean cut, ArrayList<String> fids, ArrayList<SimpleFeature> sfs)
    {
        this.mapData = mapData;
        srcLayerId = srcLid;
        dstLayerId = dstLid;
        cutFlag = cut;
        featureIds = fids;
        vecFeatures = sfs;
    }

    /**
     * Returns false for a null layer, for null or empty ids, or when the delete throws.
     */
    private boolean deleteFeatures(Layer mapLayer, ArrayList<String> fids)
    {
        if(mapLayer==null)
        {
            return false;
        }

        if(fids != null && fids.size()>0)
        {
            try
            {
                LayerEditorUtils.deleteFeatures(mapLayer, fids);
                return true;
            }
            catch(Exception ex)
            {
                System.err.println("PasteFeatureEdit.deleteFeatures - "+ex.toString());
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the new ids, or null for a null layer, for null or empty features, or when the add
     * throws.
     */
    private ArrayList<String> addFeatures(Layer mapLayer, ArrayList<SimpleFeature> features)
    {
        if(mapLayer==null)
        {
            return null;
        }

        if(features != null && features.size()>0)
        {
            try
            {
                return LayerEditorUtils.addFeatures(mapLayer, features);
            }
            catch(Exception ex)
            {
                System.err.println("PasteFeatureEdit.addFeatures - "+ex.toString());
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    private boolean undoPasteFeature()
    {
        // Delete the pasted features from the destination layer
        Layer dstMapLayer = mapData.getMapLayerByID(dstLayerId);
        // Deleting from the destination comes first; if it fails, nothing else is done and undo
        // throws CannotUndoException.
        boolean ok = deleteFeatures(dstMapLayer, featureIds);
        if(!ok)
        {
            return false;
        }

        // If the operation was "Move" then we will
        // copy back the features to the source layer.
        if(cutFlag)
        {
            Layer srcMapLayer = mapData.getMapLayerByID(srcLayerId);
            // For a cut, the source layer gets the stored features back and featureIds now names
            // them there, which redo needs in order to delete them again.
            featureIds = addFeatures(srcMapLayer, vecFeatures);
            if(featureIds == null)
            {
                return false;
            }
        }

        return true;
    }

    private boolean redoPasteFeature()
    {
        // If this operation was Move then delete
        // the features from the source layer.
        if(cutFlag)
        {
            Layer srcMapLayer = mapData.getMapLayerByID(srcLayerId);
            // After an undo of a cut, featureIds holds the source-layer ids set by
            // undoPasteFeature, so this removes the restored copies.
            boolean ok = deleteFeatures(srcMapLayer, featureIds);
            if(!ok)
            {
                return false;
            }
        }

        // Add the features to the destination layer
        Layer dstMapLayer = mapData.getMapLayerByID(dstLayerId);
        featureIds = addFeatures(dstMapLayer, vecFeatures);
        if(featureIds == null)
        {
            return false;
        }

        return true;
    }

    @Override
    public void undo()throws CannotUndoException
    {
        super.undo();

        boolean ok = undoPasteFeature();
        if(!ok)
        {
            throw new CannotUndoException();
        }
    }

    @Override
    public void redo()throws CannotRedoException
    {
        super.redo();

        boolean ok = redoPasteFeature();
        if(!ok)
        {
            throw new CannotRedoException();
        }
    }

    @Override
    public String getPresentationName()
    {
        return "Paste Feature";
    }

}
