/*
 * Color swatch panel that paints a black border, a white frame and the chosen color inset by 4
 * pixels. A double click opens a color chooser, and the picked color is applied with the current
 * alpha. Every setter goes through updateColor, which normalizes color and alpha, and then
 * repaints.
 */
package com.selredex.gisde.ui.layer.legeditor;

import com.selredex.gisde.I18nHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

/** 
 * Special color box element
 */
public class ColorBox extends JPanel {
	private Color color = Color.WHITE; //Element's color
	private int alpha = 255; //Transparency

	public ColorBox(Color initColor) {
		super();
		// An alpha of -1 means none was given, so the color is stored opaque.
		updateColor(initColor, -1);
		addMouseListener(new PaintBoxMouseAdapter());
	}

	public ColorBox(Color initColor, int alpha) {
		super();
		updateColor(initColor, alpha);
		addMouseListener(new PaintBoxMouseAdapter());
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		//Draw border
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        
        //Draw white back
        g.setColor(Color.WHITE);
        g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
        
        //Draw specified color
        g.setColor(color);
        g.fillRect(4, 4, getWidth() - 8, getHeight() - 8);
	}
	
	private void updateColor(Color newColor, int alpha) {
		// An out-of-range alpha (below 0 or above 255) makes an opaque copy from the RGB and
		// resets alpha to 255; e.g. setAlpha(300) turns the box opaque. A null color becomes
		// opaque white.
		this.alpha = 255;
		if (newColor == null) { //Set default color
			color = new Color(Color.WHITE.getRGB());
		} else {
			if (alpha < 0 || alpha > 255) {
				//Alpha value is not specified
				color = new Color(newColor.getRGB());
			} else {
				color = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), alpha);
				this.alpha = alpha;
			}
		}
	}
	
	public void setColor(Color newColor) {
		updateColor(newColor, -1);
		repaint();
	}

	public void setColor(Color newColor, int alpha) {
		updateColor(newColor, alpha);
		repaint();
	}

	public Color getColor() {
		return color;
	}

	public void setAlpha(int alpha) {
		updateColor(this.color, alpha);
		repaint();
	}
	
	public int getAlpha() {
		return alpha;
	}
	
	class PaintBoxMouseAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent me) {
			int clkCount = me.getClickCount();
			if (clkCount > 1) {
				Color selColor = JColorChooser.showDialog(null, I18nHelper.getLangResources().getString("leg_selcolor"), color);
				// Cancelling the chooser returns null, leaving the color unchanged.
				if (selColor != null)
					setColor(selColor, alpha);
			}
		}
	}
}
