/*
 * Builds one layer's row in the layer manager: a title bar with an expand toggle, a visibility
 * checkbox and the title, above a LegendContextPanel showing the symbology. The checkbox drives
 * map-layer visibility through the MapController. The toggle collapses the row to its 29-pixel
 * title height and reports the new state to the owning LayerMngPane. A single click on a visible
 * layer asks that pane to select the row. Dragging exports the panel itself as a Transferable
 * through LegendPanelTransferHandler, using the flavor that LayerMngPane supplies.
 */
package com.selredex.gisde.ui.layer.leg;

import com.talvalor.gislib3.MapController;
import com.selredex.gisde.ui.layer.LayerMngPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

/**
 * Panel with layer legend (title, checkbox, symbology sample, ...)
 */
public class LegendPanel extends JPanel implements ActionListener, ItemListener, Transferable {
	private LayerMngPane parentContainer = null;
	private MapController mapController = null;
	private LegendContextPanel legend = null;

	private JToggleButton visToggleButton = null;
	private JPanel visButtonPanel = null;
	private JCheckBox titleCheckBox = null;
	private JLabel titleLabel = null;
	private JPanel titlePanel = null;
	
	private String layerTitle = null;
	private int panelWidth = 0;
	private String layerId = null;
	private int layerType = -1;
	private int layerIndex = -1;
	private boolean visible = true;
	private Color background = new Color(221, 221, 221);
	private Color selBackground = new Color(146, 148, 145);
	
	/**
	 * When false, checkbox changes only update the legend's enabled look, leaving map visibility
	 * and the visible field alone; setVisibleState clears it only for the length of one
	 * setSelected call.
	 */
	private boolean needReloadMap = true;

	public LegendPanel(LayerMngPane parent, MapController mapController, String layerTitle, String layerId, int layerType, int layerIndex, boolean visible) {
		super();
		this.parentContainer = parent;
		this.mapController = mapController;
		this.layerTitle = layerTitle;
		this.layerId = layerId;
		this.layerType = layerType;
		this.layerIndex = layerIndex;
		this.visible = visible;
		initComponents();
	}

	private void initComponents() {
		// Created before the title panel, which places this button in it; selected means expanded.
		visToggleButton = new JToggleButton(new ImageIcon(getClass().getResource("/com/selredex/gisde/ui/img/showLegend.png")), true);
		visToggleButton.setSelectedIcon(new ImageIcon(getClass().getResource("/com/selredex/gisde/ui/img/hideLegend.png")));
		visToggleButton.setPreferredSize(new Dimension(17, 17));
		visToggleButton.setContentAreaFilled(false);
		visToggleButton.setBorderPainted(false);
		visToggleButton.setMargin( new Insets(0, 0, 0, 0) );
		visToggleButton.addActionListener(this);
		
		titlePanel = createTitlePanel();
		// Must follow createTitlePanel, since the legend's enabled state is read from the checkbox
		// that method creates.
		legend = new LegendContextPanel(mapController, layerId, titleCheckBox.isSelected());

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		add(titlePanel, BorderLayout.NORTH);
		add(legend, BorderLayout.CENTER);
		LegendPanelMouseAdapter mouseAdapter = new LegendPanelMouseAdapter();
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
		setTransferHandler(new LegendPanelTransferHandler());
		// The handler only exports; without its own drop target the drops reach the pane's listener.
		setDropTarget(null);
		
		// Takes the larger of the legend image width and the title bar's parts plus 10 pixels;
		// e.g. a 100-wide image and a 150-wide title bar give 150.
		panelWidth = Math.max(legend.getLegendWidth(), (titleCheckBox.getPreferredSize().width + 10 + visToggleButton.getPreferredSize().width + titleLabel.getPreferredSize().width));
		// Example: a 60-pixel legend image gives a preferred height of 89.
		setPreferredSize(new Dimension(panelWidth, legend.getLegendHeight() + 29)); //29 - the height of title panel 
		// Only the height is capped, at the preferred height; the current maximum width is kept.
		setMaximumSize(new Dimension(getMaximumSize().width, legend.getLegendHeight() + 29));
	}

	/**
	 * Create panel with layer title
	 */
	private JPanel createTitlePanel() {
		JPanel tp = new JPanel(new BorderLayout());
		tp.setBackground(background);
		
		//Create title label
		titleLabel = new JLabel(layerTitle);
		titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel.setFont(new Font("Arial", Font.BOLD, 11));
		titleLabel.setOpaque(false);
		tp.add(titleLabel, BorderLayout.CENTER);
		
		//Create panel with expand button and checkbox
		JPanel pp = new JPanel();
		pp.setLayout(new BoxLayout(pp, BoxLayout.LINE_AXIS));
		pp.setOpaque(false);
		
		visButtonPanel = new JPanel();
		visButtonPanel.setOpaque(false);
		visButtonPanel.add(visToggleButton);		
		pp.add(visButtonPanel);
		
		//Create checkbox
		titleCheckBox = new JCheckBox("", this.visible);
		titleCheckBox.setOpaque(false);
		titleCheckBox.addItemListener(this);
		pp.add(titleCheckBox);
		tp.add(pp, BorderLayout.WEST);
		return tp;
	}

	/**
	 * Detaches this panel from its checkbox and toggle so their events no longer reach it.
	 */
	public void removeListeners() {
		titleCheckBox.removeItemListener(this);
		visToggleButton.removeActionListener(this);
	}
	
	/**
	 * Selection changes the title bar colors and, when selecting, makes this layer the
	 * controller's active layer; deselecting leaves the active layer as it is.
	 */
	public void setSelected(boolean isSelected) {
		if(isSelected) {
			titlePanel.setBackground(selBackground);
			visButtonPanel.setBackground(selBackground);
			mapController.setActiveLayerName(layerId);
		} else {
			titlePanel.setBackground(background);
			visButtonPanel.setBackground(background);
		}
	}
	
