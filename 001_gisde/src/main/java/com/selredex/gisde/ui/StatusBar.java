/*
 * Status strip with a hint label filling the left side and two fixed-width labels on the right,
 * for map units and the current map mode. The layout is built once in the constructor. The three
 * display methods only set label text and can be called independently and in any order.
 * displayMapState turns a MapController mode constant into a short uppercase word.
 */
package com.selredex.gisde.ui;

import com.talvalor.gislib3.MapController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusBar extends JPanel
{
	private JLabel lblHint = new JLabel();
	private JLabel lblMapUnits = new JLabel();
	private JLabel lblMapState = new JLabel();
	
	private Dimension d_350x26 = new Dimension(350, 26);
	private Font arial12p = new Font("Arial", Font.PLAIN, 12);
	
	public StatusBar()
	{
		initStatusBar();
	}
	
	private void initStatusBar()
	{
		setLayout(new BorderLayout());
		setPreferredSize(d_350x26);
		// The one-pixel dark line along the top separates the bar from the content above it.
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(2,1,2,1),
			BorderFactory.createMatteBorder(1,0,0,0,Color.DARK_GRAY)
		));
		
		JPanel infoPanels = new JPanel();
		infoPanels.setLayout(new BorderLayout());
		infoPanels.setBorder(BorderFactory.createEmptyBorder(0,2,1,2));
		
		JPanel pane1 = new JPanel(new BorderLayout());
		pane1.setBorder(BorderFactory.createEmptyBorder(0,0,0,4));
		lblHint.setFont(arial12p);
		// Only the hint sits in CENTER, so it takes any extra width when the bar grows, while the
		// two right-hand labels keep their preferred 80 pixels.
		lblHint.setPreferredSize(new Dimension(250,24));
		lblHint.setHorizontalAlignment(SwingConstants.LEFT);
		pane1.add(lblHint, BorderLayout.CENTER);
		infoPanels.add(pane1, BorderLayout.CENTER);
		
		JPanel wrapper = new JPanel();
		// Units come first, then the mode; each pane draws a one-pixel line on its left edge as a
		// divider.
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.LINE_AXIS)); //horizontal BoxLayout
		
		JPanel pane3 = new JPanel(new BorderLayout());
		pane3.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(0,1,0,0,Color.DARK_GRAY),
			BorderFactory.createEmptyBorder(0,4,0,4)
		));
		lblMapUnits.setFont(arial12p);
		lblMapUnits.setPreferredSize(new Dimension(80,24));
		lblMapUnits.setHorizontalAlignment(SwingConstants.CENTER);
		pane3.add(lblMapUnits, BorderLayout.CENTER);
		wrapper.add(pane3);
		
		JPanel pane2 = new JPanel(new BorderLayout());
		pane2.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(0,1,0,0,Color.DARK_GRAY),
			BorderFactory.createEmptyBorder(0,4,0,4)
		));
		lblMapState.setFont(arial12p);
		lblMapState.setPreferredSize(new Dimension(80,24));
		lblMapState.setHorizontalAlignment(SwingConstants.CENTER);
		pane2.add(lblMapState, BorderLayout.CENTER);
		wrapper.add(pane2);
		
		infoPanels.add(wrapper, BorderLayout.EAST);
		
		add(infoPanels, BorderLayout.NORTH);
	}
	
	public void displayHint(String hint)
	{
		// Passing null or an empty string clears the hint.
		lblHint.setText(hint);
	}
	
	public void displayMapUnits(String mu)
	{
		lblMapUnits.setText(mu);
	}
	
	public void displayMapState(int state)
	{
		// Each known mode shows one fixed English word, and any other value shows UNKNOWN.
		switch (state) {
		case MapController.MODE_ATTR_VIEWING:
			lblMapState.setText("VIEW ATTRS");
			break;
			
		case MapController.MODE_SELECTING:
			lblMapState.setText("SELECT");
			break;
			
		case MapController.MODE_MAP_ZOOMING:
			lblMapState.setText("ZOOM IN");
			break;
			
		case MapController.MODE_MAP_ZOOMING_OUT:
			lblMapState.setText("ZOOM OUT");
			break;
			
		case MapController.MODE_MAP_PANNING:
			lblMapState.setText("PAN");
			break;
			
		case MapController.MODE_DIST_MEASURING:
			lblMapState.setText("DISTANCE");
			break;
			
		case MapController.MODE_ADDING_FEATURES:
			lblMapState.setText("ADD");
			break;
			
		case MapController.MODE_CAPTURING_FEATURES:
			lblMapState.setText("CAPTURE");
			break;
			
		case MapController.MODE_MOVING_FEATURES:
			lblMapState.setText("MOVE");
			break;
			
		default:
			lblMapState.setText("UNKNOWN");
			break;
		}
	}
}
