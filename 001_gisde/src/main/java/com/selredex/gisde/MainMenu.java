/*
 * Builds the application's menu bar from seven localized top-level menus, gives every item a
 * string id as its Swing name, and forwards each click to the owning MainFrame. Items that switch
 * the map mode are check boxes in one shared ButtonGroup, and each also selects the matching
 * toggle button in ViewToolbar's group so menu and toolbar show the same mode. Items are found
 * again by id through getMenuItemByName, and updateMenuItemEnabledState enables or disables them
 * together with the toolbar buttons of the same name. As an Observer of a MapController, update
 * switches the selection, capture and undo/redo items on or off as map events arrive.
 */
package com.selredex.gisde;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapEvent;
import com.selredex.gisde.ui.AboutBox2;
import com.selredex.gisde.ui.LangChooser;
import com.selredex.gisde.ui.ViewToolbar;
import com.selredex.gisde.ui.utils.UIUtils;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * update is reached only once this bar has been added as an observer of a MapController; nothing
 * in this class registers it.
 */
public class MainMenu extends JMenuBar implements Observer {

    /**
     * Each id becomes the Swing name of its menu item through setupMenuItem, and the same string
     * is used to find toolbar buttons by name and in ViewToolbar.buttonToMenuMap. Changing a value
     * here therefore changes what every name-based lookup finds.
     */
    public static final String FILE_NEW_PRJ = "file01";
    public static final String FILE_OPEN_PRJ = "file02";
    public static final String FILE_CLOSE_PRJ = "file03";
    public static final String FILE_PRJ_PROPS = "file04";
    public static final String FILE_SAVE_PRJ = "file05";
    public static final String FILE_SAVE_PRJ_AS = "file06";
    public static final String FILE_SETTINGS = "file07";
    public static final String FILE_EXIT = "file08";
    public static final String EDIT_UNDO = "edit01";
    public static final String EDIT_REDO = "edit02";
    public static final String EDIT_ADD_FEATURE = "edit03";
    public static final String EDIT_CAPTURE_FEATURE = "edit04";
    public static final String EDIT_MOVE_FEATURE = "edit05";
    public static final String EDIT_COPY = "edit06";
    public static final String EDIT_CUT = "edit07";
    public static final String EDIT_PASTE = "edit08";
    public static final String EDIT_DEL_CAPTURED_FEATURE = "edit09";
    public static final String EDIT_RELEASE_CAPTURE = "edit10";
    public static final String EDIT_LAYER_LEG = "edit11";
    public static final String VIEW_PAN = "view01";
    public static final String VIEW_ZOOM_IN = "view02";
    public static final String VIEW_ZOOM_OUT = "view03";
    public static final String VIEW_ZOOM_PREV = "view04";
    public static final String VIEW_ZOOM_TO_LAYER = "view05";
    public static final String VIEW_UNZOOM = "view06";
    public static final String VIEW_SELECT = "view07";
    public static final String VIEW_ZOOM_TO_SEL = "view08";
    public static final String VIEW_CLEAR_SEL = "view09";
    public static final String VIEW_FEATURE_ATTRS = "view10";
    public static final String VIEW_SEL_FEATURE_ATTRS = "view11";
    public static final String VIEW_REFRESH = "view12";
    public static final String LAYER_NEW_VEC = "layer01";
    public static final String LAYER_NEW_RASTER = "layer02";
    public static final String LAYER_ADD_VEC = "layer03";
    public static final String LAYER_ADD_RASTER = "layer04";
    public static final String LAYER_ADD_POSTGIS = "layer05";
    public static final String LAYER_DELETE = "layer06";
    public static final String LAYER_MOVE_UP = "layer07";
    public static final String LAYER_MOVE_DOWN = "layer08";
    public static final String LAYER_PROPS = "layer09";
    public static final String ANALYSIS_DISTANCE = "analysis01";
    public static final String ANALYSIS_AREA = "analysis02";
    public static final String ANALYSIS_PERIMETER = "analysis03";
    public static final String ANALYSIS_LENGTH = "analysis04";
    public static final String ANALYSIS_GEOSTAT = "analysis05";
    public static final String ANALYSIS_MEASURE_SELF = "analysis06";
    public static final String TOOLS_RASTERIZATOR = "tools01";
    public static final String TOOLS_RCALC = "tools02";
    public static final String TOOLS_MAP_QUERY = "tools03";
    public static final String TOOLS_SETTINGS = "tools04";
    public static final String TOOLS_ATTRS = "tools05";
    public static final String TOOLS_SPALTS = "tools06";
    public static final String TOOLS_NETDIA = "tools07";
    public static final String HELP_FAQ = "help01";
    public static final String HELP_WWW = "help02";
    public static final String HELP_CONTENT = "help03";
    public static final String HELP_ABOUT = "help04";
    public static final String HELP_LANG = "help_05";
    
