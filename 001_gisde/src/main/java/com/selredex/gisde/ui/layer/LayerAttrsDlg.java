/*
 * Shows one map layer's attribute table in a non-modal dialog and lets the user view it, edit it
 * and write the edits back to the layer's data source. The data can be vector features (points,
 * lines, polygons) or a raster grid. Every handler reads from and writes through one
 * LayerAttrsTableModel, which holds the values, the view or edit mode, the layer id and type, and
 * the history of changed cells. The toolbar toggle switches modes: view mode allows only
 * statistics, and edit mode enables undo/redo, cut/copy/paste, delete and apply. Data arrives
 * through setTableData or through the Observer callback update, and either one must supply a
 * MapController before Apply can write anything.
 */
package com.selredex.gisde.ui.layer;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.MapEvent;
import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.MainFrame;
import com.selredex.gisde.Project;
import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.ui.utils.ClipboardManager;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.data.DataStore;
import org.geotools.map.Layer;

/**
 * Every handler casts tblAttrValues.getModel() to LayerAttrsTableModel, so the table must keep
 * that model type or all of them fail with a ClassCastException.
 */
public class LayerAttrsDlg extends JDialog implements Observer {

    private MainFrame mainFrame = null;
    /**
     * Stays null until setTableData or update supplies a controller, and update sets it back to
     * null when the observable is not a MapController; while it is null, Apply discards the edits
     * instead of writing them.
     */
    private MapController mapController = null;
    /**
     * Moves plain text between the table and the system clipboard for cut, copy and paste.
     */
    private ClipboardManager clipboardManager = new ClipboardManager();
    /**
     * The model is created with the field, so it already exists when guiInit and the handlers run.
     */
    private JTable tblAttrValues = new JTable(new LayerAttrsTableModel());
    /**
     * Its selected state is the edit-mode flag that handleModeChangedAction and
     * setupCellSelectionParams read.
     */
    private JToggleButton btnMode = null;
    private JButton btnStat = null;
    private JButton btnUndo = null, btnRedo = null;
    private JButton btnCut = null, btnCopy = null, btnPaste = null;
    private JButton btnDelete = null, btnApply = null;
    private Font arial12p = new Font("Arial", Font.PLAIN, 12);

