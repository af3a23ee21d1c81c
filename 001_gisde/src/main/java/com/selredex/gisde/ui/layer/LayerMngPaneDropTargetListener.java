/*
 * Reorders map layers by drag and drop on the layer management pane. When a legend panel is
 * dropped, it turns the panel's position and the drop point into legend item indexes and asks the
 * map data to move the layer between them. Only drop acts; the other callbacks do nothing.
 */
package com.selredex.gisde.ui.layer;

import com.selredex.gisde.ui.layer.leg.LegendPanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.SwingUtilities;

/**
 * The class implementing the DropTargetListener interface, that listen for "drop"
 * events on LayerMngPane panel.
 *
 */
class LayerMngPaneDropTargetListener implements DropTargetListener {

    private LayerMngPane dropTarget = null;

    /**
     * Constructor.
     * 
     * @param dropTarget the instance of the drop target
     */
    public LayerMngPaneDropTargetListener(LayerMngPane dropTarget) {
        this.dropTarget = dropTarget;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {

        LegendPanel legendPanel = null;

        // Any failure while reading the transfer data leaves the panel null, so the drop is
        // ignored.
        try {
            Transferable transferable = dtde.getTransferable();
            DataFlavor supportedDataFlavor = LayerMngPane.getSupportedDataFlavor();
            if (transferable.isDataFlavorSupported(supportedDataFlavor)) {
                legendPanel = (LegendPanel) transferable.getTransferData(supportedDataFlavor);
            }
        } catch (Exception ex) {
            legendPanel = null;
        }

        if (legendPanel == null) {
            return;
        }

        // The dragged panel's own top y maps back to its index, since the lookup picks the last
        // item starting at or above it.
        int srcYcoord = legendPanel.getLocation().y;
        int srcLocation = dropTarget.getLegItemIndexByYcoord(srcYcoord);

        // The drop point is in pane coordinates, so it is converted into the legend box's space to
        // match the panels' y values.
        int dstYcoord = SwingUtilities.convertPoint(dropTarget, dtde.getLocation(), legendPanel.getParent()).y;
        int dstLocation = dropTarget.getLegItemIndexByYcoord(dstYcoord);

        dropTarget.getMapController().getMapData().moveMapLayer(srcLocation, dstLocation);

    }
}
