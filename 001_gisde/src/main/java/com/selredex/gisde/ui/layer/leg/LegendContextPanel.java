/*
 * Shows a layer's legend image, fetched once from the map controller when the panel is built, on a
 * white background. Without an image it paints only white and reports a fallback size of 100 by 25
 * to the enclosing panel.
 */
package com.selredex.gisde.ui.layer.leg;

import com.talvalor.gislib3.MapController;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel with layer symbology
 */
class LegendContextPanel extends JPanel {
	ImageIcon img = null;
	
	public LegendContextPanel(MapController mapController, String layerName, boolean isEnabled) {
		BufferedImage bimg = mapController.getRenderedMapLayerLegend(layerName);
		if (bimg != null) {
			img = new ImageIcon(bimg);
		}	
		this.setEnabled(isEnabled);
	}
	
	@Override
	public void paintComponent(Graphics gdc) {
		super.paintComponent(gdc);
		gdc.setColor(Color.WHITE);
		gdc.fillRect(0, 0, this.getWidth(), this.getHeight());
		if (img != null)
			gdc.drawImage(img.getImage(), 0, 0, this);
	}
	
	/**
	 * Being final, the call from the constructor always runs this body.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	public int getLegendHeight() {
		if (img != null)
			return img.getIconHeight();
		else
			return 25;
	}
	
	public int getLegendWidth() {
		if (img != null)
			return img.getIconWidth();
		else
			return 100;
	}
}
