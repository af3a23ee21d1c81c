/*
 * Lets a LegendPanel be dragged as COPY, handing over the panel itself as the Transferable. Any
 * other component gets NONE and no data. The drag-motion callback does nothing.
 */
package com.selredex.gisde.ui.layer.leg;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class LegendPanelTransferHandler extends TransferHandler implements DragSourceMotionListener {

	public void dragMouseMoved(DragSourceDragEvent dsde) {	
	}

	public int getSourceActions(JComponent c) {
		if(c instanceof LegendPanel)
			return TransferHandler.COPY;
		else
			return TransferHandler.NONE;
	}

	public Transferable createTransferable(JComponent c) {
		if(c instanceof LegendPanel){
			return (LegendPanel)c;
		}else
			return null;
	}
	
}
