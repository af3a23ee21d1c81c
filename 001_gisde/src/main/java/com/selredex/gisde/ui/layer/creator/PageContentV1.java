/*
 * Builds the first page of a wizard for a new vector layer: a title, a storage format (shapefile
 * or PostGIS), a target for that format, and whether to load the layer into the context. The
 * target button opens a file chooser or a PostGIS data source dialog, depending on the format, and
 * the result is kept as text in a read-only field. For a shapefile that text is a path; for
 * PostGIS it is a semicolon-separated key=value string whose lid and dsi entries are read back by
 * getLayerId, getDataSource and getDataStore. processNext validates the title, format and target.
 */
package com.selredex.gisde.ui.layer.creator;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.data.MapDataSourceManager;
import com.selredex.gisde.data.PostgisMapDataSource;
import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.ui.prj.PrjPostgisDsPane;
import com.selredex.gisde.ui.utils.DlgContainer;
import com.selredex.gisde.ui.utils.LimitedTextField;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.ui.utils.UiComponentBuilder;
import com.selredex.gisde.ui.utils.WzrdContainerItem;
import com.selredex.gisde.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.geotools.data.DataStore;
import org.geotools.data.shapefile.ShapefileDataStore;

class PageContentV1 extends JPanel implements WzrdContainerItem {
    private NewVecLayerCreator parent = null;
    /**
     * Wraps the vector data sources passed in; getPostgisConfig narrows it with retainAll, and the
     * dsi index stored in the target string is a position in this manager.
     */
    private MapDataSourceManager mapDsManager = null;

    private LimitedTextField txtLayerTitle = new LimitedTextField(16);
    private JComboBox cmbLayerFormat = new JComboBox();
    private JTextField txtLayerDs = new JTextField();
    private JCheckBox chkLoadToContext = new JCheckBox();

    private int cmpWidth = 250;
    private Font arial12p = new Font("Arial", Font.PLAIN, 12);
    /**
     * Read only when the header is built in the constructor, so assigning it afterwards does not
     * change the step label.
     */
    public int numOfSteps = 2;

    /* Constructors */
    public PageContentV1(NewVecLayerCreator parent, ArrayList<MapDataSource> vecds) {
        this.parent = parent;
        mapDsManager = new MapDataSourceManager(vecds);

        setLayout(new BorderLayout());
        add(createPageContent(), BorderLayout.NORTH);
    }

    /**
     * Same as the other constructor, except that the load-to-context checkbox can be disabled; it
     * is still selected, so isLoadToContext returns true while it is disabled.
     */
    public PageContentV1(NewVecLayerCreator parent, ArrayList<MapDataSource> vecds, boolean enableLoadToContext) {
        this.parent = parent;
        mapDsManager = new MapDataSourceManager(vecds);

        setLayout(new BorderLayout());
        add(createPageContent(), BorderLayout.NORTH);

        chkLoadToContext.setEnabled(enableLoadToContext);
    }