    /**
     * Ids handed together to updateMenuItemEnabledState. Every entry here also appears in
     * MENU_STATE_PRJ_CLOSE. Undo/redo, paste, and the MENU_STATE_SELECT_F and MENU_STATE_CAPTURE
     * items are left out of this list.
     */
    public static String[] MENU_STATE_PRJ_OPEN = {
        FILE_CLOSE_PRJ, FILE_PRJ_PROPS, FILE_SAVE_PRJ, FILE_SAVE_PRJ_AS,
        EDIT_ADD_FEATURE, EDIT_CAPTURE_FEATURE, EDIT_MOVE_FEATURE, EDIT_LAYER_LEG
        , VIEW_PAN, VIEW_ZOOM_IN, VIEW_ZOOM_OUT, VIEW_ZOOM_PREV, VIEW_ZOOM_TO_LAYER, VIEW_UNZOOM
        , VIEW_SELECT, VIEW_FEATURE_ATTRS, VIEW_REFRESH,
        LAYER_DELETE, LAYER_MOVE_UP, LAYER_MOVE_DOWN, LAYER_PROPS, 
        ANALYSIS_DISTANCE, ANALYSIS_GEOSTAT,
        TOOLS_MAP_QUERY, TOOLS_ATTRS, TOOLS_RASTERIZATOR, TOOLS_RCALC, TOOLS_SPALTS, TOOLS_NETDIA
    };
    /**
     * Holds every id of MENU_STATE_PRJ_OPEN plus undo, redo, paste and all entries of
     * MENU_STATE_SELECT_F and MENU_STATE_CAPTURE. Applying it with one state therefore covers both
     * the project-wide items and the ones that update later switches from map events.
     */
    public static String[] MENU_STATE_PRJ_CLOSE = {
        FILE_CLOSE_PRJ, FILE_PRJ_PROPS, FILE_SAVE_PRJ, FILE_SAVE_PRJ_AS,
        EDIT_UNDO, EDIT_REDO, EDIT_ADD_FEATURE, EDIT_CAPTURE_FEATURE, 
        EDIT_MOVE_FEATURE, EDIT_COPY, EDIT_CUT, EDIT_PASTE, EDIT_DEL_CAPTURED_FEATURE, 
        EDIT_RELEASE_CAPTURE, EDIT_LAYER_LEG
        , VIEW_PAN, VIEW_ZOOM_IN, VIEW_ZOOM_OUT, VIEW_ZOOM_PREV, VIEW_ZOOM_TO_LAYER, VIEW_UNZOOM
        , VIEW_SELECT, VIEW_ZOOM_TO_SEL, VIEW_CLEAR_SEL, VIEW_FEATURE_ATTRS, VIEW_SEL_FEATURE_ATTRS, VIEW_REFRESH,
        LAYER_DELETE, LAYER_MOVE_UP, LAYER_MOVE_DOWN, LAYER_PROPS, 
        ANALYSIS_DISTANCE, ANALYSIS_AREA, ANALYSIS_PERIMETER, ANALYSIS_LENGTH, ANALYSIS_GEOSTAT,
        ANALYSIS_MEASURE_SELF, TOOLS_MAP_QUERY, TOOLS_ATTRS, TOOLS_RASTERIZATOR, TOOLS_RCALC, 
        TOOLS_SPALTS, TOOLS_NETDIA
    };
    
    /**
     * Switched as a group by update on event type 3: enabled exactly when the MapController
     * reports that a selection exists.
     */
    public static String[] MENU_STATE_SELECT_F = {
        VIEW_ZOOM_TO_SEL, VIEW_CLEAR_SEL, VIEW_SEL_FEATURE_ATTRS,
        ANALYSIS_AREA, ANALYSIS_LENGTH, ANALYSIS_PERIMETER, ANALYSIS_MEASURE_SELF
    };
    /**
     * Switched by update: on event 105 whenever any capture exists, and on events 106 to 110 only
     * when a capture exists and it is a vertex capture.
     */
    public static String[] MENU_STATE_CAPTURE = {
        EDIT_COPY, EDIT_CUT, EDIT_DEL_CAPTURED_FEATURE, EDIT_RELEASE_CAPTURE
    };
    /**
     * May be null. Every click handler checks it at click time, so the bar can be built without a
     * frame. In that case the exit item falls back to System.exit.
     */
    private MainFrame parentFrame = null;
    /**
     * Both fonts have the same family, style and 12-point size. They are kept as separate fields
     * so top-level menus (menuFont) and their items (menuItemFont) can be styled apart.
     */
    private Font menuFont = new Font("Sequi", Font.PLAIN, 12);
    private Font menuItemFont = new Font("Sequi", Font.PLAIN, 12);
    /**
     * White item background for the drop-down lists. The bar itself is dark gray (set in the
     * constructor), which is why the top-level menus are drawn transparent with white text in
     * createMenu.
     */
    private java.awt.Color menuBgColor = new java.awt.Color(255, 255, 255);
    /**
     * Makes the mode check boxes behave like radio buttons: selecting one deselects whichever mode
     * item was selected before. Plain action items are never added, so they hold no selection.
     */
    private ButtonGroup menuButtonGroup = new ButtonGroup();
    
    /**
     * Styling is applied before createMenu, and the menus are then added in a fixed left-to-right
     * order.
     */
    public MainMenu(MainFrame parent) {
        super();
        parentFrame = parent;
        setBorderPainted(false);
        // Empty border leaving a 2-pixel gap under the bar and none on the other sides.
        setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        setBackground(java.awt.Color.DARK_GRAY);
        // Labels are read from I18nHelper's resources once, here. Items built now keep the text of
        // the language that was active at construction.
        createMenu();
    }
    
    /**
     * Shared by both item factories. It stores the id as the component name, which
     * getMenuItemByName later compares. It then applies the item font and the white background.
     */
    private void setupMenuItem(JMenuItem mi, String name, int keyCode) {
        mi.setName(name);
        mi.setFont(menuItemFont);
        mi.setBackground(menuBgColor);
        // Callers pass -1 for no shortcut. Any positive key code gets Ctrl+key, so VK_N becomes
        // Ctrl+N.
        if (keyCode > 0) {
            mi.setAccelerator(KeyStroke.getKeyStroke(keyCode, java.awt.Event.CTRL_MASK));
        }
    }
    
    /**
     * Plain action item: a click runs its listener and leaves no selected state.
     */
    private JMenuItem createMenuItem(String title, String name, int keyCode) {
        JMenuItem mi = new JMenuItem(title);
        setupMenuItem(mi, name, keyCode);
        return mi;
    }
    
