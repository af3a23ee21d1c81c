/*
 * Collects one attribute definition for a new layer (name, type and size) and validates it when
 * handleOkAction is called. The type combo drives the size field, which is editable only while the
 * string type is selected. handleOkAction is the only path that runs the checks; the getters
 * return whatever the fields hold.
 */
package com.selredex.gisde.ui.layer.creator;

import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.DlgContainerItem;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.ui.utils.UiComponentBuilder;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AttrEditorPane extends JPanel implements DlgContainerItem {
    private JTextField txtAttrName = new JTextField();
    private JComboBox cmbAttrType = new JComboBox();
    private JTextField txtAttrSize = new JTextField();

    /**
     * Pixel widths of the label and the input, shared by all three rows so that they line up.
     */
    private int lblWidth = 120;
    private int cmpWidth = 150;
    private Font arial12p = new Font("Arial", Font.PLAIN, 12);

    
    public AttrEditorPane() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(Box.createVerticalStrut(10));
        add(UiComponentBuilder.createTitledTextField("*" + I18nHelper.getLangResources().getString("mlc_attrname2") + ":", lblWidth, arial12p, txtAttrName, cmpWidth, 0));
        add(Box.createVerticalStrut(10));
        add(createAttrTypeSelector());
        add(Box.createVerticalStrut(10));
        add(UiComponentBuilder.createTitledTextField("*" + I18nHelper.getLangResources().getString("mlc_attrsize2") + ":", lblWidth, arial12p, txtAttrSize, cmpWidth, 0));
        // Starts read-only because the combo model selects its first item, Integer, when it is
        // created, and the item listener reacts only to later changes.
        this.txtAttrSize.setEditable(false);
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
    }

    private JPanel createAttrTypeSelector() {
        ArrayList<ListElem> vec = new ArrayList<ListElem>();
        vec.add(new ListElem(GisUtils.INTEGER, -1, "Integer", null));
        vec.add(new ListElem(GisUtils.LONG, -1, "Long Integer", null));
        vec.add(new ListElem(GisUtils.DOUBLE, -1, "Real Number", null));
        vec.add(new ListElem(GisUtils.STRING, -1, "String", null));
        // Each element carries a GisUtils type constant as its id, which the listener,
        // isInputValid and AttrsTableModel.getRowsAsMap read back.
        DefaultComboBoxModel model = new DefaultComboBoxModel(vec.toArray());
        cmbAttrType.setModel(model);
        
        // only the string type (14) has an editable size
        cmbAttrType.addItemListener(new ItemListener() {
            // Runs for both the deselect and the select event of one change. Both read the current
            // selection, so they leave the same state. Switching away from String keeps any size
            // text already typed.
            public void itemStateChanged(ItemEvent e) {
                ListElem elem = (ListElem) cmbAttrType.getSelectedItem();
                if (elem != null) {
                    if (elem.id == GisUtils.STRING) {
                        txtAttrSize.setEditable(true);
                    }
                    else {
                        txtAttrSize.setEditable(false);
                    }
                }
            }
        });
        
        JPanel pane = UiComponentBuilder.createTitledComboBox("*" + I18nHelper.getLangResources().getString("mlc_attrtype2") + ":", lblWidth, arial12p, cmbAttrType, cmpWidth, 0);
        
        return pane;
    }


    /**
     * Runs the checks in order and stops at the first failure, showing a warning. The name must
     * not be blank and must contain no space or listed symbol. A type must be selected, and a
     * string type needs a size of zero or more.
     */
    private boolean isInputValid() {
        String str = this.txtAttrName.getText();
        if (str == null || str.trim().length() <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_attrname") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        
        // Any space rejects the name, so " road" fails here even though it passed the trimmed
        // blank check above.
        if (str.indexOf(' ') >= 0 || str.indexOf(',') >= 0 || str.indexOf(';') >= 0 || 
                str.indexOf('\'') >= 0 || str.indexOf('"') >= 0 || str.indexOf('=') >= 0 || str.indexOf('!') >= 0 || 
                str.indexOf('+') >= 0 || str.indexOf('[') >= 0 || str.indexOf(']') >= 0 || str.indexOf('(') >= 0 || 
                str.indexOf(')') >= 0 || str.indexOf(':') >= 0 || str.indexOf('.') >= 0 || str.indexOf('&') >= 0 || 
                str.indexOf('@') >= 0 || str.indexOf('~') >= 0 || str.indexOf('*') >= 0 || str.indexOf('>') >= 0 || 
                str.indexOf('<') >= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_attrnmsmbl") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        
        ListElem selElem = (ListElem) this.cmbAttrType.getSelectedItem();
        if (selElem == null) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_attrtype") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        
        if (selElem.id == GisUtils.STRING) {
            // A size below zero, including the -1 fallback given to strToInt, is rejected, while 0
            // is accepted. Non-string types skip this check entirely.
            int sz = UIUtils.strToInt(this.txtAttrSize.getText(), -1);
            if (sz < 0) {
                JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_attrsize") + "!", "Error", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the raw, untrimmed text. After a successful handleOkAction it holds no spaces, since
     * validation rejects them.
     */
    public String getAttrName() {
        return this.txtAttrName.getText();
    }
    
    public ListElem getAttrType() {
        return (ListElem) this.cmbAttrType.getSelectedItem();
    }
    
    /**
     * Returns null for a negative parse result such as the -1 fallback. The field is read whatever
     * type is selected, so a size typed before switching away from String is still returned.
     */
    public Integer getAttrSize() {
        int sz = UIUtils.strToInt(this.txtAttrSize.getText(), -1);
        if (sz < 0) {
            return null;
        }
        
        return new Integer(sz);
    }
    
    public JPanel getContentPane() {
        return this;
    }

    public boolean handleOkAction() {
        if (!isInputValid()) {
            return false;
        }
        
        return true;
    }


    public boolean handleCancelAction() {
        return true;
    }

}
