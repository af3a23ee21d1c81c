package com.selredex.gisde.ui.layer;

import com.talvalor.gislib3.utils.GisUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

/**
 * The model of the JTable used to visualize the attributes of a map layer.
 *
 */
public class LayerAttrsTableModel extends AbstractTableModel {

    /**
     * View mode.
     */
    public static final int VIEW_ATTR_MODE = 1;
    /**
     * Edit mode.
     */
    public static final int EDIT_ATTR_MODE = 2;

    private int modelMode = VIEW_ATTR_MODE;
    private ArrayList<String> columnName = new ArrayList<String>();
    private ArrayList<Integer> columnType = new ArrayList<Integer>();
    /**
     * Column-major storage: each inner list is one data column holding one value per row id. So
     * rows.size() is the data column count, and rows.get(col).get(row) reads a cell.
     */
    private ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
    /**
     * Row identifiers, taken from the first column read by initModel; their count is the row
     * count.
     */
    private ArrayList<String> rowId = new ArrayList<String>();
    private String layerId = null;
    private int layerType = -1;
    private String layerTitle = null;
    /**
     * No-data value of a grid, read from the sixth field of the attribute key. Blank grid cells
     * are stored as this value.
     */
    private double noDataValue = Double.NaN;
    /**
     * Previous value of each edited cell, keyed "row;col" with data column indexes (no grid
     * offset). Its iteration order is the undo order.
     */
    private LinkedHashMap<String, Object> cellPrevValue = new LinkedHashMap<String, Object>();
    /**
     * Values displaced by undo, keyed like cellPrevValue. Any new user edit clears it.
     */
    private LinkedHashMap<String, Object> undoHistory = new LinkedHashMap<String, Object>();

    /**
     * With extraCol the view has one column more than the data (the grid row-id column), so col
     * may equal the data column count. col is checked against rows.size() because rows holds one
     * list per column.
     */
    private boolean coordsAreValid(int row, int col, boolean extraCol) {

        if ((row < 0) || (col < 0)) {
            return false;
        }
        if (extraCol) {
            if (col >= rows.size() + 1) {
                return false;
            }
        } else {
            if (col >= rows.size()) {
                return false;
            }
        }
        if (row >= rowId.size()) {
            return false;
        }

        return true;

    }