    /**
     * Check-box item for a mode. The caller adds it to menuButtonGroup so only one mode shows as
     * selected.
     */
    private JCheckBoxMenuItem createCheckBoxMenuItem(String title, String name, int keyCode) {
        JCheckBoxMenuItem mi = new JCheckBoxMenuItem(title);
        setupMenuItem(mi, name, keyCode);
        // Starts unselected. Only the pan item is switched on afterwards, in createViewMenu.
        mi.setSelected(false);
        return mi;
    }
    
    /**
     * Returns the active layer name reported by the active project's MapController, or null when
     * no frame was given.
     */
    private String getActiveLayerId() {
        if (parentFrame != null) {
            return parentFrame.getActivePrj().getMapController().getActiveLayerName();
        } else {
            return null;
        }
    }
    
    /**
     * Reads the capture twice through the same call chain. The first read returns null when there
     * is no capture, before getLayerId would be called on it.
     */
    private String getCapturedLayerId() {
        if (parentFrame != null) {
            if (parentFrame.getActivePrj().getMapController().getMapData().getFeaturesCapture() == null) {
                return null;
            }
            return parentFrame.getActivePrj().getMapController().getMapData().getFeaturesCapture().getLayerId();
        } else {
            return null;
        }
    }
    
    /**
     * Each menu is made transparent with white text so the dark gray bar shows through. The order
     * of the add calls is the order the menus appear in, from File on the left to Help on the
     * right.
     */
    private void createMenu() {
        JMenu fileMenu = createFileMenu();
        fileMenu.setContentAreaFilled(false);
        fileMenu.setOpaque(false);
        fileMenu.setForeground(java.awt.Color.WHITE);
        fileMenu.setBorderPainted(false);
        this.add(fileMenu);
        
        JMenu editMenu = createEditMenu();
        editMenu.setContentAreaFilled(false);
        editMenu.setOpaque(false);
        editMenu.setForeground(java.awt.Color.WHITE);
        editMenu.setBorderPainted(false);
        this.add(editMenu);
        
        JMenu viewMenu = createViewMenu();
        viewMenu.setContentAreaFilled(false);
        viewMenu.setOpaque(false);
        viewMenu.setForeground(java.awt.Color.WHITE);
        viewMenu.setBorderPainted(false);
        this.add(viewMenu);
        
        JMenu layerMenu = createLayerMenu();
        layerMenu.setContentAreaFilled(false);
        layerMenu.setOpaque(false);
        layerMenu.setForeground(java.awt.Color.WHITE);
        layerMenu.setBorderPainted(false);
        this.add(layerMenu);
        
        JMenu analysisMenu = createAnalysisMenu();
        analysisMenu.setContentAreaFilled(false);
        analysisMenu.setOpaque(false);
        analysisMenu.setForeground(java.awt.Color.WHITE);
        analysisMenu.setBorderPainted(false);
        this.add(analysisMenu);
        
        JMenu toolsMenu = createToolsMenu();
        toolsMenu.setContentAreaFilled(false);
        toolsMenu.setOpaque(false);
        toolsMenu.setForeground(java.awt.Color.WHITE);
        toolsMenu.setBorderPainted(false);
        this.add(toolsMenu);
        
        JMenu helpMenu = createHelpMenu();
        helpMenu.setContentAreaFilled(false);
        helpMenu.setOpaque(false);
        helpMenu.setForeground(java.awt.Color.WHITE);
        helpMenu.setBorderPainted(false);
        this.add(helpMenu);
    }
    
