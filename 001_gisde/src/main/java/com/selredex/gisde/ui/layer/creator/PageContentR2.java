/*
 * Builds the second and last page of a wizard that collects the settings for a new raster grid:
 * column and row counts, X and Y coordinates, cell size, a fixed no-data value and, when the
 * parent creator asks for it, a coordinate system as WKT. The values live only in the text fields,
 * and the numeric getters parse the current text through UIUtils, each with its own fallback.
 * processNext runs checkInput, which shows a warning for the first bad field and returns false.
 * For the coordinate system, a placeholder text stands for "none" and becomes null before the
 * builder dialog opens and in getCrs.
 */
package com.selredex.gisde.ui.layer.creator;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.DlgContainer;
import com.selredex.gisde.ui.utils.UIUtils;
import com.selredex.gisde.ui.utils.UiComponentBuilder;
import com.selredex.gisde.ui.utils.WzrdContainerItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class PageContentR2 extends JPanel implements WzrdContainerItem {
    private NewRasterLayerCreator parent = null;
    private JTextField txtColNum = new JTextField();
    private JTextField txtRowNum = new JTextField();
    private JTextField txtX = new JTextField();
    private JTextField txtY = new JTextField();
    private JTextField txtCellSize = new JTextField();
    private JTextField txtEmptyValue = new JTextField("-9999");
    private JTextField txtCRS = new JTextField();

    /**
     * Label and input widths in pixels, shared by the titled rows on this page.
     */
    private int lblWidth = 200;
    private int cmpWidth = 100;
    private Font arial12p = new Font("Arial", Font.PLAIN, 12);
    /**
     * Placeholder shown in txtCRS when no coordinate system is set; handleBuildCrsAction and
     * getCrs compare against it ignoring case and map it to null.
     */
    private final String defCrs = "<default CRS>";

    /* Constructors */
    public PageContentR2(NewRasterLayerCreator parent) {
        this.parent = parent;

        setLayout(new BorderLayout());
        add(createPageContent());
    }

    /* Private Methods */
    private JPanel createPageContent() {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));

        pane.add(createHeader());
        pane.add(Box.createVerticalStrut(20));

        // The leading asterisk marks the five fields that checkInput requires; the no-data row
        // below has none because it is made read-only.
        pane.add(UiComponentBuilder.createTitledTextField("*" + I18nHelper.getLangResources().getString("mlc_ncol") + ":",
                lblWidth, arial12p, txtColNum, cmpWidth, SwingConstants.CENTER));
        pane.add(Box.createVerticalStrut(10));

        pane.add(UiComponentBuilder.createTitledTextField("*" + I18nHelper.getLangResources().getString("mlc_nrow") + ":",
                lblWidth, arial12p, txtRowNum, cmpWidth, SwingConstants.CENTER));
        pane.add(Box.createVerticalStrut(10));

        pane.add(UiComponentBuilder.createTitledTextField("*" + I18nHelper.getLangResources().getString("mlc_xcoord") + ":",
                lblWidth, arial12p, txtX, cmpWidth, SwingConstants.CENTER));
        pane.add(Box.createVerticalStrut(10));

        pane.add(UiComponentBuilder.createTitledTextField("*" + I18nHelper.getLangResources().getString("mlc_ycoord") + ":",
                lblWidth, arial12p, txtY, cmpWidth, SwingConstants.CENTER));
        pane.add(Box.createVerticalStrut(10));

        pane.add(UiComponentBuilder.createTitledTextField("*" + I18nHelper.getLangResources().getString("mlc_cellsize") + ":",
                lblWidth, arial12p, txtCellSize, cmpWidth, SwingConstants.CENTER));
        pane.add(Box.createVerticalStrut(10));

        pane.add(UiComponentBuilder.createTitledTextField(I18nHelper.getLangResources().getString("mlc_empty") + ":",
                lblWidth, arial12p, txtEmptyValue, cmpWidth, SwingConstants.CENTER));
        txtEmptyValue.setEditable(false);

        pane.add(Box.createVerticalStrut(10));
        // The CRS row is built only when the parent needs one; otherwise txtCRS keeps its empty
        // initial text, so getCrs returns an empty string, not null.
        if (parent.isNeedCrs()) {
            pane.add(createCrsEditor());
            pane.add(Box.createVerticalStrut(10));
        }
        // The glue takes up leftover height so the rows stay packed at the top.
        pane.add(Box.createVerticalGlue());

        return pane;
    }

    private JPanel createHeader() {
        JPanel pane = new JPanel(new GridLayout(2, 1));
        Dimension d_150x21 = new Dimension(150, 21);

        // The step count is fixed here as step 2 of 2, while the vector page reads its count from
        // a field.
        JLabel label1 = new JLabel(I18nHelper.getLangResources().getString("mlc_step") + " 2 " + I18nHelper.getLangResources().getString("mlc_of") + " 2");
        label1.setPreferredSize(d_150x21);
        label1.setFont(new Font("Arial", Font.BOLD, 12));
        pane.add(label1);

        JLabel label2 = new JLabel(I18nHelper.getLangResources().getString("mlc_hint5") + ".");
        label2.setPreferredSize(d_150x21);
        label2.setFont(arial12p);
        pane.add(label2);
        return pane;
    }

    private JPanel createCrsEditor() {
        JButton btn = new JButton();
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleBuildCrsAction();
            }
        });

        // The field is read-only, so its text changes only through handleBuildCrsAction, starting
        // from the placeholder.
        txtCRS.setEditable(false);
        txtCRS.setText(defCrs);

        JPanel pane = UiComponentBuilder.createTitledTxtFieldWithButton(I18nHelper.getLangResources().getString("mlc_crs") + ":",
                lblWidth, arial12p, txtCRS, 250, 1, btn);
        return pane;
    }

    /**
     * Opens a modal CrsBuilder seeded with the current WKT, or with null while the placeholder is
     * showing. If the dialog is confirmed, a non-empty WKT replaces the field text and a null or
     * empty result restores the placeholder; if it is cancelled, the field is left as it was.
     */
    private void handleBuildCrsAction() {
        String wkt = txtCRS.getText();
        if (wkt.equalsIgnoreCase(defCrs)) {
            wkt = null;
        }
        CrsBuilder builder = new CrsBuilder(wkt);
        DlgContainer dlg = new DlgContainer(I18nHelper.getLangResources().getString("mlc_crs"), true, builder);
        UIUtils.dlgToScreenCenter(dlg);
        if (dlg.execute()) {
            wkt = builder.getCrsAsWkt();
            if (wkt != null && wkt.length() > 0) {
                txtCRS.setText(wkt);
            } else {
                txtCRS.setText(defCrs);
            }
        }
    }

    /**
     * Fields are checked in order, and the first failure shows its message and stops. Column and
     * row counts must be at least 1; text that strToInt cannot read gets the fallback -1 and is
     * rejected. For coordinates, Double.MAX_VALUE marks unreadable
     * text, so typing that exact value is rejected too. Cell size must be strictly positive, and
     * unreadable text falls back to 0, which fails.
     */
    private boolean checkInput() {
        int nc = UIUtils.strToInt(txtColNum.getText(), -1);
        if (nc <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_ncol") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        int nr = UIUtils.strToInt(txtRowNum.getText(), -1);
        if (nr <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_nrow") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        double xcoord = UIUtils.strToDouble(txtX.getText(), Double.MAX_VALUE);
        if (xcoord == Double.MAX_VALUE) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_xcoord") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        double ycoord = UIUtils.strToDouble(txtY.getText(), Double.MAX_VALUE);
        if (ycoord == Double.MAX_VALUE) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_ycoord") + "!", "Error", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        double cellsize = UIUtils.strToDouble(txtCellSize.getText(), 0);
        if (cellsize <= 0) {
            JOptionPane.showMessageDialog(this, I18nHelper.getLangResources().getString("err_cellsize") + "!", "Warning", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /* Public Methods */
    public int getColNumber() {
        // Unreadable text gives 0 here instead of the -1 that checkInput uses; once checkInput has
        // passed, the text has already been read as a count of at least 1.
        return UIUtils.strToInt(txtColNum.getText(), 0);
    }

    public int getRowNumber() {
        return UIUtils.strToInt(txtRowNum.getText(), 0);
    }

    /**
     * Unreadable text gives Double.MIN_VALUE, the smallest positive double, not the
     * Double.MAX_VALUE that checkInput tests for.
     */
    public double get_X() {
        return UIUtils.strToDouble(txtX.getText(), Double.MIN_VALUE);
    }

    public double get_Y() {
        return UIUtils.strToDouble(txtY.getText(), Double.MIN_VALUE);
    }

    public double getCellSize() {
        return UIUtils.strToDouble(txtCellSize.getText(), 0);
    }

    /**
     * The field is read-only and starts at -9999, which is also the parse fallback.
     */
    public double getNoDataValue() {
        return UIUtils.strToDouble(txtEmptyValue.getText(), -9999);
    }

    /**
     * Returns the WKT text, or null while the placeholder is showing.
     */
    public String getCrs() {
        String wktCrs = txtCRS.getText();
        if (defCrs.equalsIgnoreCase(wktCrs)) {
            wktCrs = null;
        }
        return wktCrs;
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
