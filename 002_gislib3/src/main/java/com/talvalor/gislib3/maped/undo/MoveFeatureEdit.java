/*
 * Records a move of features in one layer by a fixed offset so it can be undone and redone. Undo
 * shifts the same features by the negated offset, and redo shifts them by the offset again, both
 * through LayerEditorUtils.moveFeatures.
 */
package com.talvalor.gislib3.maped.undo;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.utils.LayerEditorUtils;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.geotools.map.Layer;

public class MoveFeatureEdit extends AbstractUndoableEdit
{
    /**
     * Resolved once at construction; if it is null, or the id list is null, both undo and redo
     * fail with their CannotUndoException or CannotRedoException.
     */
    private Layer mapLayer = null;
    private ArrayList<String> vecFids = null;
    private double dx = 0;
    private double dy = 0;

    public MoveFeatureEdit(MapController mc, String lid, ArrayList<String> fids, double dx, double dy)
    {
        mapLayer = mc.getMapData().getMapLayerByID(lid);
        vecFids = fids;
        this.dx = dx;
        this.dy = dy;
    }

    private boolean moveFeatures(double dx, double dy)
    {
        if(mapLayer != null && vecFids != null)
        {
            try
            {
                LayerEditorUtils.moveFeatures(mapLayer, vecFids, dx, dy);
                return true;
            }
            catch(Exception ex)
            {
                System.err.println("MoveFeatureEdit.moveFeatures - "+ex.toString());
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
        super.undo();
        // Negating the offset reverses the move: with dx 5 and dy -2, undo shifts the features by
        // -5 and 2.
        boolean ok = moveFeatures(-dx, -dy);
        if(!ok)
        {
            throw new CannotUndoException();
        }
    }

    @Override
    public void redo()throws CannotRedoException
    {
        super.redo();
        boolean ok = moveFeatures(dx, dy);
        if(!ok)
        {
            throw new CannotRedoException();
        }
    }

    @Override
    public String getPresentationName()
    {
        return "Move Feature";
    }

}
