package net.renrolor.chartool.model.db;

/**
 * Orders rows by a property, ascending or descending.
 *
 */
public class OrderBy {
    private final String columnName;
    private final boolean ascending;

    /**
     * @param aPropertyName
     *            the name of the property to order by.
     * @param isAscending
     *            true for ascending order.
     */
    public OrderBy(String aPropertyName, boolean isAscending) {
        columnName = aPropertyName;
        ascending = isAscending;
    }

    /** The name of the property to order by. */
    public String getColumnName() {
        return columnName;
    }

    public boolean isAscending() {
        return ascending;
    }
}
