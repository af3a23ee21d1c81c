/*
 * Builds the second page of a new vector layer wizard: a geometry type combo box, an attribute
 * table and, only when the parent creator reports that a CRS is needed, a read-only CRS field
 * edited through a modal dialog. The constructor builds the whole layout once, so the header text
 * and whether the CRS row exists are fixed at construction. The add and remove buttons change the
 * table model through dialogs. The CRS button passes WKT text through a CrsBuilder dialog and
 * back. The parent reads the getters after the page is done, and processNext refuses to advance
 * until at least one attribute exists.
 */
package com.selredex.gisde.ui.layer.creator;

import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.DlgContainer;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.ui.utils.UiComponentBuilder;
import com.selredex.gisde.ui.utils.WzrdContainerItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

class PageContentV2 extends JPanel implements WzrdContainerItem {
    
    private NewVecLayerCreator parent = null;
    
    private JComboBox cmbVectorType = new JComboBox();
    /**
     * Holds one row per attribute in name, type, size order, as appended by handleAddAttrAction;
     * getLayerAttrs and processNext both read it.
     */
    private AttrsTableModel tblAttrsModel = new AttrsTableModel();
    private JTable tblAttrs = new JTable(tblAttrsModel);    
    private JTextField txtCRS = new JTextField();    
       
    private int lblWidth = 150;
    private int cmpWidth = 100; 
    private Font arial12p = new Font("Arial", Font.PLAIN, 12);
    /**
     * Placeholder shown in txtCRS when no CRS is chosen; handleBuildCrsAction and getCrs both turn
     * it back into null, comparing without regard to case.
     */
    private final String defCrs = "<default CRS>";  
    
    /**
     * Only createHeader reads this, and it runs inside the constructor, so assigning a new value
     * after construction does not change the step label.
     */
    public int numOfSteps = 2;    
    
    public PageContentV2(NewVecLayerCreator parent) {
        super();
        this.parent = parent;
        setLayout(new BorderLayout());
        add(createPageContent(), BorderLayout.NORTH);
    }
    
    private JPanel createPageContent() {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
        pane.add(createHeader());
        pane.add(Box.createVerticalStrut(15));
        pane.add(createVecTypeSelector());
        pane.add(Box.createVerticalStrut(10));
        pane.add(createAttributesPane());
        pane.add(Box.createVerticalStrut(10));
        // When the CRS row is left out, txtCRS is never set to the placeholder and keeps its empty
        // initial text, so getCrs then returns an empty string rather than null.
        if (parent.isNeedCrs()) {
            pane.add(createCrsEditor());
            pane.add(Box.createVerticalStrut(10));            
        }
        pane.add(Box.createVerticalGlue());
        return pane;
    }
    
    private JPanel createHeader() {
        JPanel pane = new JPanel(new GridLayout(2,1));
        Dimension d_150x21 = new Dimension(150, 21);
        // The current step number 2 is fixed in the label; only the total comes from numOfSteps.
        JLabel label = new JLabel(I18nHelper.getLangResources().getString("mlc_step")+" 2 "+I18nHelper.getLangResources().getString("mlc_of")+" "+numOfSteps);
        label.setPreferredSize(d_150x21);
        label.setFont(new Font("Arial", Font.BOLD, 12));
        pane.add(label);
        label = new JLabel(I18nHelper.getLangResources().getString("mlc_hint2")+".");
        label.setPreferredSize(d_150x21);
        label.setFont(arial12p);
        pane.add(label);
        return pane;
    }    
    
    private JPanel createVecTypeSelector() {
        ArrayList<ListElem> vecTypes = new ArrayList<>();
        vecTypes.add(new ListElem(GisUtils.LTYPE_POINTS, -1, I18nHelper.getLangResources().getString("lp_pointl"), null));
        vecTypes.add(new ListElem(GisUtils.LTYPE_LINES, -1, I18nHelper.getLangResources().getString("lp_linel"), null));
        vecTypes.add(new ListElem(GisUtils.LTYPE_POLYGONS, -1, I18nHelper.getLangResources().getString("lp_polyl"), null));
        DefaultComboBoxModel cmbModel = new DefaultComboBoxModel(vecTypes.toArray());
        cmbVectorType.setModel(cmbModel);
        JPanel pane = UiComponentBuilder.createTitledComboBox("*"+I18nHelper.getLangResources().getString("mlc_vltype")+":", lblWidth, arial12p, cmbVectorType, cmpWidth, 0);
        return pane;
    }    
    
