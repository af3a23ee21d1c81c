/*
 * Lets the user pick or define a PostGIS map data source and then either pick one of its layers or
 * name a new layer, inside a dialog reached through DlgContainerItem. The data source combo drives
 * the panel: each selection change refills the connection fields and, depending on the mode fixed
 * at construction, refills the layer combo or clears the new-layer field. Add and Edit unlock the
 * connection fields and swap the toolbar to OK/Cancel. OK builds and tests a new data source, then
 * appends it or puts it in place of the selected one; Cancel reloads the fields from the
 * selection. The owning dialog validates through handleOkAction and then reads the result through
 * the three getters.
 */
package com.selredex.gisde.ui.prj;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.data.PostgisMapDataSource;
import com.selredex.gisde.ui.utils.DlgContainerItem;
import com.selredex.gisde.ui.utils.LimitedTextField;
import com.selredex.gisde.ui.utils.UiComponentBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JToolBar;

public class PrjPostgisDsPane extends JPanel implements DlgContainerItem {

    // mode values:
    // 0 - Select mode (available DataSources and available layers)
    // 1 - New layer
    private int mode = 0;

    // --- GUI components
    private JComboBox cmbDataSource = new JComboBox(); // vector of MapDataSources
    /**
     * Connection parameter fields; they stay disabled except between pressing Add or Edit and a
     * successful OK or a Cancel, so in view mode they only mirror the selected data source.
     */
    private LimitedTextField txtHostIp = new LimitedTextField(15);
    private LimitedTextField txtPort = new LimitedTextField(5);
    private LimitedTextField txtDatabase = new LimitedTextField(32);
    private LimitedTextField txtSchema = new LimitedTextField(32);
    private LimitedTextField txtUserName = new LimitedTextField(32);
    private JPasswordField txtPassword = new JPasswordField();
    /**
     * Created in createDsConfPane, so these stay null until guiInit has run; updateButtonsState
     * shows either the Add/Edit pair or the OK/Cancel pair, never both.
     */
    private JButton btnAddMode = null;
    private JButton btnEditMode = null;
    private JButton btnOk = null;
    private JButton btnCancel = null;

    /**
     * Added to the layout only when mode is 0 or less, and refilled from the selected data source
     * on every selection change.
     */
    private JComboBox cmbLayer = new JComboBox();		// list of Map Layers which contains selected MapDataSource
    /**
     * Added to the layout only when mode is 1; its text becomes the layer id returned by
     * getSelMapLayerID.
     */
    private LimitedTextField txtNewLayerName = new LimitedTextField(16);
    
    /**
     * Widths handed to UiComponentBuilder for labels and inputs; the data source combo gets
     * cmpWidth+100, i.e. 350.
     */
    private int titleWidth = 150;
    private int cmpWidth = 250;

    private Font tahoma12b = new Font("Tahoma", Font.BOLD, 12);
    private Font tahoma12p = new Font("Tahoma", Font.PLAIN, 12);

    // mode values:
    // -1 - view mode
    // 0  - Add mode
    // 1  - Edit mode
    private int curMode = -1;

    
    /**
     * Keeps the default mode 0. Every element is cast to PostgisMapDataSource, so any other
     * MapDataSource subtype throws ClassCastException here. The explicit
     * handleItemStateChangedAction call fills the fields and layers for the entry
     * DefaultComboBoxModel selects when its first element is added; with a null or empty list
     * nothing is selected and the fields get their defaults.
     */
    public PrjPostgisDsPane(ArrayList<MapDataSource> vecds) {
        guiInit();
        DefaultComboBoxModel cmbModel = new DefaultComboBoxModel();
        if(vecds != null) for(int i=0; i<vecds.size(); i++) {
            PostgisMapDataSource ds = (PostgisMapDataSource)vecds.get(i);
            cmbModel.addElement(ds);
        }
        cmbDataSource.setModel(cmbModel);
        handleItemStateChangedAction();
    }

    public PrjPostgisDsPane(ArrayList<MapDataSource> vecds, int mode) {
        // Must be set before guiInit, which reads it to decide whether the layer combo or the
        // new-layer field is built; a mode above 1 builds neither.
        this.mode = mode;
        guiInit();
        DefaultComboBoxModel cmbModel = new DefaultComboBoxModel();
        if(vecds != null) for(int i=0; i<vecds.size(); i++) {
            PostgisMapDataSource ds = (PostgisMapDataSource)vecds.get(i);
            cmbModel.addElement(ds);
        }
        cmbDataSource.setModel(cmbModel);
        handleItemStateChangedAction();
    }

