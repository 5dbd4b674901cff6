/* Stand-in for the commercial JIDE Grids (com.jidesoft.grid), which can't be had. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** Wraps a table model, keeps its sort items and calls sort() when they change. */
public class SortableTableModel extends AbstractTableModel implements ISortableTableModel {
    private final TableModel model;
    private final List<ISortableTableModel.SortItem> sortingColumns = new ArrayList<ISortableTableModel.SortItem>();

    public SortableTableModel(TableModel aModel) {
        model = aModel;
        model.addTableModelListener(e -> fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType())));
    }

    protected List<ISortableTableModel.SortItem> getSortingColumns() {
        return sortingColumns;
    }

    public boolean isColumnSortable(int aColumn) {
        return true;
    }

    /**
     * Sorts by one column only, then tells the listeners the rows changed; a column that is not
     * sortable is ignored.
     */
    public void sortColumn(int aColumn, boolean isAscending) {
        if (!isColumnSortable(aColumn))
            return;
        sortingColumns.clear();
        sortingColumns.add(new ISortableTableModel.SortItem(aColumn, isAscending));
        sort();
        fireTableDataChanged();
    }

    /** Orders the rows by the sorting columns; this stand-in leaves that to subclasses. */
    protected void sort() {
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int aColumn) {
        return model.getColumnName(aColumn);
    }

    @Override
    public Class<?> getColumnClass(int aColumn) {
        return model.getColumnClass(aColumn);
    }

    @Override
    public boolean isCellEditable(int aRow, int aColumn) {
        return model.isCellEditable(aRow, aColumn);
    }

    public Object getValueAt(int aRow, int aColumn) {
        return model.getValueAt(aRow, aColumn);
    }

    @Override
    public void setValueAt(Object aValue, int aRow, int aColumn) {
        model.setValueAt(aValue, aRow, aColumn);
    }
}
