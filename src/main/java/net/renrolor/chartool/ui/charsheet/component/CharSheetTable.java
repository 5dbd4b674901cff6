package net.renrolor.chartool.ui.charsheet.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.PropertyNode;

/**
 * A read-only table of the char sheet over a data node: one row per child map of the node (the
 * values of a map, the items of a list), one column per property of the first child.
 */
public class CharSheetTable extends JTable {
    @SuppressWarnings("unchecked")
    public void setData(PropertyNode aData) {
        DefaultTableModel model = new DefaultTableModel() {
            public boolean isCellEditable(int aRow, int aColumn) {
                return false;
            }
        };
        Collection<Object> children = (aData instanceof PropertyMap ? ((PropertyMap) aData).values() : (Collection<Object>) aData);
        List<String> names = new ArrayList<String>();
        for (Object child : children == null ? new ArrayList<Object>() : children) {
            PropertyMap map = (PropertyMap) child;
            if (names.isEmpty() && map.getPropertyDescriptors() != null) {
                for (PropertyDescriptor pd : map.getPropertyDescriptors()) {
                    names.add(pd.getPropertyName());
                    model.addColumn(pd.getDisplayName());
                }
            }
            Object[] row = new Object[names.size()];
            for (int i = 0; i < row.length; i++)
                row[i] = map.get(names.get(i));
            model.addRow(row);
        }
        setModel(model);
    }
}