    /**
     * Reports whether obj parses as the given column type, without converting it. Types 14 and 15
     * accept any non-null value: parseBoolean never throws and turns anything but "true" into
     * false.
     */
    private boolean objTypeIsValid(Object obj, int type) {
        if ((obj == null) || (type < 0)) {
            return false;
        }

        try {
            switch (type) {
                case GisUtils.INTEGER:
                    Integer.parseInt(obj.toString());
                    return true;
                case GisUtils.LONG:
                    Long.parseLong(obj.toString());
                    return true;
                case GisUtils.DOUBLE:
                    Double.parseDouble(obj.toString());
                    return true;
                case GisUtils.STRING:
                    return true;
                case GisUtils.BOOLEAN:
                    Boolean.parseBoolean(obj.toString());
                    return true;
                case GisUtils.DATE:
                    Date.valueOf(obj.toString());
                    return true;
                default:
                    return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Converts obj to the Java class used for the column type by parsing its text, so "12" becomes
     * an Integer for type 11. A null result means null input, an unsupported type or unparsable
     * text; callers then drop the edit.
     */
    private Object ensureObjType(Object obj, int type) {
        if ((obj == null) || (type < 0)) {
            return null;
        }

        try {
            switch (type) {
                case GisUtils.INTEGER:
                    return new Integer(obj.toString());
                case GisUtils.LONG:
                    return new Long(obj.toString());
                case GisUtils.DOUBLE:
                    return new Double(obj.toString());
                case GisUtils.STRING:
                    return obj;
                case GisUtils.BOOLEAN:
                    return Boolean.valueOf(obj.toString());
                case GisUtils.DATE:
                    // Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
                    // IllegalArgumentException otherwise.
                    return Date.valueOf(obj.toString());
                default:
                    return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Shared by the public setter and by undo/redo. updateHistory is false for undo/redo, so they
     * neither record the change nor clear the redo history.
     */
    private void setValueAt(Object value, int rowIndex, int columnIndex, boolean updateHistory) {

        Object v = null;

        if (layerType == GisUtils.LTYPE_RASTER_GRID) {

            if (!coordsAreValid(rowIndex, columnIndex, true)) {
                return;
            }
            if (columnIndex == 0) {
                return;		//first column is not modified
            }
            // A blank grid cell is stored as the no-data value, parsed by the column type; a
            // no-data value of -9999.0 becomes the text "-9999.0".
            if ((value == null) || (value.toString().trim().length() <= 0)) {
                value = "" + noDataValue;	//NOI18N
            }
            // columnIndex - 1 maps the view column to the data column, skipping the row-id column.
            v = ensureObjType(value, columnType.get(columnIndex - 1));
            if (v != null) {
                updateCellValue(rowIndex, columnIndex - 1, v, updateHistory);
            }

        } else {

            if (!coordsAreValid(rowIndex, columnIndex, false)) {
                return;
            }
            // Blank input clears a non-grid cell to null, while unparsable input leaves the cell
            // unchanged.
            if ((value == null) || (value.toString().trim().length() <= 0)) {
                //null value for the cell
                updateCellValue(rowIndex, columnIndex, null, updateHistory);
            } else {
                v = ensureObjType(value, columnType.get(columnIndex));
                if (v != null) {
                    updateCellValue(rowIndex, columnIndex, v, updateHistory);
                }
            }

        }

    }

    /**
     * col is a data column index. The previous value is recorded only when it differs by equals,
     * so re-entering the same value adds no undo step.
     */
    private void updateCellValue(int row, int col, Object v, boolean updateHistory) {

        Object oldv = rows.get(col).set(row, v);

        boolean prevValNotEqualToNewVal = false;
        if (((v == null) && (oldv != null))
                || ((v != null) && (!v.equals(oldv)))) {
            prevValNotEqualToNewVal = true;
        }

        if (updateHistory) {
            if (prevValNotEqualToNewVal) {
                // Re-editing a cell overwrites its stored value with the one just replaced.
                // LinkedHashMap still keeps the key at its first-edit position in iteration order.
                cellPrevValue.put("" + row + ";" + col, oldv);	//NOI18N
            }
            // Any user edit, even one that changes nothing, discards the redo history.
            undoHistory.clear();
        }

        fireTableDataChanged();

    }

    /**
     * It returns the mode of the table model.
     *
     * @return the mode of the table model
     */
    public int getModelMode() {
        return modelMode;
    }

    /**
     * To change the mode of the table model.
     *
     * @param mode the new model mode
     */
    public void setModelMode(int mode) {
        modelMode = mode;
    }

    @Override
    public int getColumnCount() {
        int count = columnName.size();
        // grid layers have an extra first column holding the row identifiers
        if ((count > 0) && (layerType == GisUtils.LTYPE_RASTER_GRID)) {
            count++;
        }
        return count;
    }

    @Override
    public String getColumnName(int column) {
        if (column < 0) {
            return null;
        }
        if (layerType == GisUtils.LTYPE_RASTER_GRID) {
            if (column >= columnName.size() + 1) {
                return null;
            }
            if (column == 0) {
                return "";	//NOI18N
            } else {
                return columnName.get(column - 1);
            }
        } else {
            if (column >= columnName.size()) {
                return null;
            }
            return columnName.get(column);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (modelMode == EDIT_ATTR_MODE) {
            if ((layerType == GisUtils.LTYPE_RASTER_GRID) && (columnIndex == 0)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int getRowCount() {
        return rowId.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (layerType == GisUtils.LTYPE_RASTER_GRID) {
            if (!coordsAreValid(rowIndex, columnIndex, true)) {
                return null;
            }
            if (columnIndex == 0) {
                return rowId.get(rowIndex);
            } else {
                return rows.get(columnIndex - 1).get(rowIndex);
            }
        } else {
            if (!coordsAreValid(rowIndex, columnIndex, false)) {
                return null;
            }
            return rows.get(columnIndex).get(rowIndex);
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        this.setValueAt(value, rowIndex, columnIndex, true);
    }

    /**
     * Certain map layer attributes are used to initialize the data model.
     *
     * @param attrs the attributes used to initialize the model
     */
    public void initModel(LinkedHashMap<String, LinkedHashMap<String, Object>> attrs) {

        // Resetting also sets layerId to null, which lets the first key below load the layer
        // fields.
        clearTable();

        if (attrs == null) {
            return;
        }

        String key1, key2;
        String[] arr;
        LinkedHashMap<String, Object> mapVals = null;
        // Each key is "layerId;layerType;title;column;columnType", with a sixth no-data field for
        // grids. Each key maps row ids to that column's cell values.
        Iterator itr1 = attrs.keySet().iterator();
        while (itr1.hasNext()) {

            key1 = (String) itr1.next();
            arr = key1.split(";");	//NOI18N

            // Layer id, type and title come from the first key only; later keys are taken to
            // describe the same layer.
            if (this.layerId == null) {
                this.layerId = arr[0];
                this.layerType = Integer.parseInt(arr[1]);
                this.layerTitle = arr[2];
            }

            mapVals = attrs.get(key1);
            Iterator itr2 = mapVals.keySet().iterator();
            boolean setRowId;
            ArrayList<Object> row;
            // Other layer types add no columns, leaving an empty table.
            switch (layerType) {
                case GisUtils.LTYPE_POINTS:
                case GisUtils.LTYPE_LINES:
                case GisUtils.LTYPE_POLYGONS:
                    setRowId = false;
                    // Row ids come from the first column only. Every later column must list its
                    // rows in the same order and count, since cells are matched by position.
                    if (rowId.size() <= 0) {
                        setRowId = true;
                    }
                    row = new ArrayList<Object>();
                    while (itr2.hasNext()) {
                        key2 = (String) itr2.next();
                        Object value = mapVals.get(key2);
                        if (setRowId) {
                            rowId.add(key2);
                        }
                        if (value != null) {
                            row.add(value);
                        } else {
                            row.add(null);
                        }
                    }
                    rows.add(row);
                    columnName.add(arr[3]);
                    columnType.add(Integer.parseInt(arr[4]));
                    break;

                case GisUtils.LTYPE_RASTER_GRID:
                    setRowId = false;
                    if (rowId.size() <= 0) {
                        setRowId = true;
                    }
                    row = new ArrayList<Object>();
                    while (itr2.hasNext()) {
                        key2 = (String) itr2.next();
                        Object value = mapVals.get(key2);
                        if (setRowId) {
                            rowId.add(key2);
                        }
                        if (value != null) {
                            row.add(value);
                        } else {
                            row.add(null);
                        }
                    }
                    rows.add(row);
                    // The grid column name round-trips through Integer, so "07" is shown as "7"
                    // and a non-numeric name throws NumberFormatException.
                    columnName.add("" + Integer.parseInt(arr[3]));	//NOI18N
                    columnType.add(Integer.parseInt(arr[4]));
                    noDataValue = Double.parseDouble(arr[5]);
                    break;
            }

        }

        // Structure change first, so the JTable rebuilds its columns before reloading the cells.
        fireTableStructureChanged();
        fireTableDataChanged();

    }

    /**
     * It resets the model.
     */
    public void clearTable() {
        columnName.clear();
        columnType.clear();
        rows.clear();
        rowId.clear();
        layerId = null;
        layerType = -1;	//no layer type
        layerTitle = null;
        cellPrevValue.clear();
        undoHistory.clear();
        fireTableStructureChanged();
        fireTableDataChanged();
    }

    /**
     * It returns the type of the column identified by the given index.
     *
     * @param colIndex the index of the column for which the type is requested
     * @return the column type, or -1 if it is not available
     */
    public int getColumnType(int colIndex) {
        if (colIndex < 0) {
            return -1;
        }
        if (layerType == GisUtils.LTYPE_RASTER_GRID) {
            if (colIndex >= columnType.size() + 1) {
                return -1;
            }
            if (colIndex == 0) {
                return -1;
            } else {
                return columnType.get(colIndex - 1);
            }
        } else {
            if (colIndex >= columnType.size()) {
                return -1;
            }
            return columnType.get(colIndex);
        }
    }

    /**
     * It returns a string containing the value type of the column identified by
     * the given index.
     *
     * @param colIndex the index of the column for which the name of the type is
     * requested
     * @return a string containing the value type of the column
     */
    public String getColumnTypeAsStr(int colIndex) {

        // Derived from the Java class of the first non-null value in the column, not from
        // columnType. Returns "UNKNOWN" when the table has no rows or only nulls.
        for (int i = 0; i < getRowCount(); i++) {
            Object cv = getValueAt(i, colIndex);
            if (cv == null) {
                continue;
            }
            if (cv instanceof Short) {
                return "SHORT";	//NOI18N
            } else if (cv instanceof Integer) {
                return "INTEGER";	//NOI18N
            } else if (cv instanceof Long) {
                return "LONG";	//NOI18N
            } else if (cv instanceof Float) {
                return "FLOAT";	//NOI18N
            } else if (cv instanceof Double) {
                return "DOUBLE";	//NOI18N
            } else if (cv instanceof Boolean) {
                return "BOOLEAN";	//NOI18N
            } else {
                return "STRING";	//NOI18N
            }
        }

        return "UNKNOWN";	//NOI18N

    }

    /**
     * It determines if the column identified by the given index is numeric.
     *
     * @param colIndex the index of the column to be tested
     * @return a boolean indicating whether the column is numeric
     */
    public boolean isNumericColumn(int colIndex) {

        if (colIndex < 0) {
            return false;
        }

        int colType;
        if (layerType == GisUtils.LTYPE_RASTER_GRID) {
            if (colIndex >= columnType.size() + 1) {
                return false;
            }
            if (colIndex == 0) {
                return false;
            } else {
                colType = columnType.get(colIndex - 1);
            }
        } else {
            if (colIndex >= columnType.size()) {
                return false;
            }
            colType = columnType.get(colIndex);
        }

        // Any other type code, including unrecognized ones, counts as numeric.
        if ((colType < 0)
                || (colType == GisUtils.UNKNOWN)
                || (colType == GisUtils.STRING)
                || (colType == GisUtils.DATE)
                || (colType == GisUtils.BOOLEAN)) {
            return false;
        }

        return true;

    }

    /**
     * It returns the identifier of the map layer associated to the model.
     *
     * @return the identifier of the map layer associated to the model
     */
    public String getLayerId() {
        return layerId;
    }

    /**
     * It returns the type of the map layer associated to the model.
     *
     * @return the type of the map layer associated to the model
     */
    public int getLayerType() {
        return layerType;
    }

    /**
     * It returns the title of the map layer associated to the model.
     *
     * @return the title of the map layer associated to the model
     */
    public String getLayerTitle() {
        return layerTitle;
    }

    /**
     * It returns the numeric values contained in a column identified by the
     * given index. The values are returned as an array of Double elements whose
     * length is equal to the number of non-null values contained in the column
     * (null values are not included).
     *
     * @param colIndex the index of the column from which we want to extract the
     * data
     * @return the array of numeric values contained in the column
     */
    public Double[] getNumericColumnAsArray(int colIndex) {

        if ((colIndex < 0) || (colIndex >= columnType.size()) || (!isNumericColumn(colIndex))) {
            return null;
        }

        Object obj;
        ArrayList<Object> colData = rows.get(colIndex);
        ArrayList<Double> arr = new ArrayList<Double>();
        // Values are read through their text, so each non-null cell must parse as a double or
        // NumberFormatException is thrown. The result is null when the column has no non-null
        // values.
        for (int i = 0; i < colData.size(); i++) {
            obj = colData.get(i);
            if (obj != null) {
                arr.add(Double.parseDouble(obj.toString()));
            }
        }
        if (arr.size() <= 0) {
            return null;
        }
        Double[] result = new Double[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            result[i] = arr.get(i);
        }
        return result;

    }

    /**
     * It returns the numeric values included in a grid coverage. The values are
     * returned as an array of Double elements whose length is equal to the
     * number of valid values contained in the table (valid means not null, not
     * NaN and different from the no-data value). The method is only meaningful
     * on grids.
     *
     * @return the array of numeric values contained in the grid
     */
    public Double[] getNumericTableAsArray() {

        if (layerType != GisUtils.LTYPE_RASTER_GRID) {
            return null;
        }
        // Only the first data column's type is checked; every grid column is treated as having
        // that type.
        if (!isNumericColumn(1)) {
            return null;
        }

        Object obj = null;
        Double v = null;
        ArrayList<Double> arr = new ArrayList<Double>();
        for (int i = 0; i < rows.size(); i++) {
            ArrayList<Object> column = rows.get(i);
            for (int j = 0; j < column.size(); j++) {
                obj = column.get(j);
                if (obj != null) {
                    v = Double.parseDouble(obj.toString());
                    // NaN never compares equal, so a NaN no-data value is filtered by isNaN, not
                    // by the equality test; the comparison unboxes v to a double.
                    if (v.isNaN() || (v == noDataValue)) {
                        continue;
                    }
                    arr.add(v);
                }
            }
        }
        if (arr.size() <= 0) {
            return null;
        }
        Double[] result = new Double[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            result[i] = arr.get(i);
        }
        return result;

    }

    /**
     * It builds a list containing the cells that have been changed since the
     * last reset of the history (or since the beginning).
     *
     * @return the map of the changed cells, keyed as "rowId;columnName" and
     * holding the new cell values
     */
    public LinkedHashMap<String, Object> getUpdatedCellValues() {

        // Returns null, not an empty map, when nothing has changed.
        if (cellPrevValue.size() <= 0) {
            return null;
        }

        int row, col;
        String key;
        Object newv;
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        // Cells whose change was undone were removed from cellPrevValue and are not reported.
        Iterator itr = cellPrevValue.keySet().iterator();
        while (itr.hasNext()) {
            key = (String) itr.next();
            String[] rowcol = key.split(";");	//NOI18N
            row = Integer.parseInt(rowcol[0]);
            col = Integer.parseInt(rowcol[1]);
            // The current value is reported, not the recorded previous one. A key "3;1" becomes
            // rowId.get(3) + ";" + columnName.get(1).
            newv = rows.get(col).get(row);
            map.put(rowId.get(row) + ";" + columnName.get(col), newv);	//NOI18N
        }

        if (map.size() <= 0) {
            return null;
        }

        return map;

    }

    /**
     * A "undo" operation is carried out on the data table.
     *
     * @return The undone operation returned as a key in the
     * "rowIndex;columnIndex" format
     */
    public String undo() {
        if (cellPrevValue.size() <= 0) {
            return null;
        }
        Object[] keys = cellPrevValue.keySet().toArray();
        // The last key in iteration order is undone first.
        String key = (String) keys[keys.length - 1];
        if ((key == null) || (key.trim().length() <= 0)) {
            return null;
        }
        Object curv, prevv;
        prevv = cellPrevValue.get(key);
        String[] arr = key.split(";");	//NOI18N
        int row = Integer.parseInt(arr[0]);
        int col = Integer.parseInt(arr[1]);
        // keys hold data column indexes; grid tables show the row ids in the first column
        int viewCol = (layerType == GisUtils.LTYPE_RASTER_GRID) ? col + 1 : col;
        // The current value is read before it is overwritten, so redo can restore it.
        curv = getValueAt(row, viewCol);
        setValueAt(prevv, row, viewCol, false);
        // Moving the key between the two maps is what lets undo and redo alternate on the same
        // cell.
        undoHistory.put(key, curv);
        cellPrevValue.remove(key);
        return key;
    }

    /**
     * A "redo" operation is performed on the data table.
     *
     * @return The redone operation returned as a key in the
     * "rowIndex;columnIndex" format
     */
    public String redo() {
        if (undoHistory.size() <= 0) {
            return null;
        }
        Object[] keys = undoHistory.keySet().toArray();
        String key = (String) keys[keys.length - 1];
        if ((key == null) || (key.trim().length() <= 0)) {
            return null;
        }
        Object curv, prevv;
        prevv = undoHistory.get(key);
        String[] arr = key.split(";");	//NOI18N
        int row = Integer.parseInt(arr[0]);
        int col = Integer.parseInt(arr[1]);
        // keys hold data column indexes; grid tables show the row ids in the first column
        int viewCol = (layerType == GisUtils.LTYPE_RASTER_GRID) ? col + 1 : col;
        curv = getValueAt(row, viewCol);
        setValueAt(prevv, row, viewCol, false);
        // Undo removed this key from cellPrevValue, so it is appended again and becomes the next
        // one undone.
        cellPrevValue.put(key, curv);
        undoHistory.remove(key);
        return key;
    }

    /**
     * The history list of updated cells is reset.
     */
    public void resetCellUpdatesHistory() {
        // Only the undo records are dropped; the redo history is kept.
        cellPrevValue.clear();
    }
}