    /* Private Methods */
    private JPanel createPageContent() {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));

        pane.add(createHeader());
        pane.add(Box.createVerticalStrut(10));

        pane.add(UiComponentBuilder.createTitledTextField(
                "*" + I18nHelper.getLangResources().getString("mlc_ltitle") + ":",
                150, arial12p, txtLayerTitle, cmpWidth, 1));
        pane.add(Box.createVerticalStrut(10));

        pane.add(createLayerFormatSelector());
        pane.add(Box.createVerticalStrut(10));

        pane.add(createLayerDsSelector());
        pane.add(Box.createVerticalStrut(15));

        pane.add(createLoadToContextPane());
        pane.add(Box.createVerticalGlue());
        return pane;
    }

    private JPanel createHeader() {
        JPanel pane = new JPanel(new GridLayout(2, 1));
        Dimension d_150x21 = new Dimension(150, 21);

        JLabel label1 = new JLabel(I18nHelper.getLangResources().getString("mlc_step") + " 1 " + I18nHelper.getLangResources().getString("mlc_of") + " " + numOfSteps);
        label1.setPreferredSize(d_150x21);
        label1.setFont(new Font("Arial", Font.BOLD, 12));
        pane.add(label1);

        JLabel label2 = new JLabel(I18nHelper.getLangResources().getString("mlc_hint1") + ".");
        label2.setPreferredSize(d_150x21);
        label2.setFont(arial12p);
        pane.add(label2);
        return pane;
    }

    private JPanel createLayerFormatSelector() {
        ArrayList<ListElem> vec = new ArrayList<ListElem>();
        // The first ListElem argument is the id that handleSetDsAction, getLayerId, getDataSource
        // and getDataStore switch on: 1 for shapefile, 2 for PostGIS.
        vec.add(new ListElem(1, -1, I18nHelper.getLangResources().getString("mlc_shape"), null));
        vec.add(new ListElem(2, -1, I18nHelper.getLangResources().getString("mlc_postgis"), null));

        DefaultComboBoxModel model = new DefaultComboBoxModel(vec.toArray());
        cmbLayerFormat.setModel(model);
        // A target set for one format means nothing to the other, so changing the format clears it.
        cmbLayerFormat.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    txtLayerDs.setText(null);
                }
            }
        });

        JPanel pane = UiComponentBuilder.createTitledComboBox(
                "*" + I18nHelper.getLangResources().getString("mlc_ldfrm") + ":",
                150, arial12p, cmbLayerFormat, cmpWidth, 1);
        return pane;
    }

    private JPanel createLayerDsSelector() {

        JButton btn = new JButton();
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleSetDsAction();
            }
        });

        // Read-only, so its text comes only from handleSetDsAction or is cleared when the format
        // changes.
        txtLayerDs.setEditable(false);
        JPanel pane = UiComponentBuilder.createTitledTxtFieldWithButton(
                "*" + I18nHelper.getLangResources().getString("mlc_ldtarget") + ":",
                150, arial12p, txtLayerDs, cmpWidth, 1, btn);
        return pane;
    }

    /**
     * Fills the target field according to the selected format id; a null result from either
     * picker, whether it was cancelled or failed, leaves the previous text in place.
     */
    private void handleSetDsAction() {
        ListElem selElem = (ListElem) cmbLayerFormat.getSelectedItem();
        if (selElem == null) {
            return;
        }
        switch (selElem.id) {
            case 1:
                String path = getPathToShape();
                if (path != null) {
                    txtLayerDs.setText(path);
                }
                break;
            case 2:
                String pgconf = getPostgisConfig();
                if (pgconf != null) {
                    txtLayerDs.setText(pgconf);
                }
                break;
            default:
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("info_dssupport") + "!", "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Asks for a shapefile location, then rebuilds the path from its canonical form. The file name
     * after the last separator must pass Utils.isValidName, its spaces become underscores, and the
     * result goes through Utils.addExtensionToFileName with "shp": for example, "my roads" chosen
     * in /data becomes "/data/my_roads" before the extension step. Any exception, including the
     * one thrown after the warning for a rejected name, is printed and turned into null.
     */
    private String getPathToShape() {
        try {
            String[] ext = {"shp"};
            FileFilter ff = UIUtils.getFilterFor(ext, "Shape File (*.shp)");
            ArrayList<FileFilter> vecff = new ArrayList<FileFilter>();
            vecff.add(ff);

            File shapeFile = UIUtils.getPathTo(this, I18nHelper.getLangResources().getString("info_newshape"),
                    2, vecff);
            if (shapeFile == null) {
                return null;
            }

            int indx = shapeFile.getCanonicalPath().lastIndexOf(File.separator);
            String name = shapeFile.getCanonicalPath().substring(indx + 1);
            if (!Utils.isValidName(name, false, true, false, true, true, true)) {
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("info_fncheck") + "!", "Warning", JOptionPane.WARNING_MESSAGE);
                throw new Exception("File name is not valid!");
            }
            name = name.replaceAll(" ", "_");

            String path = shapeFile.getCanonicalPath().substring(0, indx + 1) + name;
            return Utils.addExtensionToFileName(path, "shp");
        } catch (Exception ex) {
            System.err.println("NewVecLayerCreator.getPathToShape - " + ex.toString());
            return null;
        }
    }

    /**
     * Opens a modal PostGIS data source pane seeded with the manager's PostGIS sources. On
     * confirm, it writes the selected connection and layer id as key=value pairs joined by
     * semicolons, ending in something like "lid=roads;dsi=0"; cancelling returns null.
     */
    private String getPostgisConfig() {
        PrjPostgisDsPane dspane = new PrjPostgisDsPane(mapDsManager.getDataSourceByType(MapDataSource.DS_POSTGIS), 1);
        DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("info_newpostgis"), true, dspane);
        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
            PostgisMapDataSource pgds = dspane.getSelMapDataSource();
            String lid = dspane.getSelMapLayerID();
            String s;
            s = "dbtype=" + pgds.getDbType() + ";";
            s += "host=" + pgds.getHostIp() + ";";
            s += "port=" + pgds.getPort() + ";";
            s += "database=" + pgds.getDbName() + ";";
            s += "schema=" + pgds.getSchema() + ";";
            s += "user=" + pgds.getUser() + ";";
            s += "passwd=" + pgds.getPassword() + ";";
            s += "lid=" + lid;
            try {
                // The manager is narrowed to the sources still available in the pane before the
                // index is taken, so dsi points into the narrowed list that getDataSource and
                // getDataStore later use. If either call throws, the string is returned without a
                // dsi entry, and getParamValue then yields null for that key.
                mapDsManager.retainAll(dspane.getAvMapDataSources());
                s += ";dsi=" + mapDsManager.getDataSourceIndex(pgds);
            } catch (Exception ex) {
                System.err.println("NewVecLayerCreator.getPostgisConfig - " + ex.toString());
            }
            return s;
        }
        return null;
    }

    private JPanel createLoadToContextPane() {
        JPanel pane = new JPanel(new BorderLayout());
        chkLoadToContext.setFont(arial12p);
        chkLoadToContext.setPreferredSize(new Dimension(150, 21));
        chkLoadToContext.setText(I18nHelper.getLangResources().getString("mlc_lload"));
        // Starts selected; this checkbox is the only input for isLoadToContext.
        chkLoadToContext.setSelected(true);
        pane.add(chkLoadToContext, BorderLayout.CENTER);
        return pane;
    }

    /**
     * The title must not be blank, a format must be selected (index -1 means none), and a target
     * must have been set for that format.
     */
    private boolean checkInput() {
        String str = txtLayerTitle.getText();
        if (str == null || str.trim().length() <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_ltitle") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        int index = cmbLayerFormat.getSelectedIndex();
        if (index < 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_ldformat") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        str = txtLayerDs.getText();
        if (str == null || str.trim().length() <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_ldset") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Splits params on ";" and each pair on "=", maps the first part to the second, and returns
     * the value for key. A later duplicate key overwrites an earlier one, a missing key gives
     * null, and null or blank input gives null. For "lid=roads;dsi=3" and the key "dsi" the result
     * is "3".
     */
    private String getParamValue(String params, String key) {
        if (params == null || params.trim().length() <= 0) {
            return null;
        }
        if (key == null || key.trim().length() <= 0) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        String[] arr1 = params.split(";");
        for (String s : arr1) {
            String[] arr2 = s.split("=");
            // a pair like "passwd=" has no value part after splitting
            map.put(arr2[0], arr2.length > 1 ? arr2[1] : "");
        }
        return map.get(key);
    }

    /* Public Methods */
    public MapDataSourceManager getMapDsManager() {
        return this.mapDsManager;
    }

    public String getLayerTitle() {
        return txtLayerTitle.getText();
    }

    /**
     * For a shapefile, returns the file name without its last extension: "/data/roads.shp" gives
     * "roads", and a name without a dot is returned whole. For PostGIS, returns the lid value from
     * the target string.
     */
    public String getLayerId() {
        ListElem selElem = (ListElem) cmbLayerFormat.getSelectedItem();
        if (selElem == null) {
            return null;
        }
        switch (selElem.id) {
            case 1 :
                File f = new File(txtLayerDs.getText());
                String nameex = f.getName();
                int index = nameex.lastIndexOf('.');
                if (index < 0) {
                    return nameex;
                } else {
                    return nameex.substring(0, index);
                }
            case 2 :
                return getParamValue(txtLayerDs.getText(), "lid");
            default :
                return null;
        }
    }

    /**
     * Returns the format id (1 or 2), or -1 when nothing is selected.
     */
    public int getDataStoreType() {
        ListElem selElem = (ListElem) cmbLayerFormat.getSelectedItem();
        if (selElem == null) {
            return -1;
        }
        return selElem.id;
    }

    /**
     * A shapefile source is built new from the target path; a PostGIS source is looked up in
     * mapDsManager by the dsi entry, parsed with the fallback -1.
     */
    public MapDataSource getDataSource() throws Exception {
        ListElem selElem = (ListElem) cmbLayerFormat.getSelectedItem();
        if (selElem == null) {
            return null;
        }
        switch (selElem.id) {
            case 1 :
                File shapeFile = new File(txtLayerDs.getText());
                return new ShapeMapDataSource(shapeFile);
            case 2 :
                int index = UIUtils.strToInt(getParamValue(txtLayerDs.getText(), "dsi"), -1);
                MapDataSource mds = mapDsManager.getDataSource(index);
                return mds;
            default :
                return null;
        }
    }

    /**
     * For a shapefile, opens a ShapefileDataStore on the target file's URL with
     * ShapeMapDataSource.defCharset. For PostGIS, resolves the source through the dsi index as
     * getDataSource does, casts its underlying object to DataStore, and returns null when no
     * source is found.
     */
    public DataStore getDataStore() throws Exception {
        ListElem selElem = (ListElem) cmbLayerFormat.getSelectedItem();
        if (selElem == null) {
            return null;
        }
        switch (selElem.id) {
            case 1 :
                File shapeFile = new File(txtLayerDs.getText());
                return new ShapefileDataStore(shapeFile.toURI().toURL(), false, ShapeMapDataSource.defCharset);
            case 2 :
                int index = UIUtils.strToInt(getParamValue(txtLayerDs.getText(), "dsi"), -1);
                MapDataSource mds = mapDsManager.getDataSource(index);
                if (mds != null) {
                    return (DataStore) mds.getDataSource();
                } else {
                    return null;
                }
            default :
                return null;
        }
    }

    public boolean isLoadToContext() {
        return chkLoadToContext.isSelected();
    }

    /* WzrdContainerItem Interface Methods */
    public JPanel getContentPane() {
        return this;
    }

    /**
     * Returns false after checkInput has shown its warning; processBack and processCancel return
     * true without checks.
     */
    public boolean processNext() {
        if (!checkInput()) {
            return false;
        }
        return true;
    }

    public boolean processBack() {
        return true;
    }

    public boolean processCancel() {
        return true;
    }
}