    /**
     * Alt+F opens this menu. New, Open and Save also carry Ctrl shortcuts, while the remaining
     * items are reached only by mouse or menu navigation.
     */
    private JMenu createFileMenu() {
        JMenu fileMenu = new JMenu(I18nHelper.getLangResources().getString("mfile"));
        fileMenu.setFont(menuFont);
        fileMenu.setMnemonic(KeyEvent.VK_F);
        
        // Ctrl+N. The trailing "..." is added in code, not in the resource text, and is used on
        // every item that opens a dialog.
        JMenuItem newPrjItem = createMenuItem(I18nHelper.getLangResources().getString("newprj") + "...", FILE_NEW_PRJ, KeyEvent.VK_N);
        // The handler reads parentFrame when clicked rather than when built, so a click does
        // nothing if the bar has no frame.
        newPrjItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.newProject();
                }
            }
        });
        fileMenu.add(newPrjItem);
        
        JMenuItem openPrjItem = createMenuItem(I18nHelper.getLangResources().getString("openprj") + "...", FILE_OPEN_PRJ, KeyEvent.VK_O);
        openPrjItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.openProject();
                }
            }
        });
        fileMenu.add(openPrjItem);
        
        // No accelerator (-1), so closing a project needs an explicit menu click.
        JMenuItem closePrjItem = createMenuItem(I18nHelper.getLangResources().getString("closeprj"), FILE_CLOSE_PRJ, -1);
        closePrjItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.closeActiveProject();
                }
            }
        });
        fileMenu.add(closePrjItem);
        
        fileMenu.addSeparator();
        
        JMenuItem prjPropsItem = createMenuItem(I18nHelper.getLangResources().getString("prjprops") + "...", FILE_PRJ_PROPS, -1);
        prjPropsItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.editPrjProps();
                }
            }
        });
        fileMenu.add(prjPropsItem);
        
        fileMenu.addSeparator();
        
        // Ctrl+S saves the active project through the frame. The "Save as" item below has no
        // shortcut.
        JMenuItem savePrjItem = createMenuItem(I18nHelper.getLangResources().getString("saveprj"), FILE_SAVE_PRJ, KeyEvent.VK_S);
        savePrjItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.savePrj();
                }
            }
        });
        fileMenu.add(savePrjItem);
        
        JMenuItem savePrjAsItem = createMenuItem(I18nHelper.getLangResources().getString("saveprjas") + "...", FILE_SAVE_PRJ_AS, -1);
        savePrjAsItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.savePrjAs();
                }
            }
        });
        fileMenu.add(savePrjAsItem);
        
        fileMenu.addSeparator();
        
        JMenuItem settingsItem = createMenuItem(I18nHelper.getLangResources().getString("settings") + "...", FILE_SETTINGS, -1);
        settingsItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.updateAppSettings();
                }
            }
        });
        fileMenu.add(settingsItem);
        
        fileMenu.addSeparator();
        
        JMenuItem exitItem = createMenuItem(I18nHelper.getLangResources().getString("exit"), FILE_EXIT, -1);
        // Sends the frame's own closing event instead of disposing it here. That way, whatever the
        // frame does on close also runs for this menu item.
        exitItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (parentFrame != null) {
                    // Calls windowClosing on the listener at index 0 of getWindowListeners, so the
                    // frame needs at least one window listener registered before Exit is used.
                    parentFrame.getWindowListeners()[0].windowClosing(new java.awt.event.WindowEvent(parentFrame, java.awt.event.WindowEvent.WINDOW_CLOSING));
                } else {
                    // Without a frame there is nothing to close, so the JVM is ended directly with
                    // status 0.
                    System.exit(0);
                }
            }
        });
        fileMenu.add(exitItem);
        
        return fileMenu;
    }
    
    /**
     * Alt+E. The menu is grouped by separators into undo/redo, the three edit modes, the clipboard
     * and capture actions, and the legend editor.
     */
    private JMenu createEditMenu() {
        JMenu editMenu = new JMenu(I18nHelper.getLangResources().getString("medit"));
        editMenu.setFont(menuFont);
        editMenu.setMnemonic(KeyEvent.VK_E);
        
        // Undo and redo start enabled, like every Swing item. update later sets each one from
        // canUndo and canRedo after edit events.
        JMenuItem editUndo = createMenuItem(I18nHelper.getLangResources().getString("undo"), EDIT_UNDO, -1);
        editUndo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.undo();
                }
            }
        });
        editMenu.add(editUndo);
        
        JMenuItem editRedo = createMenuItem(I18nHelper.getLangResources().getString("redo"), EDIT_REDO, -1);
        editRedo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.redo();
                }
            }
        });
        editMenu.add(editRedo);
        
        editMenu.addSeparator();
        
        JMenuItem editAddFeature = createCheckBoxMenuItem(I18nHelper.getLangResources().getString("addf"), EDIT_ADD_FEATURE, -1);
        editAddFeature.setSelected(false);
        // Joining menuButtonGroup deselects any other mode item when this one is chosen. The
        // toolbar side is kept in step by the handler below.
        menuButtonGroup.add(editAddFeature);
        editAddFeature.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Looks up the toolbar toggle registered under the same id. If none is registered,
                // only the menu and the frame change mode.
                JToggleButton btn = ViewToolbar.buttonToMenuMap.get(EDIT_ADD_FEATURE);
                if (btn != null) {
                    // Selecting the model through ViewToolbar.buttonStateGroup deselects the other
                    // toolbar modes. This fires no ActionEvent, so the mode switch happens only
                    // once, through parentFrame below.
                    ViewToolbar.buttonStateGroup.setSelected(btn.getModel(), true);
                }
                if (parentFrame != null) {
                    parentFrame.setAddNewFeatureModeOn();
                }
            }
        });
        editMenu.add(editAddFeature);
        
        JMenuItem editCaptureFeature = createCheckBoxMenuItem(I18nHelper.getLangResources().getString("capturef"), EDIT_CAPTURE_FEATURE, -1);
        editCaptureFeature.setSelected(false);
        menuButtonGroup.add(editCaptureFeature);
        editCaptureFeature.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Same menu-to-toolbar sync as the add-feature item, keyed by
                // EDIT_CAPTURE_FEATURE.
                JToggleButton btn = ViewToolbar.buttonToMenuMap.get(EDIT_CAPTURE_FEATURE);
                if (btn != null) {
                    ViewToolbar.buttonStateGroup.setSelected(btn.getModel(), true);
                }
                if (parentFrame != null) {
                    parentFrame.setCaptureFeatureModeOn();
                }
            }
        });
        editMenu.add(editCaptureFeature);
        
        JMenuItem editMoveFeature = createCheckBoxMenuItem(I18nHelper.getLangResources().getString("movef"), EDIT_MOVE_FEATURE, -1);
        editMoveFeature.setSelected(false);
        menuButtonGroup.add(editMoveFeature);
        editMoveFeature.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Same menu-to-toolbar sync, keyed by EDIT_MOVE_FEATURE, before the frame enters
                // move mode.
                JToggleButton btn = ViewToolbar.buttonToMenuMap.get(EDIT_MOVE_FEATURE);
                if (btn != null) {
                    ViewToolbar.buttonStateGroup.setSelected(btn.getModel(), true);
                }
                if (parentFrame != null) {
                    parentFrame.setMoveFeatureModeOn();
                }
            }
        });
        editMenu.add(editMoveFeature);
        
        editMenu.addSeparator();
        
        // The menu shows cut before copy even though EDIT_COPY has the lower id. Lookups go by
        // name, so the menu order is free to differ from the numbering.
        JMenuItem editCut = createMenuItem(I18nHelper.getLangResources().getString("cutf"), EDIT_CUT, -1);
        editCut.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.cutCapturedFeatures();
                }
            }
        });
        editMenu.add(editCut);
        
        JMenuItem editCopy = createMenuItem(I18nHelper.getLangResources().getString("copyf"), EDIT_COPY, -1);
        editCopy.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.copyCapturedFeatures();
                }
            }
        });
        editMenu.add(editCopy);
        
        JMenuItem editPaste = createMenuItem(I18nHelper.getLangResources().getString("pastef"), EDIT_PASTE, -1);
        editPaste.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.pasteFeatures();
                }
            }
        });
        editMenu.add(editPaste);
        
        // Deletes the captured features. Together with cut, copy and release, it is in
        // MENU_STATE_CAPTURE, so update keeps it enabled only while a capture exists.
        JMenuItem editDelCapturedFeature = createMenuItem(I18nHelper.getLangResources().getString("delf"), EDIT_DEL_CAPTURED_FEATURE, -1);
        editDelCapturedFeature.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.deleteCapturedFeatures();
                }
            }
        });
        editMenu.add(editDelCapturedFeature);
        
        JMenuItem editReleaseCapture = createMenuItem(I18nHelper.getLangResources().getString("relcapture"), EDIT_RELEASE_CAPTURE, -1);
        editReleaseCapture.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.releaseCapture();
                }
            }
        });
        editMenu.add(editReleaseCapture);
        
        editMenu.addSeparator();
        
        // Acts on the active layer's legend. EDIT_LAYER_LEG is in MENU_STATE_PRJ_OPEN but not in
        // any event-driven list.
        JMenuItem editLayerLegItem = createMenuItem(I18nHelper.getLangResources().getString("layerleg") + "...", EDIT_LAYER_LEG, -1);
        editLayerLegItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.editActiveLayerLegend();
                }
            }
        });
        editMenu.add(editLayerLegItem);
        
        return editMenu;
    }
    
    /**
     * Alt+V. This menu mixes mode check boxes (pan, zoom in, zoom out, select, feature attributes)
     * with plain commands that act at once (previous zoom, layer zoom, full extent, selection
     * commands, refresh).
     */
    private JMenu createViewMenu() {
        JMenu viewMenu = new JMenu(I18nHelper.getLangResources().getString("mview"));
        viewMenu.setFont(menuFont);
        viewMenu.setMnemonic(KeyEvent.VK_V);
        
        JCheckBoxMenuItem panItem = createCheckBoxMenuItem(I18nHelper.getLangResources().getString("pan"), VIEW_PAN, -1);
        // Pan is the only item created selected, so it is the mode the menu shows at start-up
        // until another mode item is chosen.
        panItem.setSelected(true);
        menuButtonGroup.add(panItem);
        panItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Keeps the matching toolbar toggle selected whenever pan is chosen from the menu,
                // using the same lookup-then-select pattern as the other mode items.
                JToggleButton btn = ViewToolbar.buttonToMenuMap.get(VIEW_PAN);
                if (btn != null) {
                    ViewToolbar.buttonStateGroup.setSelected(btn.getModel(), true);
                }
                if (parentFrame != null) {
                    parentFrame.setPanModeOn();
                }
            }
        });
        viewMenu.add(panItem);
        
        viewMenu.addSeparator();
        
        JCheckBoxMenuItem zoomInItem = createCheckBoxMenuItem(I18nHelper.getLangResources().getString("zoomin"), VIEW_ZOOM_IN, -1);
        zoomInItem.setSelected(false);
        menuButtonGroup.add(zoomInItem);
        zoomInItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Zoom-in toolbar sync, keyed by VIEW_ZOOM_IN.
                JToggleButton btn = ViewToolbar.buttonToMenuMap.get(VIEW_ZOOM_IN);
                if (btn != null) {
                    ViewToolbar.buttonStateGroup.setSelected(btn.getModel(), true);
                }
                if (parentFrame != null) {
                    parentFrame.setZoomInModeOn();
                }
            }
        });
        viewMenu.add(zoomInItem);
        
        JCheckBoxMenuItem zoomOutItem = createCheckBoxMenuItem(I18nHelper.getLangResources().getString("zoomout"), VIEW_ZOOM_OUT, -1);
        zoomOutItem.setSelected(false);
        menuButtonGroup.add(zoomOutItem);
        zoomOutItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Zoom-out toolbar sync, keyed by VIEW_ZOOM_OUT.
                JToggleButton btn = ViewToolbar.buttonToMenuMap.get(VIEW_ZOOM_OUT);
                if (btn != null) {
                    ViewToolbar.buttonStateGroup.setSelected(btn.getModel(), true);
                }
                if (parentFrame != null) {
                    parentFrame.setZoomOutModeOn();
                }
            }
        });
        viewMenu.add(zoomOutItem);
        
        // The three zoom commands below are plain items outside menuButtonGroup. Running them
        // leaves the current mode check box selected.
        JMenuItem zoomPrev = createMenuItem(I18nHelper.getLangResources().getString("zoomtoprev"), VIEW_ZOOM_PREV, -1);
        zoomPrev.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.zoomMapToPrevState();
                }
            }
        });
        viewMenu.add(zoomPrev);
        
        JMenuItem zoomToLayerItem = createMenuItem(I18nHelper.getLangResources().getString("zoomtoactive"), VIEW_ZOOM_TO_LAYER, -1);
        zoomToLayerItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.zoomMapToActiveLayer();
                }
            }
        });
        viewMenu.add(zoomToLayerItem);
        
        JMenuItem unzoomItem = createMenuItem(I18nHelper.getLangResources().getString("zoomtofull"), VIEW_UNZOOM, -1);
        unzoomItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.zoomMapToInitialExtent();
                }
            }
        });
        viewMenu.add(unzoomItem);
        
        viewMenu.addSeparator();
        
        // Select is a mode in the shared group. The selection commands after it are plain items in
        // MENU_STATE_SELECT_F, which update enables only while a selection exists.
        JCheckBoxMenuItem selectItem = createCheckBoxMenuItem(I18nHelper.getLangResources().getString("self"), VIEW_SELECT, -1);
        selectItem.setSelected(false);
        menuButtonGroup.add(selectItem);
        selectItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JToggleButton btn = ViewToolbar.buttonToMenuMap.get(VIEW_SELECT);
                if (btn != null) {
                    ViewToolbar.buttonStateGroup.setSelected(btn.getModel(), true);
                }
                if (parentFrame != null) {
                    parentFrame.setSelectModeOn();
                }
            }
        });
        viewMenu.add(selectItem);
        
        JMenuItem zoomToSelItem = createMenuItem(I18nHelper.getLangResources().getString("zoomtosel"), VIEW_ZOOM_TO_SEL, -1);
        zoomToSelItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.zoomMapToSelection();
                }
            }
        });
        viewMenu.add(zoomToSelItem);
        
        JMenuItem clearSelItem = createMenuItem(I18nHelper.getLangResources().getString("clearsel"), VIEW_CLEAR_SEL, -1);
        clearSelItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.clearSelection();
                }
            }
        });
        viewMenu.add(clearSelItem);
        
        viewMenu.addSeparator();

        // A mode item that also opens a dialog. The attribute-view mode is set before
        // popupLayerAttrsDlg is called.
        JCheckBoxMenuItem fattrsItem = createCheckBoxMenuItem(I18nHelper.getLangResources().getString("fattrs"), VIEW_FEATURE_ATTRS, -1);
        fattrsItem.setSelected(false);
        menuButtonGroup.add(fattrsItem);
        fattrsItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Feature-attributes toolbar sync, keyed by VIEW_FEATURE_ATTRS.
                JToggleButton btn = ViewToolbar.buttonToMenuMap.get(VIEW_FEATURE_ATTRS);
                if (btn != null) {
                    ViewToolbar.buttonStateGroup.setSelected(btn.getModel(), true);
                }
                if (parentFrame != null) {
                    parentFrame.setViewAttrsModeOn();
                    parentFrame.popupLayerAttrsDlg();
                }
            }
        });
        viewMenu.add(fattrsItem);
        
        JMenuItem selFattrsItem = createMenuItem(I18nHelper.getLangResources().getString("selfattrs"), VIEW_SEL_FEATURE_ATTRS, -1);
        selFattrsItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.viewSelFeaturesAttrs();
                }
            }
        });
        viewMenu.add(selFattrsItem);
        
        viewMenu.addSeparator();
        
        // Ctrl+R redraws the map through the frame.
        JMenuItem refreshItem = createMenuItem(I18nHelper.getLangResources().getString("refresh"), VIEW_REFRESH, KeyEvent.VK_R);
        refreshItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.refreshMap();
                }
            }
        });
        viewMenu.add(refreshItem);
        
        return viewMenu;
    }
    
    /**
     * Alt+L. Items are grouped into creating new layers, adding existing sources or deleting the
     * active layer, reordering, and properties.
     */
    private JMenu createLayerMenu() {
        JMenu layerMenu = new JMenu(I18nHelper.getLangResources().getString("mlayer"));
        layerMenu.setFont(menuFont);
        layerMenu.setMnemonic(KeyEvent.VK_L);
        
        JMenuItem newVecLayerItem = createMenuItem(I18nHelper.getLangResources().getString("newvector") + "...", LAYER_NEW_VEC, -1);
        newVecLayerItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.createVectorLayer();
                }
            }
        });
        layerMenu.add(newVecLayerItem);
        
        JMenuItem newRasterLayerItem = createMenuItem(I18nHelper.getLangResources().getString("newraster") + "...", LAYER_NEW_RASTER, -1);
        newRasterLayerItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.createRasterLayer();
                }
            }
        });
        layerMenu.add(newRasterLayerItem);
        
        layerMenu.addSeparator();
        
        JMenuItem addVecLayerItem = createMenuItem(I18nHelper.getLangResources().getString("addvecl") + "...", LAYER_ADD_VEC, -1);
        addVecLayerItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.addVectorLayer();
                }
            }
        });
        layerMenu.add(addVecLayerItem);
        
        JMenuItem addRasterLayerItem = createMenuItem(I18nHelper.getLangResources().getString("addrasterl") + "...", LAYER_ADD_RASTER, -1);
        addRasterLayerItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.addRasterLayer();
                }
            }
        });
        layerMenu.add(addRasterLayerItem);
        
        // Adds a layer from a PostGIS source through the frame. It sits with the other add items
        // and, like them, is in no enable-state list.
        JMenuItem addPostgisLayerItem = createMenuItem(I18nHelper.getLangResources().getString("addpostgisl") + "...", LAYER_ADD_POSTGIS, -1);
        addPostgisLayerItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.addPostgisLayer();
                }
            }
        });
        layerMenu.add(addPostgisLayerItem);
        
        // Removes the frame's active layer. It is in MENU_STATE_PRJ_OPEN and MENU_STATE_PRJ_CLOSE.
        JMenuItem deleteLayerItem = createMenuItem(I18nHelper.getLangResources().getString("dellayer"), LAYER_DELETE, -1);
        deleteLayerItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.deleteActiveLayer();
                }
            }
        });
        layerMenu.add(deleteLayerItem);
        
        layerMenu.addSeparator();
        
        // Move up and move down act only on the active layer. No separator is placed between the
        // two items.
        JMenuItem moveLayerUpItem = createMenuItem(I18nHelper.getLangResources().getString("movelup"), LAYER_MOVE_UP, -1);
        moveLayerUpItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.moveActiveLayerUp();
                }
            }
        });
        layerMenu.add(moveLayerUpItem);
        JMenuItem moveLayerDownItem = createMenuItem(I18nHelper.getLangResources().getString("moveldown"), LAYER_MOVE_DOWN, -1);
        moveLayerDownItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.moveActiveLayerDown();
                }
            }
        });
        layerMenu.add(moveLayerDownItem);
        
        layerMenu.addSeparator();
        
        // Opens the active layer's property view through the frame.
        JMenuItem layerPropsItem = createMenuItem(I18nHelper.getLangResources().getString("layerprops") + "...", LAYER_PROPS, -1);
        layerPropsItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.viewActiveLayerProps();
                }
            }
        });
        layerMenu.add(layerPropsItem);
        
        return layerMenu;
    }
    
    /**
     * Alt+A. Only two items are built here. Ids such as ANALYSIS_AREA, ANALYSIS_LENGTH and
     * ANALYSIS_GEOSTAT have no item in this bar, so getMenuItemByName returns null for them and
     * updateMenuItemEnabledState leaves them, and any toolbar button of that name, untouched.
     */
    private JMenu createAnalysisMenu() {
        JMenu analysisMenu = new JMenu(I18nHelper.getLangResources().getString("manalysis"));
        analysisMenu.setFont(menuFont);
        analysisMenu.setMnemonic(KeyEvent.VK_A);
        
        JCheckBoxMenuItem distanceItem = createCheckBoxMenuItem(I18nHelper.getLangResources().getString("measuredist"), ANALYSIS_DISTANCE, -1);
        distanceItem.setSelected(false);
        menuButtonGroup.add(distanceItem);
        distanceItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Distance measuring is a mode, so it joins the shared group and selects its
                // toolbar toggle like the view modes.
                JToggleButton btn = ViewToolbar.buttonToMenuMap.get(ANALYSIS_DISTANCE);
                if (btn != null) {
                    ViewToolbar.buttonStateGroup.setSelected(btn.getModel(), true);
                }
                if (parentFrame != null) {
                    parentFrame.setMeasureDistanceModeOn();
                }
            }
        });
        analysisMenu.add(distanceItem);
        
        // A plain item in MENU_STATE_SELECT_F, enabled by update only while a selection exists.
        JMenuItem measureItem = createMenuItem(I18nHelper.getLangResources().getString("measuresf") + "...", ANALYSIS_MEASURE_SELF, -1);
        measureItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.measureSelectedFeatures();
                }
            }
        });
        analysisMenu.add(measureItem);
        
        return analysisMenu;
    }
    
    /**
     * Alt+T. Only map query, attribute table and spatial alternatives are built. The other TOOLS
     * ids in the state lists match no item here and are skipped.
     */
    private JMenu createToolsMenu() {
        JMenu toolsMenu = new JMenu(I18nHelper.getLangResources().getString("mtools"));
        toolsMenu.setFont(menuFont);
        toolsMenu.setMnemonic(KeyEvent.VK_T);
        
        // Ctrl+F runs the map query. It does not clash with Alt+F, which is the File menu's
        // mnemonic.
        JMenuItem mqueryItem = createMenuItem(I18nHelper.getLangResources().getString("mapquery") + "...", TOOLS_MAP_QUERY, KeyEvent.VK_F);
        mqueryItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.buildAndExecMapQuery();
                }
            }
        });
        toolsMenu.add(mqueryItem);
        
        toolsMenu.addSeparator();
        
        JMenuItem layerAttrsItem = createMenuItem(I18nHelper.getLangResources().getString("attrstbl") + "...", TOOLS_ATTRS, -1);
        layerAttrsItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.viewActiveLayerAttrs();
                }
            }
        });
        toolsMenu.add(layerAttrsItem);
        
        toolsMenu.addSeparator();
        
        JMenuItem spatialAltsItem = createMenuItem(I18nHelper.getLangResources().getString("spalts") + "...", TOOLS_SPALTS, -1);
        spatialAltsItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (parentFrame != null) {
                    parentFrame.popupSpAltsMng();
                }
            }
        });
        toolsMenu.add(spatialAltsItem);
        
        return toolsMenu;
    }
    
    /**
     * Alt+H. Opening the manual also has Ctrl+H, while the language and about items have no
     * shortcut.
     */
    private JMenu createHelpMenu() {
        JMenu helpMenu = new JMenu(I18nHelper.getLangResources().getString("mhelp"));
        helpMenu.setFont(menuFont);
        helpMenu.setMnemonic(KeyEvent.VK_H);
        
        JMenuItem helpContentsItem = createMenuItem(I18nHelper.getLangResources().getString("guide"), HELP_CONTENT, KeyEvent.VK_H);
        helpContentsItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Copy the bundled manual to a temp file and open it with the desktop viewer
                try {
                    // createTempFile gives a new unique name on each click, so repeated opens
                    // never overwrite a file a viewer may still hold. deleteOnExit removes each
                    // copy when the JVM ends.
                    File pdf = File.createTempFile("decernsgisde-help", ".pdf");
                    pdf.deleteOnExit();
                    InputStream in;
                    // Only Russian gets its own manual. Every other language, including any added
                    // later, falls back to the English PDF.
                    if (I18nHelper.getLang() == I18nHelper.LANG_RU) {
                        in = MainFrame.class.getResourceAsStream("/com/selredex/gisde/help/TalvalorGISDE-UsersManual(ru).pdf");
                    } else {
                        in = MainFrame.class.getResourceAsStream("/com/selredex/gisde/help/TalvalorGISDE-UsersManual(en).pdf");
                    }
                    // Both streams are closed however the copy ends.
                    try (in; OutputStream out = new FileOutputStream(pdf)) {
                        // Copies in 1 KB chunks. For example, a 2500-byte manual is written as
                        // 1024, 1024 and 452 bytes.
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at end of stream, which ends the loop. With a non-empty
                        // buffer a blocking read returns at least one byte before that, so the > 0
                        // test only stops at the end.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                    // Runs after the try-with-resources block has closed the output, so the viewer
                    // sees the complete file.
                    Desktop.getDesktop().open(pdf);
                } catch (Exception ex) {
                    // One catch covers temp-file creation, a missing manual resource (its null
                    // stream fails on the first read), copy errors, and a desktop that cannot open
                    // files. Each is logged and also shown to the user.
                    System.err.println("MainMenu.helpActionPerformed - " + ex.toString());
                    JOptionPane.showMessageDialog(parentFrame, ex.toString());
                }
            }
        });
        helpMenu.add(helpContentsItem);

        helpMenu.addSeparator();
        
        JMenuItem langItem = createMenuItem(I18nHelper.getLangResources().getString("applang") + "...", HELP_LANG, -1);
        langItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // A new chooser is built, centred and shown on every click. No instance is kept
                // between clicks.
                LangChooser langChooser = new LangChooser();
                UIUtils.dlgToScreenCenter(langChooser);
                langChooser.setVisible(true);
            }
        });
        helpMenu.add(langItem);
        
        helpMenu.addSeparator();
        
        JMenuItem aboutItem = createMenuItem(I18nHelper.getLangResources().getString("about") + "...", HELP_ABOUT, -1);
        aboutItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // As with the language chooser, a fresh about box is created, centred and shown
                // each time.
                AboutBox2 aboutBox = new AboutBox2();
                UIUtils.dlgToScreenCenter(aboutBox);
                aboutBox.setVisible(true);
            }
        });
        helpMenu.add(aboutItem);
        
        return helpMenu;
    }
    
    /**
     * Linear search in menu order. The first item whose name matches wins, and null is returned
     * when nothing matches or the name is null.
     */
    public JMenuItem getMenuItemByName(String name) {
        if (name == null) {
            return null;
        }
        // Only the top-level menus of this bar and their direct items are searched. An item placed
        // inside a submenu would not be found.
        int sz1 = getComponentCount();
        for (int i = 0; i < sz1; i++) {
            Component cmp1 = getComponent(i);
            if (cmp1 instanceof JMenu) {
                JMenu jmenu = (JMenu) cmp1;
                int sz2 = jmenu.getMenuComponentCount();
                for (int j = 0; j < sz2; j++) {
                    Component cmp2 = jmenu.getMenuComponent(j);
                    // Separators and other non-item components are skipped by this type check.
                    if (cmp2 instanceof JMenuItem) {
                        JMenuItem jmitem = (JMenuItem) cmp2;
                        // Matching ignores case, so "VIEW07" finds the VIEW_SELECT item just as
                        // "view07" does.
                        if (name.equalsIgnoreCase(jmitem.getName())) {
                            return jmitem;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Applies one state to each named item and to one toolbar button of the same name. Ids are
     * handled independently, so a missing one does not stop the rest.
     */
    public void updateMenuItemEnabledState(String[] names, boolean state) {
        // Null or empty input does nothing and never touches parentFrame.
        if (names == null || names.length <= 0) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // A toolbar button is changed only when a menu item with that name exists. An id with
            // no menu item leaves its button as it was.
            JMenuItem mi = getMenuItemByName(name);
            if (mi != null) {
                mi.setEnabled(state);
                // Toolbars are tried in the order project, view, edit, and only the first one with
                // a matching button is updated. A name present on two toolbars changes only the
                // earlier one.
                AbstractButton btn = parentFrame.getPrjToolbar().getButtonByName(name);
                if (btn != null) {
                    btn.setEnabled(state);
                } else {
                    btn = parentFrame.getViewToolbar().getButtonByName(name);
                    if (btn != null) {
                        btn.setEnabled(state);
                    } else {
                        btn = parentFrame.getEditToolbar().getButtonByName(name);
                        if (btn != null) {
                            btn.setEnabled(state);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Ignores notifications from anything but a MapController. For those that pass, arg must be a
     * MapEvent, because it is cast without a check.
     */
    @Override
    public void update(java.util.Observable obj, Object arg) {
        if (!(obj instanceof MapController)) {
            return;
        }
        MapController mapController = (MapController) obj;
        MapEvent mapEvent = (MapEvent) arg;
        
        // Event types other than the ones listed below fall through the switch and leave every
        // item unchanged.
        switch (mapEvent.getEventType()) {
            // Event 3 is the only one tied to selection. It enables the MENU_STATE_SELECT_F items
            // if selectionExists is true and disables them otherwise.
            case 3:
                if (mapController.selectionExists()) {
                    updateMenuItemEnabledState(MENU_STATE_SELECT_F, true);
                } else {
                    updateMenuItemEnabledState(MENU_STATE_SELECT_F, false);
                }
                break;
            // The capture items follow featuresCaptureExists alone here. The vertex check applies
            // only in the 106 to 110 cases below.
            case 105:
                boolean featuresCaptureExists = mapController.getMapData().featuresCaptureExists();
                updateMenuItemEnabledState(MENU_STATE_CAPTURE, featuresCaptureExists);
                break;
            // The edit events (add, edit or paste, delete, move, undo or redo) re-read both undo
            // and redo availability, each with its own call because the two can differ, and the
            // capture items (for a vertex capture, as copy, cut and delete need one), since these
            // edits may drop or reload the capture without event 105.
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
                boolean canUndo = mapController.getMapData().canUndo();
                boolean canRedo = mapController.getMapData().canRedo();
                updateMenuItemEnabledState(new String[]{EDIT_UNDO}, canUndo);
                updateMenuItemEnabledState(new String[]{EDIT_REDO}, canRedo);
                // The && short-circuits, so getFeaturesCapture is asked for isCaptureVertex only
                // after featuresCaptureExists has returned true.
                updateMenuItemEnabledState(MENU_STATE_CAPTURE, mapController.getMapData().featuresCaptureExists()
                        && mapController.getMapData().getFeaturesCapture().isCaptureVertex());
                break;
        }
    }
}