    private void guiInit() {
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        // Database list - avaialable DataSources
        this.add(UiComponentBuilder.createTitledComboBox(I18nHelper.getLangResources().getString("pgds_avdbs")+":", titleWidth, tahoma12p, cmbDataSource, cmpWidth+100, 1));
        // Item events arrive for both the deselected and the selected item, so the handler can run
        // twice per change; it only reads the current selection, so each run gives the same
        // result.
        cmbDataSource.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                handleItemStateChangedAction();
            }
        });
        this.add(Box.createVerticalStrut(10));

        // PostGIS DataSource configuration panel
        this.add(createDsConfPane());
        this.add(Box.createVerticalStrut(10));

        if(mode <= 0) {
            // Layer references...
            this.add(UiComponentBuilder.createTitledComboBox(I18nHelper.getLangResources().getString("pgds_avml")+":", titleWidth, tahoma12p, cmbLayer, cmpWidth, 1));
        }
        else if(mode == 1) {
          this.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("pgds_newtn")+":", titleWidth, tahoma12p, txtNewLayerName, cmpWidth, 1));
        }

        this.add(Box.createVerticalStrut(10));
    }

    private JPanel createDsConfPane() {
        int tw = 100;
        int cw = 200;

        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));

        // Matte border widths are top 0, left 1, bottom 1, right 1, so the panel is outlined on
        // three sides and hangs under the combo above it.
        pane.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 1, 1, 1, Color.DARK_GRAY), BorderFactory.createEmptyBorder(0, 10, 0, 10) ));

        // IP
        pane.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("pgds_ip")+": ", tw, tahoma12p, txtHostIp, cw, 0));
        txtHostIp.setText("127.0.0.1");
        txtHostIp.setEnabled(false);
        pane.add(Box.createVerticalStrut(10));

        // Port
        pane.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("pgds_port")+": ", tw, tahoma12p, txtPort, cw, 0));
        txtPort.setText("5432");
        txtPort.setEnabled(false);
        pane.add(Box.createVerticalStrut(10));

        // Database name
        pane.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("pgds_db")+": ", tw, tahoma12p, txtDatabase, cw, 0));
        txtDatabase.setEnabled(false);
        pane.add(Box.createVerticalStrut(10));

        // Database schema
        pane.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("pgds_schema")+": ", tw, tahoma12p, txtSchema, cw, 0));
        txtSchema.setText("public");
        txtSchema.setEnabled(false);
        pane.add(Box.createVerticalStrut(10));

        // User name
        pane.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("pgds_un")+": ", tw, tahoma12p, txtUserName, cw, 0));
        txtUserName.setEnabled(false);
        pane.add(Box.createVerticalStrut(10));

        // Password
        pane.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("pgds_pswd")+": ", tw, tahoma12p, txtPassword, cw, 0));
        txtPassword.setEnabled(false);
        pane.add(Box.createVerticalStrut(10));

        Dimension d2x2 = new Dimension(2, 2);
        JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
        toolbar.setFloatable(false);
        toolbar.setBorderPainted(true);
        toolbar.setRollover(false);
        toolbar.setOpaque(false);
        toolbar.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        Dimension d80x21 = new Dimension(80, 21);

        btnAddMode = new JButton(I18nHelper.getLangResources().getString("pgds_newdb"));
        btnAddMode.setFont(tahoma12p);
        btnAddMode.setPreferredSize(d80x21);
        btnAddMode.addActionListener(new ActionListener() { @Override
        public void actionPerformed(ActionEvent e) {
            handleAddModeAction();
        }});
        toolbar.add(btnAddMode);
        toolbar.addSeparator(d2x2);

        btnEditMode = new JButton(I18nHelper.getLangResources().getString("pgds_ep"));
        btnEditMode.setFont(tahoma12p);
        btnEditMode.setPreferredSize(d80x21);
        btnEditMode.addActionListener(new ActionListener() { @Override
        public void actionPerformed(ActionEvent e) {
            handleEditModeAction();
        }});
        toolbar.add(btnEditMode);

        // OK and Cancel start hidden and appear only while an add or edit is under way.
        btnOk = new JButton("OK");
        btnOk.setFont(tahoma12p);
        btnOk.setPreferredSize(d80x21);
        btnOk.addActionListener(new ActionListener() { @Override
        public void actionPerformed(ActionEvent e) {
            handleSubmitChangesAction();
        }});
        btnOk.setVisible(false);
        toolbar.add(btnOk);
        toolbar.addSeparator(d2x2);

        btnCancel = new JButton("Cancel");
        btnCancel.setFont(tahoma12p);
        btnCancel.setPreferredSize(d80x21);
        btnCancel.addActionListener(new ActionListener() { @Override
        public void actionPerformed(ActionEvent e) {
            handleCancelChangesAction();
        }});
        btnCancel.setVisible(false);
        toolbar.add(btnCancel);

        pane.add(toolbar);
        
        return pane;
    }

    /**
     * Copies the selected source into the fields. When mode is 0 or less it rebuilds the layer
     * combo from that source's layer ids; with nothing selected the layer combo is left empty.
     * When mode is 1 it clears the new-layer name instead.
     */
    private void handleItemStateChangedAction() {
        updatePostgisDsParams();
        
        if(mode <= 0) {
          DefaultComboBoxModel model = new DefaultComboBoxModel();
          PostgisMapDataSource ds = (PostgisMapDataSource)cmbDataSource.getSelectedItem();
          if(ds != null) {
            ArrayList<String> vecLayers = ds.getDataSourceLayerIds();
            for(int i=0; i<vecLayers.size(); i++) {
                model.addElement(vecLayers.get(i));
            }
          }
          
          cmbLayer.setModel(model);
        }
        else if(mode == 1) {
            txtNewLayerName.setText(null);
        }
    }

    /**
     * Locks the source combo so the selection cannot change mid-edit, resets the fields to the
     * defaults and enables them; curMode 0 tells handleSubmitChangesAction to append.
     */
    private void handleAddModeAction() {
        cmbDataSource.setEnabled(false);
        
        txtHostIp.setText("127.0.0.1");
        txtHostIp.setEnabled(true);
        txtPort.setText("5432");
        txtPort.setEnabled(true);
        txtDatabase.setText(null);
        txtDatabase.setEnabled(true);
        txtSchema.setText("public");
        txtSchema.setEnabled(true);
        txtUserName.setText(null);
        txtUserName.setEnabled(true);
        txtPassword.setText(null);
        txtPassword.setEnabled(true);

        curMode = 0;
        updateButtonsState(curMode);
    }

    private void handleEditModeAction() {
        // Editing needs a selected source; without one the button does nothing and the mode does
        // not change.
        if(cmbDataSource.getSelectedIndex() < 0) return;

        cmbDataSource.setEnabled(false);
        
        txtHostIp.setEnabled(true);
        txtPort.setEnabled(true);
        txtDatabase.setEnabled(true);
        txtSchema.setEnabled(true);
        txtUserName.setEnabled(true);
        txtPassword.setEnabled(true);

        curMode = 1;
        updateButtonsState(curMode);
    }

    /**
     * Builds a fresh data source from the fields and changes the combo only after the test call
     * has returned. A port such as "54a2" makes parseInt throw. That exception, or one from the
     * test, is caught and shown as a warning. curMode, the enabled fields and the OK/Cancel
     * buttons are then left as they were, so the user can correct the input and press OK again.
     */
    private void handleSubmitChangesAction() {
        try {
            String ip = txtHostIp.getText();
            int port = Integer.parseInt(txtPort.getText());
            String db = txtDatabase.getText();
            String schema = txtSchema.getText();
            String user = txtUserName.getText();
            String passwd = new String(txtPassword.getPassword());

            PostgisMapDataSource ds = new PostgisMapDataSource("postgis", ip, port, db, schema, user, passwd);
            ds.testDataSourceAvailability();
            
            int index = -1;
            if(curMode == 0) {
                ((DefaultComboBoxModel)cmbDataSource.getModel()).addElement(ds);
                // Appended at the end, so with three sources already listed the new one lands at
                // index 3.
                index = cmbDataSource.getItemCount() - 1;
            }
            else if(curMode == 1) {
                // Replacing at the same index keeps the order of the list; removing the selected
                // element can move the selection, so it is set again explicitly below.
                index = cmbDataSource.getSelectedIndex();
                ((DefaultComboBoxModel)cmbDataSource.getModel()).removeElementAt(index);
                ((DefaultComboBoxModel)cmbDataSource.getModel()).insertElementAt(ds, index);
            }
            
            curMode = -1;
            updateButtonsState(curMode);

            // Selecting fires the item listener; the explicit call also covers the case where the
            // index was already selected and no event fires.
            cmbDataSource.setSelectedIndex(index);
            handleItemStateChangedAction();
            
            setPostgisDsParamsState(false);
            cmbDataSource.setEnabled(true);
            
        }
        catch(Exception ex) {
            System.err.println("PrjPostgisDsPane.handleSubmitChangesAction - " + ex.toString());
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_dscreate") + "! Details: "+ex.toString(), "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Drops the edits by reloading the fields from the selected source; in add mode the combo was
     * locked, so this is the source selected before Add.
     */
    private void handleCancelChangesAction() {
        setPostgisDsParamsState(false);
        curMode = -1;
        updatePostgisDsParams();
        updateButtonsState(curMode);
        cmbDataSource.setEnabled(true);
    }

    /**
     * Shows the selected source's parameters, or the same defaults as createDsConfPane when
     * nothing is selected; the int port becomes text by string concatenation.
     */
    private void updatePostgisDsParams() {
        PostgisMapDataSource ds = (PostgisMapDataSource)cmbDataSource.getSelectedItem();
        if(ds != null) {
          txtHostIp.setText(ds.getHostIp());
          txtPort.setText(""+ds.getPort());
          txtDatabase.setText(ds.getDbName());
          txtSchema.setText(ds.getSchema());
          txtUserName.setText(ds.getUser());
          txtPassword.setText(ds.getPassword());
        }
        else {
          txtHostIp.setText("127.0.0.1");
          txtPort.setText("5432");
          txtDatabase.setText(null);
          txtSchema.setText("public");
          txtUserName.setText(null);
          txtPassword.setText(null);
        }
    }

    private void setPostgisDsParamsState(boolean enabled) {
        txtHostIp.setEnabled(enabled);
        txtPort.setEnabled(enabled);
        txtDatabase.setEnabled(enabled);
        txtSchema.setEnabled(enabled);
        txtUserName.setEnabled(enabled);
        txtPassword.setEnabled(enabled);
    }

    /**
     * The parameter is curMode, not the mode field: a negative value means view mode (Add/Edit
     * visible), 0 or 1 means an edit is under way (OK/Cancel visible).
     */
    private void updateButtonsState(int mode) {
        if(mode < 0) {
            btnAddMode.setVisible(true);
            btnEditMode.setVisible(true);
            btnOk.setVisible(false);
            btnCancel.setVisible(false);
        }
        else {
            btnAddMode.setVisible(false);
            btnEditMode.setVisible(false);
            btnOk.setVisible(true);
            btnCancel.setVisible(true);
        }
    }

    @Override
    public JPanel getContentPane() {
        return this;
    }

    /**
     * Rejects the dialog's OK when no data source is selected. When mode is 0 or less a layer must
     * also be chosen; when mode is 1 the new name must be non-blank, so "  " is rejected. Any
     * other mode passes once a source is selected.
     */
    @Override
    public boolean handleOkAction() {

        // check the PostgresSQL DataSource selection
        if(cmbDataSource.getSelectedIndex() < 0) return false;

        if(mode <= 0) {
            // if(mode <= 0) we have to select an available layer from list
            // chect the layer selection
            if(cmbLayer.getSelectedIndex() < 0) return false;
        }
        else if(mode == 1) {
            // check the new layer name
            String newLayerName = txtNewLayerName.getText();
            if(newLayerName == null || newLayerName.trim().length() <= 0) return false;
        }

        return true;
    }

    @Override
    public boolean handleCancelAction() {
        // Cancel is always allowed; edits already submitted stay in the combo model.
        return true;
    }

    
    /**
     * Returns a new list of every source in the combo, including ones added or replaced through
     * OK, in combo order.
     */
    public ArrayList<MapDataSource> getAvMapDataSources() {
        DefaultComboBoxModel model = (DefaultComboBoxModel)cmbDataSource.getModel();
        ArrayList<MapDataSource> vec = new ArrayList<>();
        for(int i=0; i<model.getSize(); i++) {
            vec.add((PostgisMapDataSource)model.getElementAt(i));
        }
        return vec;
    }
    
    /**
     * Null when the list is empty or nothing is selected.
     */
    public PostgisMapDataSource getSelMapDataSource() {
        return (PostgisMapDataSource)cmbDataSource.getSelectedItem();
    }
    
    /**
     * Mode 0 or less returns the chosen layer id, or null if none; mode 1 returns the typed name
     * untrimmed; any other mode returns null.
     */
    public String getSelMapLayerID() {
        if(mode <= 0) {
          return (String)cmbLayer.getSelectedItem();
        }
        else if(mode == 1) {
          return txtNewLayerName.getText();
        }

        return null;
    }

}