	public void actionPerformed(ActionEvent ae) {
		// Collapsing shrinks the row to the 29-pixel title bar, and expanding restores image
		// height plus 29. The new state is then passed to the parent pane, keyed by layer id.
		if (ae.getSource() == this.visToggleButton) {
			legend.setVisible(visToggleButton.isSelected());
			if (legend.isVisible()) {
				setPreferredSize(new Dimension(panelWidth, legend.getLegendHeight() + 29));
				setMaximumSize(new Dimension(getMaximumSize().width, legend.getLegendHeight() + 29));
			} else {
				setPreferredSize(new Dimension(panelWidth, 29));
				setMaximumSize(new Dimension(getMaximumSize().width, 29));
			}
			parentContainer.setExpandedState(layerId, visToggleButton.isSelected());
		}		
	}

	/**
	 * Synchronizing Legend/Map layers visibility state
	 */
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource() == titleCheckBox) {			
			legend.setEnabled(titleCheckBox.isSelected());
			// Skipped during setVisibleState(..., false), so a programmatic change does not write
			// back to the map data.
			if (needReloadMap) {
				this.visible = titleCheckBox.isSelected();
				mapController.getMapData().setVisible(layerId, this.visible);
			}
		}
	}

	public void setLayerTitle(String title) {
		// Null, empty or all-blank titles are ignored, keeping the old title.
		if(title == null || title.trim().length() <= 0){
			return;
		}
		this.layerTitle = title;
		titleLabel.setText(title);
	}

    public String getLayerTitle() { 
        return this.layerTitle; 
    }

	public LayerMngPane getParentContainter() {
		return this.parentContainer;
	}

	public void setExpanded(boolean expanded) {
		// Resizes the same way as the toggle's action handler, but the parent pane is not told.
		// setSelected on the button fires no ActionEvent, so actionPerformed does not run here.
		visToggleButton.setSelected(expanded);
		legend.setVisible(visToggleButton.isSelected());
		if (legend.isVisible()) {
			setPreferredSize(new Dimension(panelWidth, legend.getLegendHeight() + 29));
			setMaximumSize(new Dimension(getMaximumSize().width, legend.getLegendHeight() + 29));
		} else {
			setPreferredSize(new Dimension(panelWidth, 29));
			setMaximumSize(new Dimension(getMaximumSize().width, 29));
		}
	}

	/**
	 *  Synchronizing Legend/Map layers visibility state
	 * @param visible
	 * @param needReloadMap
	 */
	public void setVisibleState(boolean visible, boolean needReloadMap) {
		// The checkbox fires its ItemEvent synchronously inside setSelected, and only when the
		// state actually changes, so itemStateChanged sees this flag; it is set back to true right
		// after.
		this.needReloadMap = needReloadMap;
		titleCheckBox.setSelected(visible);
		this.needReloadMap = true;
	}

	public String getLayerId() { 
		return layerId; 
	}

	public boolean equalLayerId(String lid) {
		if (lid == null) return false;
		// Comparison ignores case; a null id never matches.
		if (layerId.equalsIgnoreCase(lid)) return true;
		else return false;
	}
		
	public DataFlavor[] getTransferDataFlavors() {
		try {
			// The only flavor offered is the one LayerMngPane supports; if obtaining it throws,
			// the error is logged and null is returned.
			DataFlavor []dataFlavors = new DataFlavor[1];
			dataFlavors[0] = LayerMngPane.getSupportedDataFlavor();
			return dataFlavors;
		} catch (Exception ex) {
			System.err.println("LegendPanel.getTransferDataFlavors - " + ex.toString());
			return null;
		}
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		try {
			DataFlavor  supportedDataFlavor = LayerMngPane.getSupportedDataFlavor();
			if (!supportedDataFlavor.equals(flavor)) {
				return false;
			} else 
				return true;
		} catch (Exception ex) {
			System.err.println("LegendPanel.isDataFlavorSupported - " + ex.toString());
			return false;
		}
	}
	  
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// The drag data is this panel itself; any other flavor yields null rather than an
		// exception.
		if(isDataFlavorSupported(flavor)){
			return this;
		}else
			return null;
	}
	
	class LegendPanelMouseAdapter extends MouseAdapter {
		private void handleMouseClicked(MouseEvent me) {
			// Clicks are ignored while the layer's checkbox is cleared; only a click count of 1
			// selects, so double clicks add nothing.
			if (!titleCheckBox.isSelected())
				return;
			int clkCount = me.getClickCount();
			if (clkCount == 1) {
				// The listener is registered on this panel, so the event source is this panel and
				// its parentContainer is the owning pane.
				LayerMngPane layerMngPane = ((LegendPanel)me.getSource()).parentContainer;
				layerMngPane.setSelectedLegItem(LegendPanel.this);
			}
		}

		@Override
		public void mouseClicked(MouseEvent me) {
			handleMouseClicked(me);
		}
		
		/**
		 * A press selects the item; mouseClicked then repeats the selection.
		 */
		@Override
		public void mousePressed(MouseEvent me) {	
			handleMouseClicked(me);
		}

		/**
		 * Dragging the item starts a COPY drag.
		 */
		@Override
		public void mouseDragged(MouseEvent me) {
			JComponent component = (JComponent)me.getSource();
			TransferHandler transferHandler = component.getTransferHandler();
			// The handler exports this panel with COPY, matching getSourceActions in
			// LegendPanelTransferHandler.
			transferHandler.exportAsDrag(component, me, TransferHandler.COPY);
		}
	}
}
