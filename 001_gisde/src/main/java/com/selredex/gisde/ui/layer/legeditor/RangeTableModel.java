/*
 * Holds legend range elements as table rows of three cells: the element itself, its value text and
 * its label, copied when the row is added. Cells are never editable; instead isCellEditable
 * records the row and column it was asked about, and that pair serves as the current selection for
 * getSelRangeElem, setSelRangeElem and removeSelected. setRangeElems replaces all rows and selects
 * the first cell, and getRangeElems returns the elements from the first cell of each row.
 */
package com.selredex.gisde.ui.layer.legeditor;

import com.selredex.gisde.I18nHelper;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class RangeTableModel extends AbstractTableModel{
    private final String[] COLUMNS_NAME = {
        I18nHelper.getLangResources().getString("leg_thcolor"),
        I18nHelper.getLangResources().getString("leg_thvalue"),
        I18nHelper.getLangResources().getString("leg_thtext")
    };

    /**
     * Each inner list holds the element, the value string and the label, in the column order of
     * COLUMNS_NAME.
     */
    private ArrayList<ArrayList> rows = null;

    /**
     * -1 means that no cell is recorded.
     */
    private int curRow = -1;
    private int curColumn = -1;

    public RangeTableModel(){
        rows = new ArrayList<ArrayList>();
    }

    /**
     * Always returns false; the call serves only to remember the queried cell as the selection, so
     * the selection follows whichever cell was asked about last.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex){
        curRow = rowIndex;
        curColumn = columnIndex;
        return false;
    }

    public String getColumnName(int column){
        return COLUMNS_NAME[column];
    }

    public int getRowCount(){
        return rows.size();
    }

    public int getColumnCount(){
        return COLUMNS_NAME.length;
    }

    public RangeElemDC getSelRangeElem(){
        return curRow < 0 ? null : (RangeElemDC)getValueAt(curRow, 0);
    }

    /**
     * Replaces the cells of the selected row with the new element, its value and its label. A null
     * element leaves the row as it is, and since setValueAt skips null, a null value or label
     * keeps the old cell.
     */
    public void setSelRangeElem(RangeElemDC range){
        if(range != null){
            setValueAt(range, curRow, 0);
            setValueAt(range.getValue(), curRow, 1);
            setValueAt(range.getLabel(), curRow, 2);

            fireTableDataChanged();
        }
    }

    public void addRangeElem(RangeElemDC range){
        if(range != null){
            ArrayList row = new ArrayList();
            row.add(range);
            row.add(range.getValue());
            row.add(range.getLabel());

            rows.add(row);
            fireTableDataChanged();
        }
    }

    /**
     * Needs both a row and a column recorded. After removal the selection is reset to -1 through
     * isCellEditable, so a second call returns null instead of removing the next row.
     */
    public RangeElemDC removeSelected(){
        if(curRow >= 0 && curColumn >= 0){
            RangeElemDC range = (RangeElemDC)getValueAt(curRow, 0);
            
            if(range != null){
                rows.remove(curRow);
                isCellEditable(-1, -1);
                
                fireTableDataChanged();
            }

            return range;
        }
        
        return null;
    }

    /**
     * Returns null, not an empty list, when there are no rows.
     */
    public ArrayList<RangeElemDC> getRangeElems(){
        ArrayList<RangeElemDC> ranges = null;

        if(rows != null && !rows.isEmpty()){
           ranges = new ArrayList<RangeElemDC>(); 

           for(ArrayList row : rows){
               if(row == null) continue;

               ranges.add((RangeElemDC)row.get(0));
           }
        }

        return ranges;
    }

    public void setRangeElems(ArrayList<RangeElemDC> ranges){
        rows = new ArrayList<ArrayList>();

        if(ranges != null && !ranges.isEmpty()){
            for(RangeElemDC r : ranges){
                if(r != null){
                    ArrayList row = new ArrayList();
                    row.add(r);
                    row.add(r.getValue());
                    row.add(r.getLabel());

                    rows.add(row);
                }
            }
        }

        // Selects the first cell even when the list is empty; getValueAt then returns null for it,
        // so getSelRangeElem returns null as well.
        isCellEditable(0, 0);
        fireTableDataChanged();
    }

    public Object getValueAt(int rowIndex, int columnIndex){
        Object value = null;

        // Out-of-range indexes give null instead of an exception.
        if(rowIndex < 0 || columnIndex < 0 || rowIndex >= rows.size() || columnIndex >= COLUMNS_NAME.length)
            return value;

        ArrayList selRow = rows.get(rowIndex);

        if(selRow != null && !selRow.isEmpty()){
            value = selRow.get(columnIndex);
        }

        return value;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(aValue != null){
            ArrayList selRow = rows.get(rowIndex);

            selRow.set(columnIndex, aValue);
        }
    }

    /**
     * Changes the alpha of each element's fill colour in place and keeps red, green and blue; for
     * example, (255, 0, 0) with 128 becomes (255, 0, 0, 128). The Color constructor rejects values
     * above 255. No table change event is fired.
     */
    public void setTransparency(int transparency){
        if(transparency < 0)
            throw new IllegalArgumentException("Wrong transparency: " + transparency);

        if(rows != null && !rows.isEmpty()){
           for(ArrayList row : rows){
               if(row != null && !row.isEmpty()){
                   RangeElemDC elem = (RangeElemDC)row.get(0);

                   Color newColor = new Color(elem.getFillColor().getRed(),
                                              elem.getFillColor().getGreen(),
                                              elem.getFillColor().getBlue(),
                                              transparency);

                   elem.setFillColor(newColor);
               }
           }
        }
    }

    
}
