/*
 * Builds a dialog pane that creates a new Project or edits an existing one from a name, a
 * description, a list of map layers and the map units. Layers come from shape files, rasters or
 * PostGIS sources and go into a LayerListModel, which every other method reads by casting the
 * JList's model. After the first layer is added, the CRS text and the unit selector are refreshed
 * from that model. On OK, handleOkAction checks the input and builds a MapController and a
 * MapDataSourceManager from the model. When setProject has been called first, the project it
 * stored is updated in place instead of a new one being made.
 */
package com.selredex.gisde.ui.prj;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapData;
import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.Project;
import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.data.MapDataSourceManager;
import com.selredex.gisde.data.PostgisMapDataSource;
import com.selredex.gisde.data.RasterMapDataSource;
import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.ui.utils.DlgContainer;
import com.selredex.gisde.ui.utils.DlgContainerItem;
import com.selredex.gisde.ui.utils.DropDownButton;
import com.selredex.gisde.ui.utils.LimitedTextField;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.ui.utils.UiComponentBuilder;
import com.selredex.gisde.ui.utils.UnitSelector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.geotools.map.Layer;

public class PrjConfigPane extends JPanel
        implements DlgContainerItem {

    // GUI Components
    private LimitedTextField txtPrjName = new LimitedTextField(16);
    /**
     * The description mirrors the project name while autoRepeatName is true; see the document
     * listener set up in guiInit.
     */
    private LimitedTextField txtPrjDescr = new LimitedTextField(64);
    private JTextField txtCreationDate = new JTextField();
    private JList lstMapLayers = new JList();
    /**
     * This placeholder text stays until updateCrsComponentsState replaces it with the model's CRS
     * as WKT.
     */
    private JTextArea txtMapCRS = new JTextArea("Local CRS (Coordinate Reference System)");
    /**
     * Starts disabled with SI.METER selected; it is enabled only when the layers use a local CRS.
     */
    private UnitSelector cmbUnitSelector = new UnitSelector();
    // some constants
    private int titleWidth = 150, cmpWidth = 250;
    private Font tahoma12b = new Font("Tahoma", Font.BOLD, 12);
    private Font tahoma12p = new Font("Tahoma", Font.PLAIN, 12);
    // variable members
    private boolean autoRepeatName = true;
    /**
     * Holds the PostGIS sources the user can choose from, not only those in use. It is passed to
     * the PostGIS dialog, narrowed after each PostGIS add, and merged into an edited project's
     * manager on OK.
     */
    private MapDataSourceManager postgisDsManager = new MapDataSourceManager();
    /**
     * While true, the next successful layer add refreshes the CRS display and unit selector and
     * then clears the flag. It is set again when the list becomes empty, so the first layer of a
     * new list is used again.
     */
    private boolean crsNeedUpdate = true;
    /**
     * Stays null for a new project until OK succeeds. Once set, handleOkAction updates this
     * project instead of creating another.
     */
    private Project project = null;

    public PrjConfigPane() {
        guiInit();
    }

    /**
     * Seeds the PostGIS source manager before the GUI is built; a source that addDataSource
     * rejects is skipped silently.
     */
    public PrjConfigPane(ArrayList<MapDataSource> vecDs) {
        if (vecDs != null) {
            for (MapDataSource ds : vecDs) {
                try {
                    this.postgisDsManager.addDataSource(ds);
                } catch (Exception ex) {
                }
            }
        }
        guiInit();
    }

    /**
     * Builds the components first and only then adds the listener, so the listener never fires
     * while the panel is being set up.
     */
    private void guiInit() {
        this.setLayout(new java.awt.BorderLayout());
        this.add(createMainPrjSettingsPane());

        // add document listener for name field
        this.txtPrjName.getDocument().addDocumentListener(new DocumentListener() {

            // Each typed or deleted character copies the whole name into the description. For
            // example, typing "Roads" leaves the description as "Roads" unless setProject has
            // disabled mirroring.
            public void insertUpdate(DocumentEvent e) {
                if (autoRepeatName) {
                    txtPrjDescr.setText(txtPrjName.getText());
                }
            }

            public void removeUpdate(DocumentEvent e) {
                if (autoRepeatName) {
                    txtPrjDescr.setText(txtPrjName.getText());
                }
            }

            // Attribute-only changes do not alter the text, so there is nothing to mirror.
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private JPanel createMainPrjSettingsPane() {
        JPanel mainPane = new JPanel();
        mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.PAGE_AXIS));
        mainPane.add(Box.createVerticalStrut(10));

        mainPane.add(UiComponentBuilder.createGroupHeader(
                I18nHelper.getLangResources().getString("prjs_gs"), titleWidth, tahoma12b));
        mainPane.add(Box.createVerticalStrut(15));
        mainPane.add(UiComponentBuilder.createTitledTextField(
                I18nHelper.getLangResources().getString("prjs_prjname") + ": ", titleWidth, tahoma12p, txtPrjName, cmpWidth, 0));
        mainPane.add(Box.createVerticalStrut(10));
        mainPane.add(UiComponentBuilder.createTitledTextField(
                I18nHelper.getLangResources().getString("prjs_prjdescr") + ": ", titleWidth, tahoma12p, txtPrjDescr, cmpWidth, 0));
        mainPane.add(Box.createVerticalStrut(10));
        mainPane.add(UiComponentBuilder.createTitledTextField(
                I18nHelper.getLangResources().getString("prjs_prjdate") + ":", titleWidth, tahoma12p, txtCreationDate, cmpWidth, 0));
        // A new project shows today's date; setProject replaces it with the stored creation date.
        txtCreationDate.setText(UIUtils.getCurrentDateTime("yyyy-MM-dd"));
        txtCreationDate.setEditable(false);

        mainPane.add(Box.createVerticalStrut(15));

        mainPane.add(UiComponentBuilder.createGroupHeader(
                I18nHelper.getLangResources().getString("prjs_mapss"), titleWidth, tahoma12b));
        mainPane.add(Box.createVerticalStrut(15));
        mainPane.add(createMapLayerSelector());
        // Every later method casts the list model to LayerListModel, so the list must hold this
        // type from the start.
        this.lstMapLayers.setModel(new LayerListModel());

        mainPane.add(Box.createVerticalStrut(10));
        mainPane.add(UiComponentBuilder.createTitledTextArea(
                I18nHelper.getLangResources().getString("prjs_crs") + ": ", titleWidth, tahoma12p, txtMapCRS, cmpWidth, 50, 1));
        txtMapCRS.setEditable(false);

        mainPane.add(Box.createVerticalStrut(10));
        mainPane.add(UiComponentBuilder.createTitledComboBox(
                I18nHelper.getLangResources().getString("prjs_mu") + ":", titleWidth, tahoma12p, cmbUnitSelector, cmpWidth, 0));
        // Shown as the default until the layers decide the units; handleOkAction still refuses an
        // empty selection.
        this.cmbUnitSelector.setSelectedUnit(SI.METER);
        this.cmbUnitSelector.setEnabled(false);
        mainPane.add(Box.createVerticalStrut(10));

        return mainPane;
    }

    /**
     * Lays out a label, the scrollable layer list and a toolbar. The toolbar holds a drop-down add
     * button with shape, PostGIS and raster entries, plus a delete button for the selected layer.
     */
    private JPanel createMapLayerSelector() {
        JPanel selector = new JPanel(new java.awt.BorderLayout());
        JLabel label = new JLabel(I18nHelper.getLangResources().getString("prjs_selml") + ":");
        label.setFont(tahoma12p);
        label.setPreferredSize(new Dimension(150, 21));
        selector.add(label, java.awt.BorderLayout.NORTH);
        lstMapLayers.setFont(new Font("Arial", Font.PLAIN, 12));
        lstMapLayers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane scroll = new JScrollPane(lstMapLayers);
        scroll.setPreferredSize(new Dimension(400, 100));
        selector.add(scroll);

        JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
        toolbar.setFloatable(false);
        toolbar.setBorderPainted(false);
        toolbar.setRollover(true);
        toolbar.setOpaque(false);
        toolbar.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));

        JPopupMenu jpm = new JPopupMenu();
        JMenuItem jmiShape = new JMenuItem(I18nHelper.getLangResources().getString("prjs_addshape") + "...");
        jmiShape.setFont(tahoma12p);
        jmiShape.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                handleAddLayer_Shape();
            }
        });
        jpm.add(jmiShape);
        JMenuItem jmiPostgis = new JMenuItem(I18nHelper.getLangResources().getString("prjs_addpostgis") + "...");
        jmiPostgis.setFont(tahoma12p);
        jmiPostgis.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                handleAddLayer_Postgis();
            }
        });
        jpm.add(jmiPostgis);
        JMenuItem jmiRaster = new JMenuItem(I18nHelper.getLangResources().getString("prjs_addraster") + "...");
        jmiRaster.setFont(tahoma12p);
        jmiRaster.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                handleAddLayer_Raster();
            }
        });
        jpm.add(jmiRaster);

        ImageIcon imgArrow = UIUtils.createImageIcon("ui/img/arr_down.png");
        DropDownButton btnAdd = new DropDownButton(I18nHelper.getLangResources().getString("prjs_addml"), imgArrow, jpm);
        btnAdd.setFont(tahoma12p);
        btnAdd.setPreferredSize(new Dimension(150, 21));
        btnAdd.setHorizontalAlignment(SwingConstants.LEFT);
        btnAdd.setBorderPainted(true);
        // Clicking the button's main part does the same as the first menu entry and adds a shape
        // file.
        btnAdd.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                handleAddLayer_Shape();
            }
        });

        btnAdd.addToToolBar(toolbar);
        toolbar.addSeparator(new Dimension(4, 3));
        JButton btnDelete = new JButton(I18nHelper.getLangResources().getString("prjs_delete"));
        btnDelete.setFont(tahoma12p);
        btnDelete.setPreferredSize(new Dimension(80, 21));
        btnDelete.setBorderPainted(true);
        btnDelete.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                removeSelItemFromList();
            }
        });
        toolbar.add(btnDelete);

        selector.add(toolbar, java.awt.BorderLayout.SOUTH);
        return selector;
    }

    /**
     * Asks for one .shp file and adds it as a shape data source. If the user cancels, getPathTo
     * returns null and nothing changes; if the source cannot be built, a warning is shown and the
     * list and CRS flag stay as they were.
     */
    private void handleAddLayer_Shape() {
        String[] ext = {"shp"};
        FileFilter ff = UIUtils.getFilterFor(ext, "Shape File (*.shp)");
        ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
        vecff.add(ff);
        File shapeFile = UIUtils.getPathTo(this, "Add Shape File...", 1, vecff);
        if (shapeFile != null) {
            try {
                ShapeMapDataSource ds = new ShapeMapDataSource(shapeFile);
                ((LayerListModel) lstMapLayers.getModel()).addShapeItem(ds);
                // Runs only after the item was added, so the model already has a layer to report a
                // CRS from.
                if (crsNeedUpdate) {
                    updateCrsComponentsState();
                    crsNeedUpdate = false;
                }
            } catch (Exception ex) {
                System.err.println("PrjConfigPane.handleAddLayer_Shape - " + ex.toString());
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_addlayer") + "! [ " + ex.toString() + " ]", "Error", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Opens a modal dialog seeded with the known PostGIS sources. Only when the dialog returns
     * true are the chosen source and layer ID added to the list.
     */
    private void handleAddLayer_Postgis() {
        PrjPostgisDsPane dsPane = new PrjPostgisDsPane(this.postgisDsManager.getDataSourceByType(MapDataSource.DS_POSTGIS));
        DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("prjs_addpgl") + "...",
                true, dsPane);

        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
            try {
                PostgisMapDataSource ds = dsPane.getSelMapDataSource();
                ((LayerListModel) lstMapLayers.getModel()).addPostgisItem(ds, dsPane.getSelMapLayerID());
                if (crsNeedUpdate) {
                    updateCrsComponentsState();
                    crsNeedUpdate = false;
                }

                // update list of available postgis data sources
                this.postgisDsManager.retainAll(dsPane.getAvMapDataSources());
            } catch (Exception ex) {
                System.err.println("PrjConfigPane.handleAddLayer_Postgis - " + ex.toString());
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_addlayer") + "! [ " + ex.toString() + " ]", "Error", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Offers four file filters: Arc grid, Grass grid, world image and GeoTIFF. Any chosen file
     * becomes a RasterMapDataSource, with the same error handling as shape files.
     */
    private void handleAddLayer_Raster() {
        ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
        String[] ext1 = {"asc", "arx"};
        vecff.add(UIUtils.getFilterFor(ext1, "ASCII Arc GRID File (*.asc)"));
        String[] ext2 = {"grass"};
        vecff.add(UIUtils.getFilterFor(ext2, "ASCII Grass GRID File (*.grass)"));
        String[] ext3 = {"jpg", "jpeg", "gif", "tiff", "png"};
        vecff.add(UIUtils.getFilterFor(ext3, "World Image File (*.jpg, *.jpeg, *.gif, *.tiff, *.png)"));
        String[] ext4 = {"gtiff"};
        vecff.add(UIUtils.getFilterFor(ext4, "Geo Tiff File (*.gtiff)"));
        File rasterFile = UIUtils.getPathTo(this, "Add Raster File...", 1, vecff);
        if (rasterFile != null) {
            try {
                RasterMapDataSource ds = new RasterMapDataSource(rasterFile);
                ((LayerListModel) lstMapLayers.getModel()).addRasterItem(ds);
                if (crsNeedUpdate) {
                    updateCrsComponentsState();
                    crsNeedUpdate = false;
                }
            } catch (Exception ex) {
                System.err.println("PrjConfigPane.handleAddLayer_Raster - " + ex.toString());
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_addlayer") + "! [ " + ex.toString() + " ]", "Error", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Does nothing when no row is selected. Otherwise it removes that row and keeps a selection on
     * the row now at the same position, or on the last row. For example, removing index 2 of 3
     * selects index 1, and removing index 0 of 3 selects the new index 0.
     */
    private void removeSelItemFromList() {
        int selIndex = this.lstMapLayers.getSelectedIndex();
        if (selIndex < 0) {
            return;
        }

        LayerListModel listModel = (LayerListModel) this.lstMapLayers.getModel();
        listModel.removeItem(selIndex);
        int sz = listModel.getSize();
        // An empty list sets the flag again, so the CRS display is refreshed from whichever layer
        // is added next.
        if (sz <= 0) {
            crsNeedUpdate = true;
        } else {
            if (selIndex < sz) {
                this.lstMapLayers.setSelectedIndex(selIndex);
            } else {
                this.lstMapLayers.setSelectedIndex(sz - 1);
            }
        }
    }

    /**
     * Shows the model's CRS as WKT. A local CRS has no units of its own, so the selector is
     * enabled and cleared, and the user must pick a unit before handleOkAction accepts the input.
     * Otherwise the selector is disabled and shows the CRS's units.
     */
    private void updateCrsComponentsState() {
        LayerListModel listModel = (LayerListModel) this.lstMapLayers.getModel();
        String wkt = listModel.getCRSAsWkt();
        this.txtMapCRS.setText(wkt);
        if (listModel.isLocalCRS()) {
            this.cmbUnitSelector.setEnabled(true);
            this.cmbUnitSelector.setSelectedIndex(-1);
        } else {
            this.cmbUnitSelector.setEnabled(false);
            this.cmbUnitSelector.setSelectedUnit(listModel.getMapUnits());
        }
    }

    /**
     * The unit selector decides the map units only for a local CRS; a defined CRS uses the
     * no-argument constructor. Layers are added in list order, and a layer that fails to add is
     * logged and skipped, so the map can have fewer layers than the list.
     */
    private MapController createMapController(LayerListModel lmodel) {
        Unit mapUnits = this.cmbUnitSelector.getSelectedUnit();
        MapController mapController;
        if (lmodel.isLocalCRS()) {
            mapController = new MapController(mapUnits);
        } else { // defined coordinate reference system
            mapController = new MapController();
        }

        Layer mapLayer;
        int sz = lmodel.getSize();
        // An edited project keeps its layers' legends; its old map data is disposed but still holds them.
        MapData oldMapData = (this.project != null) ? this.project.getMapController().getMapData() : null;
        for (int i = 0; i < sz; i++) {
            mapLayer = lmodel.getMapLayerAt(i);
            try {
                mapController.getMapData().addMapLayer(mapLayer, (oldMapData != null) ? oldMapData.getMapLayerLegend(GisUtils.getMapLayerID(mapLayer)) : null);
            } catch (Exception ex) {
                System.err.println("PrjConfigPane.createMapController: Error adding map layer \"" +
                        GisUtils.getMapLayerID(mapLayer) + "\" to context! Details: " + ex.toString());
            }
        }

        // The first list entry becomes the active layer; an empty model leaves the active layer
        // unset.
        if (sz > 0) {
            mapController.setActiveLayerName(0);
        }

        return mapController;
    }

    /**
     * Collects each layer's data source once, checked with getDataSourceIndex. For example, two
     * PostGIS layers from the same source give one manager entry. A failing source is logged and
     * skipped.
     */
    private MapDataSourceManager createMapDsManager(LayerListModel lmodel) {
        MapDataSourceManager mng = new MapDataSourceManager();
        MapDataSource ds;
        int sz = lmodel.getSize(), index;
        for (int i = 0; i < sz; i++) {
            ds = lmodel.getMapDataSourceAt(i);
            try {
                index = mng.getDataSourceIndex(ds);
                if (index < 0) {
                    mng.addDataSource(ds);
                }
            } catch (Exception ex) {
                System.err.println("PrjConfigPane.createMapDsManager: " + ex.toString());
            }
        }
        return mng;
    }

    public JPanel getContentPane() {
        return this;
    }

    /**
     * Checks, in this order, a non-blank name, a non-blank description, at least one layer and a
     * selected unit. The first failed check shows a warning and returns false so the dialog stays
     * open. A true result means getProject now returns the created or updated project.
     */
    public boolean handleOkAction() {
        String prjName = this.txtPrjName.getText();
        // Text that is only whitespace counts as empty.
        if (prjName == null || prjName.trim().length() <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_prjname") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        String prjDescr = this.txtPrjDescr.getText();
        if (prjDescr == null || prjDescr.trim().length() <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_prjdescr") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        LayerListModel lmodel = (LayerListModel) this.lstMapLayers.getModel();
        if (lmodel.getSize() <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_prjlayers") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (this.cmbUnitSelector.getSelectedUnit() == null) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_prjmu") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        try {
            // With no project stored, the controller and source manager are built fresh from the
            // layer list.
            if (this.project == null) {
                this.project = new Project(prjName, prjDescr);
                project.setMapController(createMapController(lmodel));
                project.setMapDsManager(createMapDsManager(lmodel));
            } else {
                project.setName(prjName);
                project.setDescription(prjDescr);

                MapController mc = project.getMapController();
                if (mc != null) {
                    // The old map data is disposed before the new controller is built;
                    // createMapController still reads legends from it through
                    // project.getMapController().
                    mc.getMapData().dispose();
                }

                project.setMapController(createMapController(lmodel));

                MapDataSourceManager mng = project.getMapDsManager();
                // The edited project's manager is passed the union of the known PostGIS sources
                // and every source the listed layers use, so sources the layers still need and
                // known PostGIS connections are both included.
                ArrayList<MapDataSource> vecds = postgisDsManager.getAllDataSources(); // add available postgis sources
                if (vecds == null) {
                    vecds = new ArrayList<MapDataSource>();
                }
                vecds.addAll(createMapDsManager(lmodel).getAllDataSources()); // add all from GUI config pane
                mng.retainAll(vecds);
                project.setMapDsManager(mng);
            }

            return true;
        } catch (Exception ex) {
            System.err.println("PrjConfigPane.handleOkAction - " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_prjcreate") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    public boolean handleCancelAction() {
        return true;
    }

    public Project getProject() {
        return this.project;
    }

    /**
     * Loads an existing project into the form for editing and rejects a null or invalid project
     * with an exception. Each map layer is matched to its data source by layer ID; a layer whose
     * ID has no source is left out of the list. The project is stored last, so a later OK updates
     * it rather than creating a new one.
     */
    public void setProject(Project project)
            throws Exception {
        if (project == null || !project.isValid()) {
            throw new Exception("PrjConfigPane.setProject: Project is not correct!");
        }

        // Cleared before the fields are filled, so later edits to the name leave the loaded
        // description unchanged.
        this.autoRepeatName = false;
        this.txtPrjName.setText(project.getName());
        this.txtPrjDescr.setText(project.getDescription());
        this.txtCreationDate.setText(UIUtils.getDateTime("yyyy-MM-dd", project.getCreationDate()));

        MapDataSourceManager mng = project.getMapDsManager();
        LayerListModel lmodel = new LayerListModel();
        MapController mc = project.getMapController();

        String lid;
        int index;
        MapDataSource ds;
        // Layers are read in the map's order, so the list shows them in that same order.
        for (int i = 0; i < mc.getMapData().getMapLayerCount(); i++) {
            lid = GisUtils.getMapLayerID(mc.getMapData().getMapLayerByIndex(i));
            index = mng.getDataSourceIndexByLid(lid);
            if (index < 0) {
                continue;
            }
            // Only the types named below are added; a source of any other type is skipped without
            // error.
            ds = mng.getDataSource(index);
            // data source type codes: 1 = postgis, 10 = shape, 20/30/31 = raster
            switch (ds.getType()) {
                case MapDataSource.DS_POSTGIS:
                    // PostGIS items take the layer ID as well, because one source can serve
                    // several layers.
                    lmodel.addPostgisItem((PostgisMapDataSource) ds, lid);
                    break;
                case MapDataSource.DS_SHAPE:
                    lmodel.addShapeItem((ShapeMapDataSource) ds);
                    break;
                case MapDataSource.DS_ARCGRID:
                case MapDataSource.DS_WORLDIMAGE:
                case MapDataSource.DS_GEOTIFF:
                    lmodel.addRasterItem((RasterMapDataSource) ds);
            }
        }

        // The new model replaces the list's model as a whole, dropping any items the list held
        // before.
        this.lstMapLayers.setModel(lmodel);
        this.postgisDsManager.retainAll(project.getMapDsManager().getDataSourceByType(MapDataSource.DS_POSTGIS));
        // This call can clear the unit selection for a local CRS, so the project's stored units
        // are set on the next line, after it.
        this.updateCrsComponentsState();
        this.cmbUnitSelector.setSelectedUnit(project.getMapController().getMapData().getMapUnits());

        // The display already matches the loaded layers, so the next add must not refresh it.
        this.crsNeedUpdate = false;
        this.project = project;
    }

    /**
     * Returns the PostGIS-type entries of the pane's source manager, the same kind of list the
     * second constructor accepts.
     */
    public ArrayList<MapDataSource> getAvPostgisDataSources() {
        return this.postgisDsManager.getDataSourceByType(MapDataSource.DS_POSTGIS);
    }
}
