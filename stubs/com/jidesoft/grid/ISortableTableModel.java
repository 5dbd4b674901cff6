/* Stand-in for the commercial JIDE Grids (com.jidesoft.grid), which can't be had. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/** A table model that can be sorted by columns. */
public interface ISortableTableModel extends TableModel {
    /** One column of the sort, with its direction. */
    public static class SortItem {
        private final int column;
        private final boolean ascending;

        public SortItem(int aColumn, boolean isAscending) {
            column = aColumn;
            ascending = isAscending;
        }

        public int getColumn() {
            return column;
        }

        public boolean isAscending() {
            return ascending;
        }
    }
}
