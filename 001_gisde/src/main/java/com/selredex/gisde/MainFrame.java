/*
 * Main Swing window of a desktop GIS editor: it builds the menu, three toolbars, the map pane, the
 * layer manager and the status bar, and routes each menu or toolbar action to the active Project
 * and its MapController. At most one project is open at a time, held in activePrj; each action
 * returns early when it is null. A project is wired into the panes and observers by initActivePrj,
 * and then setCurMapMode re-applies the remembered map mode to it. Closing restores the shape-file
 * backups taken on entering an editing mode, and saving drops them. A frame-wide pool of PostGIS
 * data sources is passed to the project, layer and query dialogs, and is trimmed after each one to
 * the sources they report.
 */
package com.selredex.gisde;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapPane;
import com.talvalor.gislib3.legend.LayerLegInfo;
import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.data.MapDataSourceManager;
import com.selredex.gisde.data.PostgisMapDataSource;
import com.selredex.gisde.data.RasterMapDataSource;
import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.ui.EditToolbar;
import com.selredex.gisde.ui.MapQueryBuilder;
import com.selredex.gisde.ui.PrjToolbar;
import com.selredex.gisde.ui.SpatialAltsMng;
import com.selredex.gisde.ui.StatusBar;
import com.selredex.gisde.ui.ViewToolbar;
import com.selredex.gisde.ui.layer.LayerAttrsDlg;
import com.selredex.gisde.ui.layer.LayerMngPane;
import com.selredex.gisde.ui.layer.LayerPropsPane;
import com.selredex.gisde.ui.layer.creator.NewRasterLayerCreator;
import com.selredex.gisde.ui.layer.creator.NewVecLayerCreator;
import com.selredex.gisde.ui.layer.legeditor.LegDataHolder;
import com.selredex.gisde.ui.layer.legeditor.LegEditorPane;
import com.selredex.gisde.ui.prj.PrjConfigPane;
import com.selredex.gisde.ui.prj.PrjPostgisDsPane;
import com.selredex.gisde.ui.prj.SettingsPane;
import com.selredex.gisde.ui.utils.DlgContainer;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.ui.utils.WzrdContainer;
import com.selredex.gisde.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.geotools.map.Layer;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class MainFrame extends JFrame {

    /**
     * The single open project, or null when none is open; almost every public action checks it
     * first and does nothing when it is null.
     */
    private Project activePrj = null;
    private MainMenu mainMenu = null;
    /**
     * One map pane lives for the whole frame; projects are attached to it and detached from it
     * through setMapController rather than by replacing the component.
     */
    private MapPane mapPane = new MapPane();
    private LayerMngPane layerMngPane = new LayerMngPane(this);
    private LayerAttrsDlg layerAttrsDlg = new LayerAttrsDlg(this, I18nHelper.getLangResources().getString("la_mattrs"));
    private SpatialAltsMng spatialAltsMng = new SpatialAltsMng(this, I18nHelper.getLangResources().getString("spa_spa"));
    /**
     * Frame-wide pool of PostGIS data sources, kept across projects, so that a new project or
     * layer dialog can offer connections that were already made.
     */
    private MapDataSourceManager globalPostgisDsManager = new MapDataSourceManager();
    /**
     * The chosen map mode outlives projects: when a new project is wired in,
     * setCurMapMode(curMapMode) pushes this stored value to its controller.
     */
    private int curMapMode = MapController.MODE_MAP_PANNING;
    private StatusBar statusBar = new StatusBar();
    private PrjToolbar prjToolbar = null;
    private ViewToolbar viewToolbar = null;
    private EditToolbar editToolbar = null;
    /**
     * When true, the window-closing listener is installed and close() ends the JVM; when false,
     * neither happens from this class.
     */
    private boolean terminateAfterClose = false;

    /**
     * The frame title set here differs in case from the one updateFrameTitle builds, so it is
     * replaced as soon as a project or layer updates the title.
     */
    public MainFrame(boolean terminateAfterClose) {
        super("Talvalor GIS DE");
        this.terminateAfterClose = terminateAfterClose;
        // Only the terminating variant routes the window's close button to close(), which disposes
        // map data, restores backups and calls System.exit.
        if (terminateAfterClose) {
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    close();
                }
            });

        }
        mapPane.setFillColor(Color.WHITE);
        // guiInit must run before setCurMapMode and the menu update below, because both use the
        // status bar and mainMenu fields that guiInit fills in.
        guiInit();
        // With no project open, this only stores the mode and shows it in the status bar; the
        // cursor and a controller are set later, once a project exists.
        setCurMapMode(MapController.MODE_MAP_PANNING);
        //update menus state
        mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_CLOSE, false);

    }

    /**
     * Builds the layout: project toolbar on top, view toolbar on the left and edit toolbar at the
     * bottom of an inner panel, whose centre holds a split pane with the map on the left and the
     * layer manager on the right; the status bar sits below everything.
     */
    private void guiInit() {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());

        mainMenu = new MainMenu(this);
        setJMenuBar(mainMenu);

        //tool bars
        JPanel wrapper = new JPanel(new BorderLayout());
        prjToolbar = new PrjToolbar(this);
        wrapper.add(prjToolbar, BorderLayout.NORTH);
        viewToolbar = new ViewToolbar(this);
        wrapper.add(viewToolbar, BorderLayout.WEST);
        editToolbar = new EditToolbar(this);
        wrapper.add(editToolbar, BorderLayout.SOUTH);

        //content
        JPanel mapPaneWrapper = new JPanel(new BorderLayout());
        // A 4-pixel empty left margin inside a dark line border frames the map inside the split
        // pane.
        mapPaneWrapper.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0), BorderFactory.createLineBorder(Color.DARK_GRAY)));
        mapPaneWrapper.add(mapPane, BorderLayout.CENTER);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerSize(7);
        // A resize weight of 0.8 gives the map side 80% of any extra width when the window grows,
        // e.g. 100 extra pixels become 80 for the map and 20 for the layer manager.
        splitPane.setResizeWeight(0.8);
        splitPane.setOneTouchExpandable(true);
        splitPane.setLeftComponent(mapPaneWrapper);
        splitPane.setRightComponent(layerMngPane);
        wrapper.add(splitPane, BorderLayout.CENTER);
        contentPane.add(wrapper, BorderLayout.CENTER);

        //status bar
        contentPane.add(statusBar, BorderLayout.SOUTH);

        // The attribute and spatial-alternatives dialogs are created once, as fields, and only
        // centred here; they are shown later by the popup methods.
        UIUtils.dlgToScreenCenter(layerAttrsDlg);
        UIUtils.dlgToScreenCenter(spatialAltsMng);

        setContentPane(contentPane);
    }

    /**
     * Stores the mode and shows it in the status bar in all cases, but only touches a controller
     * and the cursor when a project is open. Callers invoke it again with the current mode after
     * wiring a new project or after saving, so that the controller learns the mode and editing
     * modes take fresh backups.
     */
    private void setCurMapMode(int mode) {
        this.curMapMode = mode;
        statusBar.displayMapState(mode);
        if (activePrj != null) {
            activePrj.getMapController().setMapMode(mode);
            // Each mode gets its own cursor: default for attribute viewing and selecting,
            // crosshair for both zoom modes, hand for panning, east-resize for distance measuring
            // and move for moving features; unknown modes fall back to the default cursor.
            switch (mode) {
                case MapController.MODE_ATTR_VIEWING:
                    mapPane.setCursor(Cursor.getDefaultCursor());
                    break;
                case MapController.MODE_SELECTING:
                    mapPane.setCursor(Cursor.getDefaultCursor());
                    break;
                case MapController.MODE_MAP_ZOOMING:
                    mapPane.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                    break;
                case MapController.MODE_MAP_ZOOMING_OUT:
                    mapPane.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                    break;
                case MapController.MODE_MAP_PANNING:
                    mapPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    break;
                case MapController.MODE_DIST_MEASURING:
                    mapPane.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                    break;
                // The three editing modes (7, 8, 9) back up the shape files every time they are
                // entered, before any edit can happen. close() and closeProject restore these
                // backups, and savePrj and savePrjAs remove them.
                case MapController.MODE_ADDING_FEATURES: {
                    activePrj.backupShapeFiles();
                    mapPane.setCursor(Cursor.getDefaultCursor());
                    break;
                }
                case MapController.MODE_CAPTURING_FEATURES: {
                    activePrj.backupShapeFiles();
                    mapPane.setCursor(Cursor.getDefaultCursor());
                    break;
                }
                case MapController.MODE_MOVING_FEATURES: {
                    activePrj.backupShapeFiles();
                    mapPane.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    break;
                }
                default:
                    mapPane.setCursor(Cursor.getDefaultCursor());
                    break;
            }
        }
    }

    /**
     * Writes the project XML to the chosen file and the layer legends to a companion file named
     * after it, then records the folder in the settings. For /home/u/city.d2g the legends go to
     * /home/u/city.d2g.d2l and /home/u is recorded.
     */
    private void savePrjToFile(File file) throws Exception {
        FileWriter fw = new FileWriter(file);
        String path = file.getCanonicalPath() + ".d2l";
        // The ".d2l" suffix holds no separator, so the last separator in path sits at the same
        // index as in the plain canonical path; the substring below uses that index to cut the
        // canonical path down to its folder.
        int indx = path.lastIndexOf(File.separator);
        // The writer is closed in finally even if toXml or write throws; the exception then
        // propagates, so legends are not written and the folder is not recorded.
        try {
            fw.write(activePrj.toXml());
        } finally {
            fw.close();
        }
        activePrj.getMapController().getMapData().saveLayerLegendsToFile(path);
        SettingsPane.addPath(file.getCanonicalPath().substring(0, indx));
    }

    /**
     * Releases everything tied to a project and detaches the shared panes from it. The caller must
     * still set activePrj to null itself, since assigning null to the parameter only clears the
     * local copy. Any exception is printed, and the steps after the failing one are skipped.
     */
    private void closeProject(Project prj) {
        if (prj == null) {
            return;
        }
        try {
            //remove non-vector data sources
            ArrayList<MapDataSource> vecds = prj.getMapDsManager().getDataSourceByType(MapDataSource.DS_POSTGIS);
            if (vecds != null && vecds.size() > 0) {
                prj.getMapDsManager().retainAll(vecds);
            } else {
                prj.getMapDsManager().removeAll();
            }
            prj.getMapController().getMapData().dispose();
            // Restoring the backups puts the shape files back as they were before the first edit
            // since the last save, so unsaved edits are discarded on close.
            prj.restoreBackedupShapeFiles();
            prj = null;

            // Passing null detaches the layer manager and map pane, which leaves them empty until
            // another project is wired in by initActivePrj.
            layerMngPane.setMapController(null);
            mapPane.setMapController(null);
            statusBar.displayHint(null);
            statusBar.displayMapUnits(null);
            updateFrameTitle(null);

            //update menus state
            mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_CLOSE, false);
        } catch (Exception ex) {
            System.err.println("MainFrame.closeProject: " + ex.toString());
        }
    }

    /**
     * Returns the map CRS as WKT for layer creation, or null when no project is open, the map has
     * no CRS, or GisUtils reports the CRS as local. The creators receive this null when they have
     * to get a CRS some other way.
     */
    private String getMapCrsAsWkt() {
        String wktCrs = null;
        // only a non-local CRS is exported as WKT
        if (activePrj != null) {
            CoordinateReferenceSystem crs = activePrj.getMapController().getMapData().getCoordinateReferenceSystem();
            if (crs != null) {
                if (!GisUtils.isLocalCRS(crs)) {
                    wktCrs = crs.toWKT();
                }
            }
        }
        return wktCrs;
    }

    /**
     * Wires activePrj into the shared UI: both panes get its controller, and the attribute dialog,
     * spatial alternatives manager and main menu are registered as its observers. It requires
     * activePrj to be non-null and is followed by setCurMapMode at every call site, so the
     * controller also receives the current mode.
     */
    private void initActivePrj() throws Exception {
        layerMngPane.setMapController(activePrj.getMapController());
        mapPane.setMapController(activePrj.getMapController());
        activePrj.getMapController().addObserver(layerAttrsDlg);
        activePrj.getMapController().addObserver(spatialAltsMng);
        activePrj.getMapController().addObserver(mainMenu);
        // Status bar shows the map units and the project description as the hint.
        updateMapUnitsStatus();
        statusBar.displayHint(activePrj.getDescription());
    }

    /**
     * Adds the layer to the active project, or to a new default project when none is open; that
     * project becomes active only once the layer has joined it. Returns true for a new project.
     */
    private boolean addLayerToActivePrj(MapDataSource ds, String layerId, String title) throws Exception {
        // The new default project is only assigned to activePrj after addMapLayer succeeds, so a
        // failing layer leaves activePrj as it was, null included.
        boolean newPrj = (activePrj == null);
        Project prj = newPrj ? new Project("Project", "Default project") : activePrj;
        prj.addMapLayer(ds, layerId, title);
        activePrj = prj;
        return newPrj;
    }

    /**
     * Opens a shapefile as a layer of the active project, creating a default project first when
     * none is open. When a project was created, it is wired into the UI and given the current
     * mode; in either case the title is refreshed and the file's folder is remembered in the
     * settings.
     */
    private void addVectorLayerToMapContext(File shapeFile, String title) throws Exception {
        //init shapefile
        if (shapeFile == null) {
            throw new Exception("Vector file is not specified (empty or null)!");
        }
        ShapeMapDataSource shpds = new ShapeMapDataSource(shapeFile);

        //add layer to active project
        boolean needInitialization = addLayerToActivePrj(shpds, null, title);
        // True only when addLayerToActivePrj created the project, so an existing project is not
        // wired in a second time.
        if (needInitialization) {
            initActivePrj();
            setCurMapMode(this.curMapMode);
        }
        // Called after the layer set changes; the same call follows the PostGIS and raster
        // additions and a layer deletion that leaves layers behind.
        mapPane.getMapController().setInitialGeoRect(null);
        updateFrameTitle(activePrj.getName());
        // The folder is cut at the last separator, e.g. /data/gis/roads.shp records /data/gis.
        int indx = shapeFile.getCanonicalPath().lastIndexOf(File.separator);
        SettingsPane.addPath(shapeFile.getCanonicalPath().substring(0, indx));
    }

    /**
     * Same flow as the vector case, using a raster data source; the null check raises its own
     * message before any data source is built.
     */
    private void addRasterLayerToMapContext(File rasterFile, String title) throws Exception {
        //init raster file
        if (rasterFile == null) {
            throw new Exception("Raster file is not specified (empty or null)!");
        }
        RasterMapDataSource rds = new RasterMapDataSource(rasterFile);

        //add layer to active project
        boolean needInitialization = addLayerToActivePrj(rds, null, title);
        if (needInitialization) {
            initActivePrj();
            setCurMapMode(this.curMapMode);
        }
        mapPane.getMapController().setInitialGeoRect(null);
        updateFrameTitle(activePrj.getName());
        int indx = rasterFile.getCanonicalPath().lastIndexOf(File.separator);
        SettingsPane.addPath(rasterFile.getCanonicalPath().substring(0, indx));
    }

    /**
     * The PostGIS case has no file, so nothing is recorded in the settings. A null source or a
     * blank layer ID (e.g. "   ") is rejected before the project is touched.
     */
    private void addPostgisLayerToMapContext(MapDataSource dataSource, String layerId, String title) throws Exception {
        if (dataSource == null) {
            throw new Exception("Layer data source is not specified (empty or null)!");
        }
        if (layerId == null || layerId.trim().length() <= 0) {
            throw new Exception("Layer ID is not specified!");
        }
        //add layer to active project
        boolean needInitialization = addLayerToActivePrj(dataSource, layerId, title);
        // After the layer joins the project, the frame-wide pool is passed the project's own
        // PostGIS sources through retainAll, so the pool follows the sources the active project
        // uses.
        globalPostgisDsManager.retainAll(activePrj.getMapDsManager().getDataSourceByType(MapDataSource.DS_POSTGIS));
        if (needInitialization) {
            initActivePrj();
            setCurMapMode(this.curMapMode);
        }
        mapPane.getMapController().setInitialGeoRect(null);
        updateFrameTitle(activePrj.getName());
    }

    /**
     * Shows the map units from the active controller's map data, or clears the display when there
     * is no project, no controller or no map data.
     */
    private void updateMapUnitsStatus() {
        if (activePrj == null) {
            statusBar.displayMapUnits(null);
            return;
        }
        MapController mc = activePrj.getMapController();
        if (mc != null) {
            if (mc.getMapData() != null) {
                statusBar.displayMapUnits(mc.getMapData().getMapUnits().toString());
            } else {
                statusBar.displayMapUnits(null);
            }
        } else {
            statusBar.displayMapUnits(null);
        }
    }

    public MainMenu getMainMenu() {
        return this.mainMenu;
    }

    public StatusBar getStatusBar() {
        return this.statusBar;
    }

    /**
     * Asks before replacing an open project; cancel keeps it untouched. On OK the old project is
     * closed and dropped, and the configuration dialog is shown, seeded with the pooled PostGIS
     * sources.
     */
    public void newProject() {
        if (activePrj != null) {
            int answer = JOptionPane.showConfirmDialog(this, I18nHelper.getLangResources().getString("info_closeprj") + " \"" + activePrj.getName() + "\"?", "Warning", JOptionPane.OK_CANCEL_OPTION);
            if (answer != JOptionPane.OK_OPTION) {
                return;
            }
            closeProject(activePrj);
            activePrj = null;
        }
        PrjConfigPane prjConfigPane = new PrjConfigPane(globalPostgisDsManager.getDataSourceByType(MapDataSource.DS_POSTGIS));
        DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("prjs_title"), true, prjConfigPane);
        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
            // The dialog builds the project; the pool is then trimmed to the sources the dialog
            // reports as available before the new project is wired in.
            activePrj = prjConfigPane.getProject();
            try {
                globalPostgisDsManager.retainAll(prjConfigPane.getAvPostgisDataSources());
                initActivePrj();
                setCurMapMode(curMapMode);
                updateFrameTitle(activePrj.getName());
                //update menus state
                mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_OPEN, true);
            } catch (Exception ex) {
                System.err.println("MainFrame.newProject - " + ex.toString());
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_prjcreate") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Same confirm-and-close step as newProject, then a project file is chosen with a filter for
     * *.d2g; cancelling the chooser leaves no project open, because the old one was already
     * closed.
     */
    public void openProject() {
        if (activePrj != null) {
            int answer = JOptionPane.showConfirmDialog(this, I18nHelper.getLangResources().getString("info_closeprj") + " \"" + activePrj.getName() + "\"?", "Warning", JOptionPane.OK_CANCEL_OPTION);
            if (answer != JOptionPane.OK_OPTION) {
                return;
            }
            closeProject(activePrj);
            activePrj = null;
        }

        ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
        String[] prjExt = {"d2g"};
        vecff.add(UIUtils.getFilterFor(prjExt, "GIS Project (*.d2g)"));

        File f = UIUtils.getPathTo(this, I18nHelper.getLangResources().getString("info_openprj") + "...", 1, vecff);
        if (f == null) {
            return;
        }

        Cursor oldCursor = getCursor();
        // The wait cursor covers reading the project, and finally restores the previous cursor
        // whether opening succeeds, fails or returns early from the catch.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // If the Project constructor throws, activePrj stays null, since the old project was
            // cleared above and the assignment never happens.
            activePrj = new Project(f);
            // The pool is reset before being aligned with the opened project's PostGIS sources, so
            // connections from the previous project are not carried over.
            globalPostgisDsManager.removeAll();

            globalPostgisDsManager.retainAll(activePrj.getMapDsManager().getDataSourceByType(MapDataSource.DS_POSTGIS));
            initActivePrj();
            setCurMapMode(curMapMode);
            updateFrameTitle(activePrj.getName());
            mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_OPEN, true);
        } catch (Exception ex) {
            System.err.println("MainFrame.openProject - " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_prjopen") + "! [ " + ex.toString() + " ]", "Error", JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            setCursor(oldCursor);
        }
    }

    /**
     * After confirmation, closes the open project; with no project open it returns without asking.
     */
    public void closeActiveProject() {
        if (activePrj == null) {
            return;
        }
        int answer = JOptionPane.showConfirmDialog(this, I18nHelper.getLangResources().getString("info_closeprj") + " \"" + activePrj.getName() + "\"?", "Warning", JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        closeProject(activePrj);
        activePrj = null;
        updateFrameTitle(null);
    }

    /**
     * Re-runs the configuration dialog on the open project. On OK the project the dialog returns
     * replaces activePrj and is wired and given the mode again; errors are only printed.
     */
    public void editPrjProps() {
        if (activePrj == null) {
            return;
        }
        try {
            PrjConfigPane prjConfigPane = new PrjConfigPane(globalPostgisDsManager.getDataSourceByType(MapDataSource.DS_POSTGIS));
            prjConfigPane.setProject(activePrj);
            DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("prjs_props"), true, prjConfigPane);
            UIUtils.dlgToScreenCenter(dlg);
            if (dlg.execute()) {
                activePrj = prjConfigPane.getProject();
                globalPostgisDsManager.retainAll(prjConfigPane.getAvPostgisDataSources());
                initActivePrj();
                setCurMapMode(curMapMode);
                updateFrameTitle(activePrj.getName());
            }
        } catch (Exception ex) {
            System.err.println("MainFrame.editPrjProps: " + ex.toString());
        }
    }

    /**
     * Saves to the project's known file, or asks for one when it has none yet; a cancelled chooser
     * returns without saving.
     */
    public void savePrj() {
        if (activePrj == null) {
            return;
        }
        try {
            File f = activePrj.getPrjFile();
            if (f == null) {
                ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
                String[] prjExt = {"d2g"};
                vecff.add(UIUtils.getFilterFor(prjExt, "GIS Project (*.d2g)"));
                f = UIUtils.getPathTo(this, I18nHelper.getLangResources().getString("info_saveprj") + "...", 2, vecff);
                if (f == null) {
                    return;
                }
                // The chosen name is passed through Utils.addExtensionToFileName with "d2g", and
                // the file is rebuilt in the chosen folder from the result.
                String name = Utils.addExtensionToFileName(f.getName(), "d2g");
                f = new File(f.getParentFile(), name);
            }
            savePrjToFile(f);
            // The file is recorded on the project only after savePrjToFile succeeds, so a failed
            // first save leaves the project without a file and the next save asks again.
            activePrj.setPrjFile(f);
            // The edit backups are dropped once the save succeeds, so a later close no longer
            // restores the previous shape files. In an editing mode new backups of the saved files
            // are taken at once, since the mode is not entered again before the next edit.
            activePrj.removeBackedupShapeFiles();
            setCurMapMode(curMapMode);
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("info_prjsaveok") + "!", "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            System.err.println("MainFrame.savePrj: " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_prjsave") + "! [ " + ex.toString() + " ]", "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * With no file yet this falls through to savePrj, which also asks for a path. Like savePrj, a
     * successful save drops the edit backups and, in an editing mode, takes new ones.
     */
    public void savePrjAs() {
        // Always asks for a new path when the project already has a file.
        if (activePrj == null) {
            return;
        }
        if (activePrj.getPrjFile() == null) {
            savePrj();
            return;
        }
        try {
            ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
            String[] prjExt = {"d2g"};
            vecff.add(UIUtils.getFilterFor(prjExt, "GIS Project (*.d2g)"));
            File f = UIUtils.getPathTo(this, I18nHelper.getLangResources().getString("info_saveprjas") + "...", 2, vecff);
            if (f == null) {
                return;
            }
            String name = Utils.addExtensionToFileName(f.getName(), "d2g");
            f = new File(f.getParentFile(), name);

            // Same post-save order as savePrj: write, record the file, drop backups, then re-apply
            // the mode so editing modes take new backups.
            savePrjToFile(f);
            activePrj.setPrjFile(f);
            activePrj.removeBackedupShapeFiles();
            setCurMapMode(curMapMode);
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("info_prjsaveok") + "!", "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            System.err.println("MainFrame.savePrjAs: " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_prjsave") + "! [ " + ex.toString() + " ]", "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Shows the application settings dialog modally and centred.
     */
    public void updateAppSettings() {
        SettingsPane spane = new SettingsPane();
        DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("aps_set"), true, spane);
        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
        }
    }

    /**
     * Shutdown path: empties the PostGIS pool, disposes the open project's map data when both
     * controller and map data exist, and restores shape-file backups, which discards edits made
     * since the last save.
     */
    public void close() {
        globalPostgisDsManager.removeAll();
        if (activePrj != null) {
            if ((activePrj.getMapController() != null) && (activePrj.getMapController().getMapData() != null)) {
                activePrj.getMapController().getMapData().dispose();
            }
            activePrj.restoreBackedupShapeFiles();
        }
        // System.exit runs only for the frame built with terminateAfterClose, as main does.
        if (terminateAfterClose) {
            System.exit(0);
        }
    }

    /**
     * Undo and redo write to the layers' storage, so, as before a paste or a delete, the shape
     * files are backed up first unless a backup exists (e.g. after a save outside the editing modes).
     */
    public void undo() {
        if (activePrj != null) {
            activePrj.backupShapeFiles();
            activePrj.getMapController().getMapData().undoEdit();
        }
    }

    public void redo() {
        if (activePrj != null) {
            activePrj.backupShapeFiles();
            activePrj.getMapController().getMapData().redoEdit();
        }
    }

    /**
     * Entering any of the three editing modes through setCurMapMode takes a backup of the shape
     * files before any edit is possible.
     */
    public void setAddNewFeatureModeOn() {
        setCurMapMode(MapController.MODE_ADDING_FEATURES);
    }

    public void setCaptureFeatureModeOn() {
        setCurMapMode(MapController.MODE_CAPTURING_FEATURES);
    }

    public void setMoveFeatureModeOn() {
        setCurMapMode(MapController.MODE_MOVING_FEATURES);
    }

    /**
     * Copying leaves the storage untouched and enables Paste in the menu; errors appear in a
     * warning dialog.
     */
    public void copyCapturedFeatures() {
        if (activePrj == null) {
            return;
        }
        try {
            activePrj.getMapController().getMapData().copyCapturedFeatures();
            mainMenu.updateMenuItemEnabledState(new String[]{MainMenu.EDIT_PASTE}, true);
        } catch (Exception ex) {
            System.err.println("MainFrame.copyCapturedFeatures - " + ex.toString());
            JOptionPane.showMessageDialog(this, ex.toString(), "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Cut enables Paste the same way; unlike paste and delete, this method takes no backup before
     * calling into the map data.
     */
    public void cutCapturedFeatures() {
        if (activePrj == null) {
            return;
        }
        try {
            activePrj.getMapController().getMapData().cutCapturedFeatures();
            mainMenu.updateMenuItemEnabledState(new String[]{MainMenu.EDIT_PASTE}, true);
        } catch (Exception ex) {
            System.err.println("MainFrame.cutCapturedFeatures - " + ex.toString());
            JOptionPane.showMessageDialog(this, ex.toString(), "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Backs up before pasting, since pasting writes into the active layer's storage. The backup is
     * taken outside the try, so the backup also happens when the paste then fails.
     */
    public void pasteFeatures() {
        if (activePrj == null) {
            return;
        }
        activePrj.backupShapeFiles();
        try {
            String layerId = activePrj.getMapController().getActiveLayerName();
            activePrj.getMapController().getMapData().pasteFeatures(layerId);
            // Paste is disabled after one successful paste; copy or cut must run again before the
            // next one.
            mainMenu.updateMenuItemEnabledState(new String[]{MainMenu.EDIT_PASTE}, false);
        } catch (Exception ex) {
            System.err.println("MainFrame.pasteCapturedFeatures - " + ex.toString());
            JOptionPane.showMessageDialog(this, ex.toString(), "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Returns silently when there is no capture or when the capture's isCaptureVertex is false;
     * only then is the user asked to confirm the deletion.
     */
    public void deleteCapturedFeatures() {
        if (activePrj == null) {
            return;
        }
        if (activePrj.getMapController().getMapData().getFeaturesCapture() == null) {
            return;
        }
        if (!activePrj.getMapController().getMapData().getFeaturesCapture().isCaptureVertex()) {
            return;
        }
        int answer = JOptionPane.showConfirmDialog(this, I18nHelper.getLangResources().getString("info_delcapf") + "?", "Warning", JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        // Backup precedes the write to storage; there is no catch here, so an exception from the
        // delete propagates to the caller.
        activePrj.backupShapeFiles();
        activePrj.getMapController().getMapData().deleteCapturedFeaturesFromStorage();
    }

    /**
     * Drops the current feature capture in the map data without touching storage.
     */
    public void releaseCapture() {
        if (activePrj != null) {
            activePrj.getMapController().getMapData().releaseFeaturesCapture();
        }
    }

    /**
     * Opens the legend editor for the active layer; on OK a non-null legend from the editor is
     * applied to that layer, and a null legend changes nothing.
     */
    public void editActiveLayerLegend() {
        if (activePrj == null) {
            return;
        }
        try {
            String layerID = activePrj.getMapController().getActiveLayerName();
            LegDataHolder dataHolder = new LegDataHolder(layerID, activePrj.getMapController());
            LegEditorPane legEditorPane = new LegEditorPane(dataHolder);
            DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("leg_editleg"), true, legEditorPane);
            UIUtils.dlgToScreenCenter(dlg);
            if (dlg.execute()) {
                LayerLegInfo llinfo = legEditorPane.getCreatedLegend();
                if (llinfo != null) {
                    activePrj.getMapController().getMapData().setMapLayerLegend(layerID, llinfo);
                }
            }
        } catch (Exception ex) {
            System.err.println("MainFrame.editActiveLayerLegend - " + ex.toString());
            JOptionPane.showMessageDialog(this, "Error editing active layer legend! Details: " + ex.toString(), "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    public void setPanModeOn() {
        setCurMapMode(MapController.MODE_MAP_PANNING);
    }

    public void setZoomInModeOn() {
        setCurMapMode(MapController.MODE_MAP_ZOOMING);
    }

    public void setZoomOutModeOn() {
        setCurMapMode(MapController.MODE_MAP_ZOOMING_OUT);
    }

    /**
     * This and the following zoom actions delegate to the active controller and do nothing without
     * a project.
     */
    public void zoomMapToPrevState() {
        if (activePrj != null) {
            activePrj.getMapController().zoomMapPrev();
        }
    }

    public void zoomMapToActiveLayer() {
        if (activePrj != null) {
            String activeLayerID = activePrj.getMapController().getActiveLayerName();
            activePrj.getMapController().zoomMapToLayer(activeLayerID);
        }
    }

    public void zoomMapToInitialExtent() {
        if (activePrj != null) {
            activePrj.getMapController().unzoomMap();
        }
    }

    public void setSelectModeOn() {
        setCurMapMode(MapController.MODE_SELECTING);
    }

    public void zoomMapToSelection() {
        if (activePrj != null) {
            activePrj.getMapController().zoomMapToSelection();
        }
    }

    public void clearSelection() {
        if (activePrj != null) {
            activePrj.getMapController().clearSelection();
        }
    }

    public void setViewAttrsModeOn() {
        setCurMapMode(MapController.MODE_ATTR_VIEWING);
    }

    /**
     * Fills the attribute dialog from the current selection and then shows it.
     */
    public void viewSelFeaturesAttrs() {
        if (activePrj != null) {
            layerAttrsDlg.setTableData(activePrj.getMapController(), activePrj.getMapController().getAttrsInSelection());
            popupLayerAttrsDlg();
        }
    }

    /**
     * Loads the active vector layer's attributes into the attribute dialog; a grid layer only opens it.
     */
    public void viewActiveLayerAttrs() {
        if (activePrj != null) {
            MapController mc = activePrj.getMapController();
            Layer layer = mc.getMapData().getMapLayerByID(mc.getActiveLayerName());
            // Layer types below LTYPE_RASTER_WIMAGE count as vector here; a missing layer or a
            // raster layer leaves the table as it was, but the dialog is still shown.
            if (layer != null && GisUtils.getMapLayerType(layer) < GisUtils.LTYPE_RASTER_WIMAGE) {
                layerAttrsDlg.setTableData(mc, GisUtils.getVectorFeatureAttrs(layer));
            }
            popupLayerAttrsDlg();
        }
    }

    public void refreshMap() {
        if (activePrj != null) {
            activePrj.getMapController().refreshMap();
        }
    }

    /**
     * A CRS is requested from the wizard only when no project is open; otherwise the map CRS from
     * getMapCrsAsWkt is passed to the creator.
     */
    public void createVectorLayer() {
        boolean needCrs = true;
        if (activePrj != null) {
            needCrs = false;
        }
        NewVecLayerCreator creator = new NewVecLayerCreator(globalPostgisDsManager.getDataSourceByType(MapDataSource.DS_POSTGIS), needCrs);
        WzrdContainer dlg = new WzrdContainer(I18nHelper.getLangResources().getString("info_newvl"), true, creator.createWzrdPages());
        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
            try {
                // The pool is trimmed to the sources the wizard reports as available before the
                // layer is created.
                globalPostgisDsManager.retainAll(creator.getAvPostgisDataSources());
                String wktCrs = getMapCrsAsWkt();
                if (creator.createVectorLayer(wktCrs)) {
                    if (creator.isLoadToContext()) {
                        try {
                            String title = creator.getLayerTitle();
                            MapDataSource mds = creator.getLayerDataSource();
                            // Only shapefile and PostGIS sources are loaded into the map; any
                            // other source type is created but not added and no message is shown.
                            if (mds instanceof ShapeMapDataSource) {
                                addVectorLayerToMapContext(((ShapeMapDataSource) mds).getShapeFile(), title);
                                mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_OPEN, true);
                            } else if (mds instanceof PostgisMapDataSource) {
                                addPostgisLayerToMapContext(mds, creator.getLayerId(), title);
                                mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_OPEN, true);
                            }
                        } catch (Exception ex) {
                            System.err.println("MainFrame.createVectorLayer - " + ex.toString());
                            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_addlayer") + "!", "Warning", JOptionPane.WARNING_MESSAGE);
                        }
                    } else {
                        JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("info_lcrtok") + "!", "Message", JOptionPane.INFORMATION_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_nawlayer") + "!", "Warning", JOptionPane.WARNING_MESSAGE);
                }
            } catch (Exception ex) {
                System.err.println("MainFrame.createVectorLayer - " + ex.toString());
            }
        }
    }

    /**
     * Same flow as createVectorLayer for an Arc grid raster, without the PostGIS pool; a false
     * result from createArcgridLayer shows a warning.
     */
    public void createRasterLayer() {
        boolean needCrs = true;
        if (activePrj != null) {
            needCrs = false;
        }
        NewRasterLayerCreator creator = new NewRasterLayerCreator(needCrs);
        WzrdContainer dlg = new WzrdContainer(I18nHelper.getLangResources().getString("info_newrl"), true, creator.createWzrdPages());
        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
            String wktCrs = getMapCrsAsWkt();
            if (creator.createArcgridLayer(wktCrs)) {
                if (creator.isLoadToContext()) {
                    try {
                        String title = creator.getLayerTitle();
                        addRasterLayerToMapContext(creator.getLayerFile(), title);
                        mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_OPEN, true);
                    } catch (Exception ex) {
                        System.err.println("MainFrame.createRasterLayer - " + ex.toString());
                        JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_addlayer") + "!", "Warning", JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("info_lcrtok") + "!", "Message", JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_newlayer") + "!", "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Lets the user pick a .shp file and adds it with no title. The wait cursor is set only after
     * a file is chosen, and finally restores the old cursor on every path.
     */
    public void addVectorLayer() {
        Cursor oldCursor = getCursor();
        try {
            String[] ext = {"shp"};
            FileFilter ff = UIUtils.getFilterFor(ext, "Shape File (*.shp)");
            ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
            vecff.add(ff);
            File shapeFile = UIUtils.getPathTo(this, I18nHelper.getLangResources().getString("prjs_addshape"), 1, vecff);
            if (shapeFile != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                addVectorLayerToMapContext(shapeFile, null);
                mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_OPEN, true);
            }
        } catch (Exception ex) {
            System.err.println("MainFrame.addVectorLayer: " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_addlayer") + "! [ " + ex.toString() + " ] ", "Error", JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            setCursor(oldCursor);
        }
    }

    /**
     * The chooser offers four filters: Arc GRID (asc, arx), Grass GRID (grass), world images (jpg,
     * jpeg, gif, tiff, png) and GeoTIFF (gtiff); the chosen file is added with no title.
     */
    public void addRasterLayer() {
        Cursor oldCursor = getCursor();
        try {
            ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
            String[] ext1 = {"asc", "arx"};
            vecff.add(UIUtils.getFilterFor(ext1, "ASCII Arc GRID File (*.asc)"));
            String[] ext2 = {"grass"};
            vecff.add(UIUtils.getFilterFor(ext2, "ASCII Grass GRID File (*.grass)"));
            String[] ext3 = {"jpg", "jpeg", "gif", "tiff", "png"};
            vecff.add(UIUtils.getFilterFor(ext3, "World Image File (*.jpg, *.jpeg, *.gif, *.tiff, *.png)"));
            String[] ext4 = {"gtiff"};
            vecff.add(UIUtils.getFilterFor(ext4, "Geo Tiff File (*.gtiff)"));
            File rasterFile = UIUtils.getPathTo(this, I18nHelper.getLangResources().getString("prjs_addraster"), 1, vecff);
            if (rasterFile != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                addRasterLayerToMapContext(rasterFile, null);
                mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_OPEN, true);
            }
        } catch (Exception ex) {
            System.err.println("MainFrame.addRasterLayer: " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_addlayer") + "! [ " + ex.toString() + " ] ", "Error", JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            setCursor(oldCursor);
        }
    }

    /**
     * The PostGIS dialog is seeded with the pooled sources; on OK the selected source and layer ID
     * are added, and addPostgisLayerToMapContext rejects a null source or a blank ID.
     */
    public void addPostgisLayer() {
        Cursor oldCursor = getCursor();
        try {
            PrjPostgisDsPane dsPane = new PrjPostgisDsPane(globalPostgisDsManager.getDataSourceByType(MapDataSource.DS_POSTGIS));
            DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("pgds_addpg"), true, dsPane);
            UIUtils.dlgToScreenCenter(dlg);
            if (dlg.execute()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                addPostgisLayerToMapContext(dsPane.getSelMapDataSource(), dsPane.getSelMapLayerID(), null);
                mainMenu.updateMenuItemEnabledState(MainMenu.MENU_STATE_PRJ_OPEN, true);
            }
        } catch (Exception ex) {
            System.err.println("MainFrame.addPostgisLayer - " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_addlayer") + "! [ " + ex.toString() + " ] ", "Error", JOptionPane.WARNING_MESSAGE);
            return;
        } finally {
            setCursor(oldCursor);
        }
    }

    /**
     * Deletes the active layer after confirmation; a null or blank active layer name returns
     * without asking.
     */
    public void deleteActiveLayer() {
        if (activePrj == null) {
            return;
        }
        String al = activePrj.getMapController().getActiveLayerName();
        if (al == null || al.trim().length() <= 0) {
            return;
        }
        int answer = JOptionPane.showConfirmDialog(this, I18nHelper.getLangResources().getString("info_dellayer") + " \"" + al + "\"?", "Warning", JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            activePrj.deleteLayer(al);
            // Removing the last layer closes the whole project, e.g. one layer deleted leaves a
            // count of 0, so backups are restored and the frame returns to its no-project state.
            if (activePrj.getMapController().getMapData().getMapLayerCount() <= 0) {
                closeProject(activePrj);
                activePrj = null;
                updateFrameTitle(null);
            } else {
                mapPane.getMapController().setInitialGeoRect(null);
            }
        } catch (Exception ex) {
            System.err.println("MainFrame.deleteActiveLayer - " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_dellayer") + "! [ " + ex.toString() + " ] ", "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * A layer at index 0 cannot move up, and a negative index returned for the name also stops
     * here because of the <= 0 test; e.g. index 2 moves to 1.
     */
    public void moveActiveLayerUp() {
        if (activePrj == null) {
            return;
        }
        String lname = activePrj.getMapController().getActiveLayerName();
        if (lname == null || lname.trim().length() <= 0) {
            return;
        }
        int sourcePos = activePrj.getMapController().getMapData().getMapLayerIndex(lname);
        if (sourcePos <= 0) {
            return;
        }
        activePrj.getMapController().getMapData().moveMapLayer(sourcePos, sourcePos - 1);
    }

    public void moveActiveLayerDown() {
        if (activePrj == null) {
            return;
        }
        String lname = activePrj.getMapController().getActiveLayerName();
        if (lname == null || lname.trim().length() <= 0) {
            return;
        }
        int sourcePos = activePrj.getMapController().getMapData().getMapLayerIndex(lname);
        // A layer already at the last index, count - 1, cannot move down; e.g. with 3 layers,
        // index 2 stops here and index 1 moves to 2.
        if (sourcePos >= activePrj.getMapController().getMapData().getMapLayerCount() - 1) {
            return;
        }
        activePrj.getMapController().getMapData().moveMapLayer(sourcePos, sourcePos + 1);
    }

    /**
     * Shows the properties of the active layer's data source and map layer; both are looked up by
     * the active layer name, and the dialog result is ignored.
     */
    public void viewActiveLayerProps() {
        if (activePrj == null) {
            return;
        }
        String layerName = activePrj.getMapController().getActiveLayerName();
        MapDataSource mds = activePrj.getMapDsManager().getDataSourceByLid(layerName);
        Layer mapLayer = activePrj.getMapController().getMapData().getMapLayerByID(layerName);
        LayerPropsPane lpropsPane = new LayerPropsPane(mds, mapLayer);
        DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("lp_lp"), true, lpropsPane);
        UIUtils.dlgToScreenCenter(dlg);
        dlg.execute();
    }

    public void setMeasureDistanceModeOn() {
        setCurMapMode(MapController.MODE_DIST_MEASURING);
    }

    /**
     * Reports the total area and perimeter length of the selection, each rounded to 2 decimals by
     * the library helper, with unit labels taken from the language resources.
     */
    public void measureSelectedFeatures() {
        if (activePrj == null) {
            return;
        }
        double area = activePrj.getMapController().computeSelPolygonsArea();
        double pl = activePrj.getMapController().computeSelGeomPerimeterLength();
        String message = I18nHelper.getLangResources().getString("info_selarea") + " \n"
                + com.talvalor.gislib3.utils.Utils.roundValue(area, 2, false) + " "
                + I18nHelper.getLangResources().getString("unt_shsqm") + "\n\n"
                + I18nHelper.getLangResources().getString("info_sellen") + " \n"
                + com.talvalor.gislib3.utils.Utils.roundValue(pl, 2, false) + " "
                + I18nHelper.getLangResources().getString("unt_shm") + "\n\n";
        JOptionPane.showMessageDialog(this, message, "Info", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The query builder is built on the active controller and run as a dialog; construction or
     * execution errors appear in a warning dialog.
     */
    public void buildAndExecMapQuery() {
        if (activePrj == null) {
            return;
        }
        MapQueryBuilder qbuilder;
        try {
            qbuilder = new MapQueryBuilder(this, activePrj.getMapController());
            UIUtils.dlgToScreenCenter(qbuilder);
            qbuilder.execute();
        } catch (Exception ex) {
            System.err.println("MainFrame.buildAndExecMapQuery - " + ex.toString());
            JOptionPane.showMessageDialog(this, ex.toString(), "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * The attribute dialog and the spatial alternatives manager are never opened together: this
     * returns while the manager is visible. When the dialog is not yet visible it is reset to
     * non-editing mode before being shown.
     */
    public void popupLayerAttrsDlg() {
        if (activePrj == null) {
            return;
        }
        if (spatialAltsMng.isVisible()) {
            return;
        }
        if (!layerAttrsDlg.isVisible()) {
            layerAttrsDlg.setEditModeOn(false);
            layerAttrsDlg.setVisible(true);
        }
    }

    /**
     * Mirror of popupLayerAttrsDlg: it refuses while the attribute dialog is visible, and it calls
     * init each time the manager goes from hidden to shown.
     */
    public void popupSpAltsMng() {
        if (activePrj == null) {
            return;
        }
        if (layerAttrsDlg.isVisible()) {
            return;
        }

        if (!spatialAltsMng.isVisible()) {
            spatialAltsMng.init();
            spatialAltsMng.setVisible(true);
        }
    }

    /**
     * Builds "name - TALVALOR GIS DE", e.g. "Roads - TALVALOR GIS DE"; a null or blank name gives
     * just "TALVALOR GIS DE".
     */
    public void updateFrameTitle(String txt) {
        String title = "";
        if (txt != null && txt.trim().length() > 0) {
            title += txt + " - ";
        }
        title += "TALVALOR GIS DE";
        setTitle(title);
    }

    public MapDataSourceManager getGlobalPostgisDsManager() {
        return globalPostgisDsManager;
    }

    public Project getActivePrj() {
        return activePrj;
    }

    public PrjToolbar getPrjToolbar() {
        return prjToolbar;
    }

    public ViewToolbar getViewToolbar() {
        return viewToolbar;
    }

    public EditToolbar getEditToolbar() {
        return editToolbar;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // If the look and feel class cannot be loaded, the error is printed and Swing's default
        // look is kept.
        try {
            UIManager.setLookAndFeel("com.lipstikLF.LipstikLookAndFeel");
        } catch (Exception ex) {
            System.err.println("MainFrame.main - " + ex.toString());
        }
        // The frame is built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The language must be set before the frame is built, because the frame's field
                // initializers already read strings from the language resources.
                I18nHelper.setLang();
                MainFrame mainFrame = new MainFrame(true);
                ImageIcon imgAppIcon = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/appicon_16x16.png");
                mainFrame.setIconImage(imgAppIcon.getImage());
                // pack sizes the frame from its contents first, and the 800x600 minimum then keeps
                // it from being made smaller than that.
                mainFrame.pack();
                mainFrame.setMinimumSize(new Dimension(800, 600));
                mainFrame.setPreferredSize(new Dimension(800, 600));
                mainFrame.setVisible(true);
            }
        });
    }
}