    private JPanel createAttributesPane() {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
        JPanel label = UiComponentBuilder.createTxtLabel("*"+I18nHelper.getLangResources().getString("mlc_attrs")+":", lblWidth, arial12p);
        pane.add(label);
        tblAttrs.getTableHeader().setFont(arial12p);
        tblAttrs.getTableHeader().setReorderingAllowed(false);
        tblAttrs.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns 0 to 2 must exist in AttrsTableModel, since getColumn throws for a missing
        // index; their widths of 100, 75 and 75 add up to the 250 pixel width of the scroll pane.
        TableColumn colmn = tblAttrs.getColumnModel().getColumn(0);
        colmn.setPreferredWidth(100);
        colmn = tblAttrs.getColumnModel().getColumn(1);
        colmn.setPreferredWidth(75);
        colmn = tblAttrs.getColumnModel().getColumn(2);
        colmn.setPreferredWidth(75);
        JScrollPane scroll = new JScrollPane(tblAttrs);
        scroll.setPreferredSize(new Dimension(250, 150));
        pane.add(scroll);
        Dimension d_85x21 = new Dimension(85, 21);
        JPanel btns = new JPanel();
        btns.setLayout(new BoxLayout(btns, BoxLayout.LINE_AXIS));
        btns.setBorder(BorderFactory.createEmptyBorder(3,0,0,0));
        btns.add(Box.createHorizontalGlue());
        JButton btnAdd = new JButton(I18nHelper.getLangResources().getString("mlc_attradd")+"...");
        btnAdd.setFont(arial12p);        
        btnAdd.setPreferredSize(d_85x21);
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleAddAttrAction();
            }
        });
        btns.add(btnAdd);
        btns.add(Box.createHorizontalStrut(3));
        JButton btnRemove = new JButton(I18nHelper.getLangResources().getString("mlc_attrdel"));
        btnRemove.setFont(arial12p);        
        btnRemove.setPreferredSize(d_85x21);
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleDelSelAttrAction();
            }
        });        
        btns.add(btnRemove);
        pane.add(btns);
        return pane;
    }

    /**
     * Opens a modal AttrEditorPane dialog and appends a row built from the editor's name, type and
     * size only if the dialog is confirmed; a cancelled dialog leaves the table unchanged. No
     * duplicate-name check is made here.
     */
    private void handleAddAttrAction() {
        AttrEditorPane attrEditorPane = new AttrEditorPane();
        DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("mlc_attrpar"), true, attrEditorPane);
        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
            ArrayList vec = new ArrayList();
            vec.add(attrEditorPane.getAttrName());
            vec.add(attrEditorPane.getAttrType());
            vec.add(attrEditorPane.getAttrSize());
            tblAttrsModel.addRow(vec);
        }
    }

    /**
     * Returns early when no row is selected, so confirmation is only asked about an existing row;
     * after the modal dialog the selection is read again and removed only if it is still present.
     */
    private void handleDelSelAttrAction() {
        if (tblAttrs.getSelectedRow() < 0) {
            return;
        }
        int answer = JOptionPane.showConfirmDialog(this, I18nHelper.getLangResources().getString("info_delattr")+"?", "Info", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            int selRow = tblAttrs.getSelectedRow();
            if (selRow >= 0) {
                tblAttrsModel.removeRow(selRow);
            }
        }
    }
    
    private JPanel createCrsEditor() {
        JButton btn = new JButton();
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleBuildCrsAction();
            }
        });
        txtCRS.setEditable(false);
        txtCRS.setText(defCrs);
        JPanel pane = UiComponentBuilder.createTitledTxtFieldWithButton(I18nHelper.getLangResources().getString("mlc_crs")+":", lblWidth, arial12p, txtCRS, 250, 1, btn);
        return pane;
    }

    /**
     * The placeholder becomes null so the CrsBuilder starts with no CRS instead of receiving the
     * placeholder text. After a confirmed dialog, a null or empty WKT restores the placeholder; a
     * cancelled dialog leaves the field as it was.
     */
    private void handleBuildCrsAction() {
        String wkt = txtCRS.getText();
        if (wkt.equalsIgnoreCase(defCrs)) wkt = null;
        CrsBuilder builder = new CrsBuilder(wkt);
        DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("mlc_crs"), true, builder);
        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
            wkt = builder.getCrsAsWkt();
            if (wkt != null && wkt.length() > 0) {
                txtCRS.setText(wkt);
            }
            else {
                txtCRS.setText(defCrs);
            }
        }
    }        
    
    /**
     * Returns the id of the selected combo entry, built from the GisUtils LTYPE constants in
     * createVecTypeSelector, or 0 when nothing is selected.
     */
    public int getLayerType() {
        ListElem elem = (ListElem)cmbVectorType.getSelectedItem();
        if (elem == null) return 0;
        return elem.id;
    }
    
    public LinkedHashMap<String, int[]> getLayerAttrs() {
        return tblAttrsModel.getRowsAsMap();
    }

    /**
     * Gives null when the field holds the placeholder, otherwise the WKT text as displayed.
     */
    public String getCrs() {
        String wktCrs = txtCRS.getText();
        if (defCrs.equalsIgnoreCase(wktCrs)) return null;
        return wktCrs;
    }
    
    //*************************************************************
    // Implementation of WzrdContainerItem
    //*************************************************************
    @Override
    public JPanel getContentPane() {
        return this;
    }    
    
    /**
     * Blocks moving forward with a warning while the attribute table is empty; Back and Cancel
     * below always succeed.
     */
    @Override
    public boolean processNext() {
        if (tblAttrsModel.getRowCount() <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_noattr")+"!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public boolean processBack() {
        return true;
    }

    @Override
    public boolean processCancel() {
        return true;
    }    
    
}