    public LayerAttrsDlg(Frame owner, String title) {
        // The false argument makes the dialog non-modal, and the cast on the next line requires
        // the owner to be a MainFrame.
        super(owner, title, false);
        mainFrame = (MainFrame) owner;
        // Closing from the title bar goes through handleWindowCloseAction, which may keep the
        // dialog open while edits are still unapplied.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                handleWindowCloseAction();
            }
        });
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus, including the table.
        InputMap inmap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        // actionESC is declared below as an instance field, and field initialisers run before the
        // constructor body, so it is already set here.
        getRootPane().getActionMap().put("esc", actionESC);
        // The components are built before pack, so pack sizes the dialog from the toolbar and the
        // 200x250 scroll pane.
        guiInit();
        setResizable(true);
        pack();
    }

    Action actionESC = new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent evt) {
            handleWindowCloseAction();
        }
    };

    /**
     * The dialog closes only when haveToSaveChanges returns false. The update history is cleared
     * before dispose, so declining to apply throws the pending edits away for good. Answering Yes
     * leaves the dialog open so the user can press Apply.
     */
    private void handleWindowCloseAction() {
        if (!haveToSaveChanges()) {
            ((LayerAttrsTableModel) tblAttrValues.getModel()).resetCellUpdatesHistory();
            dispose();
        }
    }

    /**
     * The model returns null when no cell has changed, and then no question is asked. The result
     * is true only for Yes; No, or closing the confirmation box, gives false.
     */
    private boolean haveToSaveChanges() {
        LinkedHashMap<String, Object> map
                = ((LayerAttrsTableModel) tblAttrValues.getModel()).getUpdatedCellValues();
        if (map != null) {
            int answer = JOptionPane.showConfirmDialog(this,
                    I18nHelper.getLangResources().getString("info_applyedit"),
                    "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the toolbar groups (mode, statistics, undo/redo, clipboard and delete, apply) and the
     * scrolled table. Only the mode and statistics buttons start enabled to match the initial view
     * mode.
     */
    private void guiInit() {
        // ContentPane
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Layout
        Dimension d30x30 = new Dimension(30, 30);

        // Toolbar
        JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
        toolbar.setFloatable(false);
        toolbar.setBorderPainted(false);
        toolbar.setRollover(true);
        toolbar.setOpaque(false);
        toolbar.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));

        // Btn 'mode'
        ImageIcon imgMode = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/toggle-edit-mode.png");
        btnMode = new JToggleButton(imgMode);
        btnMode.setFont(arial12p);
        btnMode.setMinimumSize(d30x30);
        btnMode.setMaximumSize(d30x30);
        btnMode.setToolTipText(I18nHelper.getLangResources().getString("la_emode"));
        btnMode.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleModeChangedAction();
            }
        });
        toolbar.add(btnMode);
        toolbar.addSeparator();

        // Btn 'statistic'
        ImageIcon imgStat = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/statistics.png");
        btnStat = new JButton(imgStat);
        btnStat.setFont(arial12p);
        btnStat.setMinimumSize(d30x30);
        btnStat.setMaximumSize(d30x30);
        btnStat.setToolTipText(I18nHelper.getLangResources().getString("la_stat"));
        btnStat.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleCalcStatAction();
            }
        });
        toolbar.add(btnStat);
        toolbar.addSeparator();

        // Btn 'undo'
        ImageIcon imgUndo = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/undo.png");
        btnUndo = new JButton(imgUndo);
        btnUndo.setFont(arial12p);
        btnUndo.setMinimumSize(d30x30);
        btnUndo.setMaximumSize(d30x30);
        btnUndo.setToolTipText(I18nHelper.getLangResources().getString("la_undo"));
        btnUndo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleUndoAction();
            }
        });
        // Undo, like the other editing buttons below, is enabled only when handleModeChangedAction
        // switches to edit mode.
        btnUndo.setEnabled(false);
        toolbar.add(btnUndo);
        // Btn 'redo'
        ImageIcon imgRedo = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/redo.png");
        btnRedo = new JButton(imgRedo);
        btnRedo.setFont(arial12p);
        btnRedo.setMinimumSize(d30x30);
        btnRedo.setMaximumSize(d30x30);
        btnRedo.setToolTipText(I18nHelper.getLangResources().getString("la_redo"));
        btnRedo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleRedoAction();
            }
        });
        btnRedo.setEnabled(false);
        toolbar.add(btnRedo);
        toolbar.addSeparator();

        // Btn 'cut'
        ImageIcon imgCut = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/cut.png");
        btnCut = new JButton(imgCut);
        btnCut.setFont(arial12p);
        btnCut.setMinimumSize(d30x30);
        btnCut.setMaximumSize(d30x30);
        btnCut.setToolTipText(I18nHelper.getLangResources().getString("la_cut"));
        btnCut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleCutToClipboardAction();
            }
        });
        btnCut.setEnabled(false);
        toolbar.add(btnCut);
        // Btn 'copy'
        ImageIcon imgCopy = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/copy.png");
        btnCopy = new JButton(imgCopy);
        btnCopy.setFont(arial12p);
        btnCopy.setMinimumSize(d30x30);
        btnCopy.setMaximumSize(d30x30);
        btnCopy.setToolTipText(I18nHelper.getLangResources().getString("la_copy"));
        btnCopy.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleCopyToClipboardAction();
            }
        });
        btnCopy.setEnabled(false);
        toolbar.add(btnCopy);
        // Btn 'paste'
        ImageIcon imgPaste = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/paste.png");
        btnPaste = new JButton(imgPaste);
        btnPaste.setFont(arial12p);
        btnPaste.setMinimumSize(d30x30);
        btnPaste.setMaximumSize(d30x30);
        btnPaste.setToolTipText(I18nHelper.getLangResources().getString("la_paste"));
        btnPaste.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handlePasteFromClipboardAction();
            }
        });
        btnPaste.setEnabled(false);
        toolbar.add(btnPaste);
        // Btn 'delete selection'
        ImageIcon imgDel = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/delete.png");
        btnDelete = new JButton(imgDel);
        btnDelete.setFont(arial12p);
        btnDelete.setMinimumSize(d30x30);
        btnDelete.setMaximumSize(d30x30);
        btnDelete.setToolTipText(I18nHelper.getLangResources().getString("la_delsel"));
        btnDelete.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleDeleteSelectionAction();
            }
        });
        btnDelete.setEnabled(false);
        toolbar.add(btnDelete);
        toolbar.addSeparator();

        // Btn 'apply changes'
        ImageIcon imgApply = UIUtils.createImageIcon("/com/selredex/gisde/ui/img/apply.png");
        btnApply = new JButton(imgApply);
        btnApply.setFont(arial12p);
        btnApply.setMinimumSize(d30x30);
        btnApply.setMaximumSize(d30x30);
        btnApply.setToolTipText(I18nHelper.getLangResources().getString("la_apply"));
        btnApply.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleApplyChangesAction();
            }
        });
        btnApply.setEnabled(false);
        toolbar.add(btnApply);
        contentPane.add(toolbar, BorderLayout.NORTH);

        // Center
        // ====== Table
        tblAttrValues.getTableHeader().setReorderingAllowed(false);
        tblAttrValues.setFont(new Font("Arial", Font.PLAIN, 12));
        // This is only the starting state; setupCellSelectionParams replaces the selection rules
        // once data is loaded or the mode changes.
        tblAttrValues.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With auto-resize off, columns keep their width and the scroll pane scrolls sideways for
        // wide attribute tables.
        tblAttrValues.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblAttrValues.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                handleCellSelectionChangedAction();
            }
        });
        // Table in ScrollPane        
        JScrollPane scroll = new JScrollPane(tblAttrValues);
        scroll.setPreferredSize(new Dimension(200, 250));
        contentPane.add(scroll, BorderLayout.CENTER);

        // Set the contentPane
        setContentPane(contentPane);
    }

    private void handleCellSelectionChangedAction() {
    }

    /**
     * Re-applies the selection rules for the new mode, then sets the button states and tells the
     * model the mode. Switching modes does not touch the edit history, so edits made earlier are
     * still pending after a return to view mode.
     */
    private void handleModeChangedAction() {
        // Passing false keeps the raster column-0 renderer that was set when the data was loaded.
        setupCellSelectionParams(false);
        boolean isSelected = btnMode.isSelected();
        if (!isSelected) {
            // View mode
            btnStat.setEnabled(true);
            btnUndo.setEnabled(false);
            btnRedo.setEnabled(false);
            btnCut.setEnabled(false);
            btnCopy.setEnabled(false);
            btnPaste.setEnabled(false);
            btnDelete.setEnabled(false);
            btnApply.setEnabled(false);
            ((LayerAttrsTableModel) tblAttrValues.getModel()).
                    setModelMode(LayerAttrsTableModel.VIEW_ATTR_MODE);
        } else {
            // Edit mode
            btnStat.setEnabled(false);
            btnUndo.setEnabled(true);
            btnRedo.setEnabled(true);
            btnCut.setEnabled(true);
            btnCopy.setEnabled(true);
            btnPaste.setEnabled(true);
            btnDelete.setEnabled(true);
            btnApply.setEnabled(true);
            ((LayerAttrsTableModel) tblAttrValues.getModel()).
                    setModelMode(LayerAttrsTableModel.EDIT_ATTR_MODE);
        }
    }

    /**
     * The model returns the edited cell as "row;col", or null when there is nothing to undo. For
     * example, "3;2" moves the selection to model row 3, column 2, wherever sorting shows that row.
     */
    private void handleUndoAction() {
        String key = ((LayerAttrsTableModel) tblAttrValues.getModel()).undo();
        if (key != null) {
            String[] arr = key.split(";");
            int row = Integer.parseInt(arr[0]);
            int col = Integer.parseInt(arr[1]);
            // The row is converted because a row sorter may be active, while col goes through
            // unchanged as a view index; that only works because column reordering is disabled.
            tblAttrValues.changeSelection(tblAttrValues.convertRowIndexToView(row), col, false, false);
        }
    }

    /**
     * Uses the same "row;col" key as undo; null means there is nothing to redo and the selection
     * stays where it is.
     */
    private void handleRedoAction() {
        String key = ((LayerAttrsTableModel) tblAttrValues.getModel()).redo();
        if (key != null) {
            String[] arr = key.split(";");
            int row = Integer.parseInt(arr[0]);
            int col = Integer.parseInt(arr[1]);
            tblAttrValues.changeSelection(tblAttrValues.convertRowIndexToView(row), col, false, false);
        }
    }

    /**
     * Builds the same text as copy (tabs between columns, newlines between rows) and clears each
     * cell through setValueAt(null) right after reading it, then puts the text on the clipboard.
     * An empty selection does nothing and shows no message.
     */
    private void handleCutToClipboardAction() {
        int[] selCols = tblAttrValues.getSelectedColumns();
        int[] selRows = tblAttrValues.getSelectedRows();
        if (selCols == null || selRows == null
                || selCols.length <= 0 || selRows.length <= 0) {
            return;
        }
        String str = "";
        for (int i = 0; i < selRows.length; i++) {
            // Selected rows are view indices; converting them reaches the right model row when the
            // vector table is sorted.
            int row = tblAttrValues.convertRowIndexToModel(selRows[i]);
            if (i > 0) {
                str += '\n';
            }
            for (int j = 0; j < selCols.length; j++) {
                int col = tblAttrValues.convertColumnIndexToModel(selCols[j]);
                if (j > 0) {
                    str += '\t';
                }
                Object val = ((LayerAttrsTableModel) tblAttrValues.getModel()).getValueAt(row, col);
                if (val != null) {
                    str += val.toString();
                } else {
                    // A null cell becomes one space so every line keeps its column count. Pasting
                    // it back writes the string " ", not null.
                    str += " ";
                }
                ((LayerAttrsTableModel) tblAttrValues.getModel()).setValueAt(null, row, col);
            }
        }
        clipboardManager.setSysClipboardContents(str);
    }

    /**
     * Example: rows 0 and 1 with columns A and B holding 1, null, 3 and 4 produce "1\t \n3\t4".
     * Cells are read in view order of the selection, row by row, and nothing in the table changes.
     */
    private void handleCopyToClipboardAction() {
        int[] selCols = tblAttrValues.getSelectedColumns();
        int[] selRows = tblAttrValues.getSelectedRows();
        if (selCols == null || selRows == null
                || selCols.length <= 0 || selRows.length <= 0) {
            return;
        }
        String str = "";
        for (int i = 0; i < selRows.length; i++) {
            int row = tblAttrValues.convertRowIndexToModel(selRows[i]);
            if (i > 0) {
                str += '\n';
            }
            for (int j = 0; j < selCols.length; j++) {
                int col = tblAttrValues.convertColumnIndexToModel(selCols[j]);
                if (j > 0) {
                    str += '\t';
                }
                Object val = ((LayerAttrsTableModel) tblAttrValues.getModel()).getValueAt(row, col);
                if (val != null) {
                    str += val.toString();
                } else {
                    str += " ";
                }
            }
        }
        clipboardManager.setSysClipboardContents(str);
    }

    /**
     * Flattens the clipboard text into one list of values, row by row, then fills the selected
     * cells in row-major order and cycles the list when it runs out, ignoring its shape. Example:
     * "5" pasted into a 2x2 selection sets all four cells to "5". "1\t2\n3" pasted into one row of
     * four cells gives 1, 2, 3, 1. Values are passed to the model as Strings.
     */
    private void handlePasteFromClipboardAction() {
        int[] selCols = tblAttrValues.getSelectedColumns();
        int[] selRows = tblAttrValues.getSelectedRows();
        if (selCols == null || selRows == null
                || selCols.length <= 0 || selRows.length <= 0) {
            return;
        }
        String str = clipboardManager.getSysClipboardContents();
        // Returns with no change when the clipboard manager gives no text.
        if (str == null) {
            return;
        }
        ArrayList<String> cellVals = new ArrayList<>();
        // String.split drops trailing empty strings, so a trailing newline or tab adds no empty
        // value, while empty fields in the middle stay as "" and are pasted.
        String[] arr1 = str.split("\n");
        for (int i = 0; i < arr1.length; i++) {
            String[] arr2 = arr1[i].split("\t");
            cellVals.addAll(Arrays.asList(arr2));
        }
        // Text of only line breaks or tabs splits into no values; it pastes as one empty value.
        if (cellVals.isEmpty()) {
            cellVals.add("");
        }
        int index = 0;
        for (int i = 0; i < selRows.length; i++) {
            int row = tblAttrValues.convertRowIndexToModel(selRows[i]);
            for (int j = 0; j < selCols.length; j++) {
                int col = tblAttrValues.convertColumnIndexToModel(selCols[j]);
                // Resetting here rather than after the increment keeps index valid for the get on
                // the next line.
                if (index >= cellVals.size()) {
                    index = 0;  // Repeat from the beginning
                }
                ((LayerAttrsTableModel) tblAttrValues.getModel()).setValueAt(cellVals.get(index++), row, col);
            }
        }
    }

    /**
     * Sets every selected cell to null, column by column. Unlike the clipboard actions, an empty
     * selection produces a warning message.
     */
    private void handleDeleteSelectionAction() {
        int[] selCols = tblAttrValues.getSelectedColumns();
        int[] selRows = tblAttrValues.getSelectedRows();

        if (selCols == null || selRows == null
                || selCols.length <= 0 || selRows.length <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("info_noselcells") + "!",
                    "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        for (int i = 0; i < selCols.length; i++) {
            int col = tblAttrValues.convertColumnIndexToModel(selCols[i]);
            for (int j = 0; j < selRows.length; j++) {
                int row = tblAttrValues.convertRowIndexToModel(selRows[j]);
                ((LayerAttrsTableModel) tblAttrValues.getModel()).setValueAt(null, row, col);
            }
        }
    }

    /**
     * Writes the model's pending cell updates to the layer's data source. Raster grids are
     * rewritten as a coverage and vector layers get their attributes edited through the DataStore.
     * The history is cleared only after a successful write.
     */
    private void handleApplyChangesAction() {
        // Without a controller there is no map data to write to, so the pending edits are
        // discarded instead of kept.
        if (mapController == null) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_atrinterr") + "!",
                    "Warning", JOptionPane.WARNING_MESSAGE);
            ((LayerAttrsTableModel) tblAttrValues.getModel()).resetCellUpdatesHistory();
            return;
        }
        String layerId = ((LayerAttrsTableModel) tblAttrValues.getModel()).getLayerId();
        LinkedHashMap<String, Object> mapu
                = ((LayerAttrsTableModel) tblAttrValues.getModel()).getUpdatedCellValues();
        // A null map means no cell has changed since the last apply or reset.
        if (mapu == null) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_atrnochng") + "!",
                    "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The layer is found by the model's layer id in the controller's map data, and its
            // data source by the same id in the active project's data source manager.
            Layer mapLayer = mapController.getMapData().getMapLayerByID(layerId);
            int layerType = GisUtils.getMapLayerType(mapLayer);
            Project prj = ((MainFrame) getParent()).getActivePrj();
            // With no active project the method ends with no message, and the edits stay pending.
            if (prj != null) {
                MapDataSource mds = prj.getMapDsManager().getDataSourceByLid(layerId);
                if (mds != null) {
                    if (layerType == GisUtils.LTYPE_RASTER_GRID) {
                        // if (grid coverage map)
                        LayerEditorUtils.rewriteGridCoverage((AbstractGridCoverage2DReader) mds.getDataSource(),
                                mapu);
                    } else {    
                        // if (vector map)
                        DataStore dataStore = (DataStore) mds.getDataSource();
                        LayerEditorUtils.editVectorMapLayerAttrs(dataStore, mapLayer, mapu);
                    }
                    // Reset updates history after apply
                    ((LayerAttrsTableModel) tblAttrValues.getModel()).resetCellUpdatesHistory();
                    JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("info_atrok") + "!",
                            "Info", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // No source to write to: the edits are kept and the user is warned.
                    JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_atrinterr") + "!",
                            "Warning", JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (Exception ex) {
            System.err.println("LayerAttrsDlg.handleApplyChangesAction - " + ex.toString());
            JOptionPane.showMessageDialog(this, ex.toString(),
                    "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Collects header lines and a numeric data set, then appends each statistic whose Utils
     * function returns non-null. Sum, mean, both standard deviations, skewness and kurtosis are
     * rounded to three places; min, max and median are printed unrounded.
     */
    private void handleCalcStatAction() {
        String strStat = "";
        LayerAttrsTableModel tmodel = ((LayerAttrsTableModel) tblAttrValues.getModel());
        int layerType = tmodel.getLayerType();

        Double[] data;
        // Both data-producing cases assign data and the default returns, so data is always
        // assigned before it is used below.
        switch (layerType) {
            case GisUtils.LTYPE_POINTS:
            case GisUtils.LTYPE_LINES:
            case GisUtils.LTYPE_POLYGONS:
                // For vector layers the statistics cover one column. In view mode the selection
                // model allows only whole-column selection, so clicking a column header cell picks
                // it.
                int selColIndex = tblAttrValues.getSelectedColumn();
                // With no column selected, no dialog is shown.
                if (selColIndex < 0) {
                    return;
                }
                strStat += tmodel.getLayerTitle() + '\n' + '\n';
                strStat += I18nHelper.getLangResources().getString("la_colname") + " " + tmodel.getColumnName(selColIndex) + '\n';
                strStat += I18nHelper.getLangResources().getString("la_coldt") + " " + tmodel.getColumnTypeAsStr(selColIndex) + '\n';
                strStat += I18nHelper.getLangResources().getString("la_rowcount") + " = " + tmodel.getRowCount() + '\n';
                data = tmodel.getNumericColumnAsArray(selColIndex);
                break;
            case GisUtils.LTYPE_RASTER_GRID:
                strStat += tmodel.getLayerTitle() + '\n' + '\n';
                // Column 0 is left out of the raster column count, and the data type is read from
                // column 1, since column 0 is drawn with the header-styled renderer set in
                // setupCellSelectionParams.
                strStat += I18nHelper.getLangResources().getString("la_colcount") + " = " + (tmodel.getColumnCount() - 1) + '\n';
                strStat += I18nHelper.getLangResources().getString("la_rowcount") + " = " + tmodel.getRowCount() + '\n';
                strStat += I18nHelper.getLangResources().getString("la_dtype") + " = " + tmodel.getColumnTypeAsStr(1) + '\n';
                data = tmodel.getNumericTableAsArray();
                break;
            // Any other layer type returns without showing a dialog.
            default:
                return;
        }

        // When the model gives no numeric data, the dialog still shows the header lines only.
        if (data != null) {
            strStat += '\n';

            // Min/Max
            Double[] dr = Utils.getMinMax(data);
            if (dr != null) {
                strStat += "Min = " + dr[0] + ", Max = " + dr[1] + '\n';
            }

            // Sum
            Double sum = Utils.getSum(data);
            if (sum != null) {
                strStat += I18nHelper.getLangResources().getString("la_sum") + " = "
                        + com.talvalor.gislib3.utils.Utils.roundValue(sum.doubleValue(), 3, false) + '\n';
            }

            // Mean
            Double mean = Utils.getMean(data);
            if (mean != null) {
                strStat += I18nHelper.getLangResources().getString("la_avg") + " = "
                        + com.talvalor.gislib3.utils.Utils.roundValue(mean.doubleValue(), 3, false) + '\n';
            }
            // StdDev
            Double sd = Utils.getStdDev(data);
            Double sd2 = Utils.getStdDev2(data);
            // The line is added only when both standard deviation helpers return a value.
            if (sd != null && sd2 != null) {
                strStat += I18nHelper.getLangResources().getString("la_stddev") + ": s = "
                        + com.talvalor.gislib3.utils.Utils.roundValue(sd.doubleValue(), 3, false);
                strStat += ", S = " + com.talvalor.gislib3.utils.Utils.roundValue(sd2.doubleValue(), 3, false) + '\n';
            }

            // Mediane
            Double mediane = Utils.getMediane(data);
            if (mediane != null) {
                strStat += I18nHelper.getLangResources().getString("la_mediane") + " = " + mediane + '\n';
            }
            // Skeweness
            Double skw = Utils.getSkeweness(data);
            if (skw != null) {
                strStat += I18nHelper.getLangResources().getString("la_skew") + " = "
                        + com.talvalor.gislib3.utils.Utils.roundValue(skw.doubleValue(), 3, false) + '\n';
            }
            // Kurtosis
            Double krt = Utils.getKurtosis(data);
            if (krt != null) {
                strStat += I18nHelper.getLangResources().getString("la_kurt") + " = "
                        + com.talvalor.gislib3.utils.Utils.roundValue(krt.doubleValue(), 3, false) + '\n';
            }
        }

        JOptionPane.showMessageDialog(this, strStat, I18nHelper.getLangResources().getString("la_stat"), JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Reloads the model from the controller's attributes in its attribute view area and recreates
     * the raster renderer.
     */
    private void setTableModel(MapController mapController) {
        ((LayerAttrsTableModel) tblAttrValues.getModel()).initModel(
                mapController.getAttrsInArea(mapController.getAttrViewArea()));
        setupCellSelectionParams(true);
    }

    /**
     * Vector layers in view mode allow only whole-column selection, which the statistics use; in
     * edit mode they allow multi-interval cell ranges. Rasters in view mode select whole rows and
     * in edit mode cell ranges. Other layer types keep their current settings. The renderer flag
     * controls whether the raster column-0 renderer is rebuilt.
     */
    private void setupCellSelectionParams(boolean setupCellRenderer) {
        boolean isSelected = btnMode.isSelected();
        int ltype = ((LayerAttrsTableModel) tblAttrValues.getModel()).getLayerType();
        switch (ltype) {
            case GisUtils.LTYPE_POINTS:
            case GisUtils.LTYPE_LINES:
            case GisUtils.LTYPE_POLYGONS:
                if (!isSelected) {
                    tblAttrValues.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    tblAttrValues.setColumnSelectionAllowed(true);
                    tblAttrValues.setRowSelectionAllowed(false);
                } else {
                    tblAttrValues.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    tblAttrValues.setColumnSelectionAllowed(true);
                    tblAttrValues.setRowSelectionAllowed(true);
                }
                // setAutoCreateRowSorter(true) installs a new TableRowSorter on each call, so any
                // sort order is reset whenever the mode changes or data loads.
                tblAttrValues.setAutoCreateRowSorter(true);
                break;
            case GisUtils.LTYPE_RASTER_GRID:
                if (setupCellRenderer) {
                    DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
                    cellRenderer.setBackground(tblAttrValues.getTableHeader().getBackground());
                    cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
                    // Column 0 of a raster table gets the header background and centred text, so
                    // it looks like row labels rather than data.
                    tblAttrValues.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
                }
                if (!isSelected) {
                    tblAttrValues.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    tblAttrValues.setColumnSelectionAllowed(false);
                    tblAttrValues.setRowSelectionAllowed(true);
                } else {
                    tblAttrValues.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    tblAttrValues.setColumnSelectionAllowed(true);                    
                    tblAttrValues.setRowSelectionAllowed(true);
                }
                // Raster rows are never sorted, so view and model row indices stay equal.
                tblAttrValues.setAutoCreateRowSorter(false);
                break;
        }
    }

    /**
     * setSelected does not fire the button's ActionListener, so the mode handler is called
     * directly to update the buttons, the selection rules and the model mode.
     */
    public void setEditModeOn(boolean on) {
        btnMode.setSelected(on);
        handleModeChangedAction();
    } 

    /**
     * Stores the controller that Apply needs and loads the given data into the model.
     */
    public void setTableData(MapController mapController, 
            LinkedHashMap<String, LinkedHashMap<String, Object>> data) {
        this.mapController = mapController;
        ((LayerAttrsTableModel) tblAttrValues.getModel()).initModel(data);
        setupCellSelectionParams(true);
    }

    @Override
    public void update(Observable obj, Object arg) {
        // Events are ignored while the dialog is hidden, so a hidden dialog keeps its old data
        // until it is refreshed some other way.
        if (!isVisible()) {
            return;
        }
        
        // If there are edits and the user chooses Yes, the refresh is skipped so the edits can
        // still be applied; otherwise the history is dropped before any reload.
        if (haveToSaveChanges()) {            
            return;
        }
        ((LayerAttrsTableModel) tblAttrValues.getModel()).resetCellUpdatesHistory();        
        
        // A notification from anything other than a MapController clears the stored controller,
        // which makes Apply discard edits until a controller is supplied again.
        if (!(obj instanceof MapController)) {
            mapController = null;
            return;
        }
        mapController = (MapController) obj;
        // arg is expected to be a MapEvent whenever the observable is a MapController.
        MapEvent mapEvent = (MapEvent) arg;
        // Only event type 4 reloads the table; any other event just replaces the stored controller
        // after the history reset above.
        switch (mapEvent.getEventType()) {
            case 4:
                setTableModel(mapController);
                break;
        }
    }
}
