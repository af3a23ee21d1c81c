/*
 * Read-only table model for the attributes of a new layer. Each row is a three-element list of
 * name, type element and size, and getRowsAsMap turns the rows into a definition keyed by name.
 */
package com.selredex.gisde.ui.layer.creator;

import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.ui.utils.ListElem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

public class AttrsTableModel extends AbstractTableModel {
    /**
     * Header texts are fetched once, when the model is created, in the current language.
     */
    private final String[] COLUMN_NAMES = {I18nHelper.getLangResources().getString("mlc_attrname"), 
                                           I18nHelper.getLangResources().getString("mlc_attrtype"), 
                                           I18nHelper.getLangResources().getString("mlc_attrsize")};
    /**
     * Rows change only through addRow and removeRow; every cell is reported as not editable.
     */
    private ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();

    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
    
    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    
    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = null;
        
        if (rowIndex < 0 && columnIndex < 0 && rowIndex > rows.size() && columnIndex > COLUMN_NAMES.length) {
            // ignore - bad input data
        }
        else {
            ArrayList selRow = rows.get(rowIndex);
            // A row with no elements gives null for every column; otherwise the cell is the
            // element at that index, in name, type, size order.
            if (selRow != null && !selRow.isEmpty()) {
                value = selRow.get(columnIndex);
            }
        }
        
        return value;
    }

    /**
     * A null row, or one without exactly three elements, is ignored silently. The order must be a
     * String name, a ListElem type and an Integer size (null allowed), because getRowsAsMap casts
     * the elements in that order.
     */
    public void addRow(ArrayList<Object> row) {
        if (row != null && row.size() == 3) {
            this.rows.add(row);
            this.fireTableDataChanged();
        }
    }
    
    /**
     * Returns the removed row, or null for an index outside 0..size-1, in which case the table is
     * left unchanged.
     */
    public ArrayList<Object> removeRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return null;
        }
        else {
            ArrayList<Object> removedRow = rows.remove(rowIndex);
            this.fireTableDataChanged();
            return removedRow;
        }
    }
    
    /**
     * Maps each name to {type id, size} in row order, storing a null size as 0. It returns null
     * instead of an empty map when there are no rows. A repeated name keeps its first position but
     * takes the later row's values.
     */
    public LinkedHashMap<String, int[]> getRowsAsMap() {
        if (rows == null || rows.size() <= 0) {
            return null;
        }
        else {
            LinkedHashMap<String, int[]> map = new LinkedHashMap<String, int[]>();

            for (int i = 0; i < this.getRowCount(); i++) {
                String name = (String) rows.get(i).get(0);
                ListElem type = (ListElem) rows.get(i).get(1);
                Integer sz = (Integer) rows.get(i).get(2);
                int size = (sz == null) ? 0 : sz.intValue();
                
                map.put(name, new int[] {type.id, size});
            }
            
            if (map.size() <= 0) {
                return null;
            }
            
            return map;
        }
    }
    
}
