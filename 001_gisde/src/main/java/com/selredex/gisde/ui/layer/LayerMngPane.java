package com.selredex.gisde.ui.layer;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapEvent;
import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.MainFrame;
import com.selredex.gisde.ui.layer.leg.LegendPanel;
import com.selredex.gisde.ui.layer.leg.LegendPanelTransferHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.geotools.map.Layer;

/**
 * Panel showing the list of the layers currently on the loaded map.
 */
public class LayerMngPane extends JPanel implements Observer {

    private MainFrame parentFrame = null;
    private MapController mapController = null;
    private Box legendBox = null;
    /**
     * True until the first panel is added. It suppresses the spacer before that panel, and
     * clearLegendBox sets it back.
     */
    private boolean first = true;
    // the selected layer
    private String activeLayerId = null;
    // expanded state of the legend items, by layer id
    private HashMap<String, Boolean> mapLegItemState = new HashMap<String, Boolean>();

    /**
     * Created lazily by getSupportedDataFlavor and shared by all instances.
     */
    private static DataFlavor supportedDataFlavor = null;

    /**
     * Constructor.
     *
     * @param parentFrame the parent frame
     */
    public LayerMngPane(MainFrame parentFrame) {

        this.parentFrame = parentFrame;

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4),
                BorderFactory.createLineBorder(Color.DARK_GRAY)));

        legendBox = Box.createVerticalBox();
        legendBox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        JScrollPane scroll = new JScrollPane(legendBox);
        scroll.setBorder(null);
        add(scroll, BorderLayout.CENTER);

        setTransferHandler(new LegendPanelTransferHandler());
        setDropTarget(new DropTarget(this, new LayerMngPaneDropTargetListener(this)));

    }

    /**
     * Builds one panel per map layer in map order, passing its index. The expanded-state map is
     * replaced by one holding only the current layers, so removed layers lose their entry and new
     * ones start collapsed.
     */
    private void createLegendBox(MapController mc) {

        HashMap<String, Boolean> lismap = new HashMap<String, Boolean>();
        String lid, title;
        int layerType;
        boolean visible;
        Layer mapLayer;
        int sz = mc.getMapData().getMapLayerCount();
        for (int i = 0; i < sz; i++) {
            mapLayer = mc.getMapData().getMapLayerByIndex(i);
            lid = GisUtils.getMapLayerID(mapLayer);
            layerType = GisUtils.getMapLayerType(mapLayer);
            visible = mapLayer.isVisible();
            title = mapLayer.getTitle();
            if (title == null) {
                // Untitled layers are listed by their id.
                title = new String(lid);
            }
            if (first) {
                first = false;
            } else {
                legendBox.add(Box.createVerticalStrut(2));
            }
            LegendPanel lp = new LegendPanel(this, mc, title, lid, layerType, i, visible);
            Boolean state = mapLegItemState.get(lid);
            if (state == null) {
                state = false;
            }
            lismap.put(lid, state);
            legendBox.add(lp);

        }

        legendBox.revalidate();

        mapLegItemState = lismap;

    }

    /**
     * Restores selection and expansion after a rebuild. When the active layer is gone, or none was
     * set, the first panel is selected and becomes active.
     */
    private void updateLegItemsState() {

        boolean isSelectionSet = false;
        for (int i = 0; i < legendBox.getComponentCount(); i++) {
            if (legendBox.getComponent(i) instanceof LegendPanel) {
                LegendPanel lp = (LegendPanel) legendBox.getComponent(i);
                if (lp.equalLayerId(activeLayerId)) {
                    lp.setSelected(true);
                    isSelectionSet = true;
                }
                String lid = lp.getLayerId();
                Boolean expanded = mapLegItemState.get(lid);
                if (expanded != null) {
                    lp.setExpanded(expanded.booleanValue());
                } else {
                    lp.setExpanded(false);
                }
            }
        }

        if (!isSelectionSet) {
            for (int i = 0; i < legendBox.getComponentCount(); i++) {
                if (legendBox.getComponent(i) instanceof LegendPanel) {
                    LegendPanel lp = (LegendPanel) legendBox.getComponent(i);
                    lp.setSelected(true);
                    activeLayerId = lp.getLayerId();
                    break;
                }
            }
        }

    }

    private void clearLegendBox() {

        // Each panel's listeners are removed before the panels are dropped from the box.
        int compCount = legendBox.getComponentCount();
        for (int i = 0; i < compCount; i++) {
            if (legendBox.getComponent(i) instanceof LegendPanel) {
                ((LegendPanel) legendBox.getComponent(i)).removeListeners();
            }
        }

        legendBox.removeAll();
        legendBox.repaint();
        first = true;

    }

    /**
     * It sets the expanded/collapsed state of the legend items contained in the
     * legend.
     *
     * @param expanded true (expanded) or false (collapsed)
     *
     */
    private void expandAllLegItems(boolean expanded) {
        for (int i = 0; i < legendBox.getComponentCount(); i++) {
            if (legendBox.getComponent(i) instanceof LegendPanel) {
                LegendPanel lp = ((LegendPanel) legendBox.getComponent(i));
                lp.setExpanded(expanded);
                // Recorded so the state survives the next legend rebuild.
                mapLegItemState.put(lp.getLayerId(), expanded);
            }
        }
    }

    /**
     * It sets the visible/invisible state of the legend items contained in the
     * legend. This also implies the visible/invisible state of the map layer
     * associated to each legend item.
     *
     * @param visible true (visible) or false (invisible)
     *
     */
    private void showHideAllMapLayers(boolean visible) {
        ArrayList<String> vec = new ArrayList<String>();
        for (int i = 0; i < legendBox.getComponentCount(); i++) {
            if (legendBox.getComponent(i) instanceof LegendPanel) {
                LegendPanel lp = ((LegendPanel) legendBox.getComponent(i));
                lp.setVisibleState(visible, false);
                vec.add(lp.getLayerId());
            }
        }
        // Map layer visibility is changed in one call for all ids, after the panels are updated.
        mapController.getMapData().setVisible(vec, visible);
    }

    /**
     * It returns the parent frame.
     *
     * @return the parent frame
     */
    public MainFrame getParentFrame() {
        return parentFrame;
    }

    /**
     * It returns the loaded map.
     *
     * @return the loaded map
     */
    public MapController getMapController() {
        return mapController;
    }

    /**
     * It set the loaded map represented by a MapController object. This
     * triggers the construction of the legend items related to the map layers
     * contained in the map.
     *
     * @param mapController the loaded map
     * @throws Exception in case of error
     */
    public void setMapController(MapController mapController) throws Exception {
        // Stops listening to the previous map before switching, so its events no longer rebuild
        // this legend.
        if (this.mapController != null) {
            this.mapController.deleteObserver(this);
        }
        // A null map, or one whose data is not valid, empties the legend and leaves no controller.
        if ((mapController != null) && (mapController.getMapData().isMapDataValid())) {
            this.mapController = mapController;
            this.mapController.addObserver(this);
            clearLegendBox();
            createLegendBox(mapController);
            updateLegItemsState();
        } else {
            this.mapController = null;
            clearLegendBox();
        }
        repaint();
    }

    /**
     * This returns the identifier of the currently selected legend item.
     *
     * @return the identifier of the currently selected legend item
     */
    public String getActiveLayerId() {
        return activeLayerId;
    }

    /**
     * It sets the state (expanded/collapsed) of the specified legend item.
     *
     * @param lid layer id of the item
     * @param expanded true (expanded) or false (collapsed)
     */
    public void setExpandedState(String lid, boolean expanded) {
        // Ids not in the current legend are ignored, so the map only ever holds current layers.
        if (!mapLegItemState.containsKey(lid)) {
            return;
        }
        mapLegItemState.put(lid, expanded);
    }

    /**
     * It sets the legend item given in input as the selected one; all other
     * items will be deselected.
     *
     * @param selItem the selected legend item
     */
    public void setSelectedLegItem(LegendPanel selItem) {
        // selItem must not be null when the legend has panels, because equals is called on it for
        // each one.
        int compCount = legendBox.getComponentCount();
        for (int i = 0; i < compCount; i++) {
            if (legendBox.getComponent(i) instanceof LegendPanel) {
                LegendPanel lp = (LegendPanel) legendBox.getComponent(i);
                if (selItem.equals(lp)) {
                    lp.setSelected(true);
                    activeLayerId = lp.getLayerId();
                } else {
                    lp.setSelected(false);
                }
            }
        }
    }

    /**
     * It returns the index of the last legend item located at a lower or equal
     * y-coordinate.
     *
     * @param ycoord the y-coordinate
     * @return the index of the legend item at the given y-coordinate
     */
    public int getLegItemIndexByYcoord(int ycoord) {

        // Only LegendPanel components are counted, so the spacers between panels are skipped. With
        // panels at y 0, 32 and 64: y 45 gives 1, y 32 gives 1, y above the first gives 0, y past
        // the last gives 2; an empty legend gives -1.
        int panelsCount = 0;
        int sz = this.legendBox.getComponentCount();
        for (int i = 0; i < sz; i++) {
            if (legendBox.getComponent(i) instanceof LegendPanel) {
                LegendPanel legPanel = (LegendPanel) legendBox.getComponent(i);
                int curY = legPanel.getY();
                // Component 0 is a panel whenever the legend has one, because no spacer precedes
                // the first panel.
                if (i <= 0) {
                    if (ycoord <= curY) {
                        return 0;
                    }
                } else {
                    if (ycoord < curY) {
                        return panelsCount - 1;
                    }
                }
                panelsCount++;
            }
        }
        return panelsCount - 1;

    }

    /**
     * It returns the data flavor used in the drag and drop operations within
     * the LegendPanel components.
     *
     * @return the data flavor used in the drag and drop operations within the
     * LegendPanel components
     * @throws Exception in case of error
     */
    public static DataFlavor getSupportedDataFlavor() throws Exception {
        // The JVM-local object reference type makes the transfer carry the LegendPanel instance
        // itself, usable only within this JVM. The constructor throws ClassNotFoundException if
        // the class cannot be loaded.
        if (supportedDataFlavor == null) {
            supportedDataFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=com.selredex.gisde.ui.layer.leg.LegendPanel");  //NOI18N
        }
        return supportedDataFlavor;
    }

    /**
     * The update() method of the Observer interface is called when a notification
     * occurs.
     *
     * @param obj the Object that has triggered the notification
     * @param arg arguments of the notification
     */
    @Override
    public void update(Observable obj, Object arg) {

        if (!(obj instanceof MapController)) {
            return;
        }

        // arg is cast to MapEvent; any other type throws ClassCastException.
        MapEvent mapEvent = (MapEvent) arg;

        switch (mapEvent.getEventType()) {
            // These event types rebuild the whole legend; all others leave it as is.
            case 5:
            case 100:
            case 101:
            case 103:
            case 104:
                clearLegendBox();
                createLegendBox(mapController);
                updateLegItemsState();
                break;
            default:
                break;
        }

    }
}
