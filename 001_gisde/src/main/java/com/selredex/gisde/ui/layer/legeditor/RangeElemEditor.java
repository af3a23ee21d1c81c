/*
 * Builds a form for editing one legend range element: a fill-colour box, a label field, value
 * fields and a line of attribute text, stacked top to bottom. The constructor stores the element,
 * the mode and the text before it builds the sub-panels, because each builder reads them to choose
 * its layout and fill in its fields. In discrete mode the form shows one value field; otherwise it
 * shows a min field and a max field with a caption between them. handleOkAction checks and tidies
 * the input, and getRangeElems then reads the fields back into a new element.
 */
package com.selredex.gisde.ui.layer.legeditor;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.DlgContainerItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class RangeElemEditor extends JPanel implements DlgContainerItem{
    /**
     * May be null, in which case every field starts empty and the colour box stays white.
     */
    private RangeElemDC rangeElem = null;
    /**
     * Chooses between a single value field (true) and a min/max pair (false), both in the layout
     * and in the value string that getRangeElems builds.
     */
    private boolean isDiscreteLeg = false;
    private String attrDescr = "";

    private ColorBox colorEdBox = new ColorBox(Color.WHITE);
    private JTextField txtLabelEd = new JTextField();
    private JTextField txtMinValue = new JTextField();
    private JTextField txtMaxValue = new JTextField();

    private Dimension d_120x21 = new Dimension(120, 21);

    public RangeElemEditor(RangeElemDC rangeElem, boolean isDiscreteLeg, String attrDescr){
        this.rangeElem = rangeElem;
        this.isDiscreteLeg = isDiscreteLeg;
        this.attrDescr = attrDescr;

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        JPanel colorEd = getColorEd();
        add(colorEd);
        add(Box.createVerticalStrut(10));

        JPanel labelEd = getLabelEd();
        add(labelEd);
        add(Box.createVerticalStrut(10));

        JPanel rangeEd = getRangeEd();
        add(rangeEd);
        add(Box.createVerticalStrut(10));

        JPanel mapAttrDescr = getMapAttrDescr();
        add(mapAttrDescr);
    }

    private JPanel getColorEd(){
        JPanel colorEd = new JPanel();
        colorEd.setLayout(new BoxLayout(colorEd, BoxLayout.LINE_AXIS));

        JLabel label = new JLabel(I18nHelper.getLangResources().getString("leg_rngfc") + ":");
        label.setPreferredSize(d_120x21);
        label.setFont(new Font("Arial", Font.PLAIN, 12));

        colorEd.add(label);

        Dimension d_50x25 = new Dimension(50, 25);

        colorEdBox.setPreferredSize(d_50x25);
        colorEdBox.setMinimumSize(d_50x25);

        if(rangeElem != null){
            colorEdBox.setColor(rangeElem.getFillColor());
        }

        colorEd.add(colorEdBox);
        colorEd.add(Box.createHorizontalGlue());

        return colorEd;
    }

    private JPanel getLabelEd(){
        JPanel labelEd = new JPanel(new BorderLayout());

        JLabel label = new JLabel(I18nHelper.getLangResources().getString("leg_rngtxt") + ":");
        label.setPreferredSize(d_120x21);
        label.setFont(new Font("Arial", Font.PLAIN, 12));

        labelEd.add(label, java.awt.BorderLayout.WEST);

        txtLabelEd.setPreferredSize(new Dimension(150, 21));
        txtLabelEd.setFont(new Font("Arial", Font.PLAIN, 12));

        if(rangeElem != null){
            txtLabelEd.setText(rangeElem.getLabel());
        }

        labelEd.add(txtLabelEd, java.awt.BorderLayout.CENTER);

        return labelEd;
    }

    private JPanel getRangeEd(){
        JPanel rangeEd = new JPanel();
        rangeEd.setLayout(new BoxLayout(rangeEd, BoxLayout.LINE_AXIS));

        Dimension d_85x21 = new Dimension(85, 21);

        String text = "";

        // The discrete caption sits before the field and ends with a colon; the range caption sits
        // between the two fields, so it is padded with a space on each side.
        if(isDiscreteLeg)
            text += " " + I18nHelper.getLangResources().getString("leg_rngv1") + ": ";
        else
            text += " " + I18nHelper.getLangResources().getString("leg_rngv2") + " ";

        JLabel label = new JLabel(text);
        label.setPreferredSize(d_120x21);
        label.setFont(new Font("Arial", Font.PLAIN, 12));

        txtMinValue.setPreferredSize(d_85x21);
        txtMinValue.setMinimumSize(d_85x21);
        txtMinValue.setFont(new Font("Arial", Font.PLAIN, 12));

        if(isDiscreteLeg){
            label.setHorizontalAlignment(SwingUtilities.LEFT);
            rangeEd.add(label);

            if(rangeElem != null){
                txtMinValue.setText(rangeElem.getValue());
            }

            rangeEd.add(txtMinValue);
        } else {
            // Left to right the row holds the min field, the caption, then the max field.
            rangeEd.add(txtMinValue);

            label.setHorizontalAlignment(SwingUtilities.CENTER);
            rangeEd.add(label);

            txtMaxValue.setPreferredSize(d_85x21);
            txtMaxValue.setMinimumSize(d_85x21);
            txtMaxValue.setFont(new Font("Arial", Font.PLAIN, 12));

            rangeEd.add(txtMaxValue);

            if(rangeElem != null){
                // A double prints with its fraction, e.g. 10 shows as "10.0". A value not in
                // "min:max" form gives no range, and both fields stay empty.
                double[] range = rangeElem.getRangeValue();
                if(range != null){
                    txtMinValue.setText(""+range[0]);
                    txtMaxValue.setText(""+range[1]);
                }

            }
        }

        rangeEd.add(Box.createHorizontalBox());

        return rangeEd;
    }

    private JPanel getMapAttrDescr(){
        JPanel mapAttrDescr = new JPanel(new BorderLayout());

        JLabel label = new JLabel(attrDescr);
        label.setPreferredSize(new Dimension(250, 21));
        label.setFont(new Font("Arial", Font.PLAIN, 11));

        mapAttrDescr.add(label);

        return mapAttrDescr;
    }

    @Override
    public JPanel getContentPane(){
        return this;
    }

    /**
     * Returns false when the min field is empty or only spaces, or, for a range, when the max
     * field is. No numeric check is made, so text such as "abc" passes.
     */
    @Override
    public boolean handleOkAction(){
        String v = txtMinValue.getText();

        if(v != null && v.trim().length() > 0){
            if(!isDiscreteLeg){
                v = txtMaxValue.getText();
                if(v == null || v.trim().length() <= 0)
                    return false;
            }
        } else
            return false;

        // Semicolons and question marks are removed from the label, and the cleaned text is put
        // back into the field, which is where getRangeElems reads it; for example, "a;b?" becomes
        // "ab".
        String lbl = txtLabelEd.getText();
        if(lbl != null){
            lbl = lbl.replaceAll(";", "");
            lbl = lbl.replaceAll("[?]", "");
            txtLabelEd.setText(lbl);
        }

        return true;
    }

    @Override
    public boolean handleCancelAction(){
        return true;
    }

    /**
     * Returns a list of exactly one element, built new from the current field contents; the
     * element passed to the constructor is not changed. A range joins the trimmed min, " : " and
     * the trimmed max, so " 10 " and "20" give "10 : 20". The label is taken untrimmed.
     */
    public ArrayList<RangeElemDC> getRangeElems(){
        ArrayList<RangeElemDC> vecElems = new ArrayList<RangeElemDC>();
        Color fcolor = colorEdBox.getColor();
        String label = txtLabelEd.getText();

        if(!isDiscreteLeg){
            String v = txtMinValue.getText().trim() + " : " + txtMaxValue.getText().trim();

            vecElems.add(new RangeElemDC(fcolor, label, v));
        } else {
            String v = txtMinValue.getText().trim();
            vecElems.add(new RangeElemDC(fcolor, label, v));
        }

        return vecElems;
    }
}
