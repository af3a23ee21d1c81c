/*
 * Draws cells of the range table: a RangeElemDC in column 0 becomes a colour swatch icon with no
 * text, and a String in column 1 is shown wrapped as a half-open interval.
 */
package com.selredex.gisde.ui.layer.legeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RangeTableCellRenderer extends DefaultTableCellRenderer{
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
        JLabel labelCell = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if(value instanceof RangeElemDC && column == 0){
            RangeElemDC range = (RangeElemDC)value;

            // The fill covers x 2..38 and y 2..8, inside a one-pixel black frame on x 1..39 and y
            // 1..9 of the 40x10 image.
            BufferedImage img = new BufferedImage(40, 10, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gdc = img.createGraphics();
            gdc.setPaint(range.getFillColor());
            gdc.fillRect(2, 2, 37, 7);
            gdc.setColor(Color.BLACK);
            gdc.drawRect(1, 1, 38, 8);
            
            labelCell.setIcon( new ImageIcon( img.getScaledInstance(40, 10, Image.SCALE_DEFAULT) ));
            labelCell.setText(null);
        } else if(value instanceof String && column == 1){
            String v = (String)value;

            StringBuilder textBuf = new StringBuilder();
            // A value of "10 : 20" is shown as "[10 : 20)".
            textBuf.append('[').append(v).append(')');

            labelCell.setIcon(null);
            labelCell.setText(textBuf.toString());
        } else {
            // The same renderer component is reused for every cell, so a swatch left over from an
            // earlier cell has to be cleared here.
            labelCell.setIcon(null);
        }

        return labelCell;
    }

    
}
