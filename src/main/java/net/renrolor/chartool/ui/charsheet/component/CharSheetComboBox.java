package net.renrolor.chartool.ui.charsheet.component;

import javax.swing.JComboBox;

import net.renrolor.chartool.model.property.PropertyMap;

/**
 * A combo box over a column of a property table. TODO: filled in by the char-sheet work.
 */
public class CharSheetComboBox extends JComboBox<Object> {
    public PropertyMap getSelectedRow() {
        return null;
    }

    public String getComboBoxModelTable() {
        return null;
    }

    public String getComboBoxModelColumn() {
        return null;
    }

    public Object getComboBoxModelEmpty() {
        return null;
    }

    public void setComboBoxModel(boolean aFlag) {
    }

    public boolean executeOnSetValueScript(Object aValue) {
        return false;
    }
}
