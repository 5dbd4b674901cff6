package net.renrolor.chartool.ui.charsheet.component;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.renrolor.chartool.model.db.OrderBy;
import net.renrolor.chartool.model.db.PropertyTable;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.PropertySettings;
import net.renrolor.chartool.ui.charsheet.CharSheetController;

/**
 * A combo box of the char sheet whose items are one column (comboBoxModelColumn) of the rows of
 * a property table (comboBoxModelTable) of the loaded game's database, ordered by that column,
 * after an empty item.
 */
public class CharSheetComboBox extends JComboBox<Object> implements CharSheetComponent {
    /** The first item, standing for no choice. */
    private static final Object EMPTY = "";
    private String comboBoxModelTable;
    private String comboBoxModelColumn;
    /** The rows of the items after the empty one, in their order. */
    private final List<PropertyMap> rows = new ArrayList<PropertyMap>();
    private boolean modelLoaded;

    private String onLoadScript;
    private CharSheetComponentScript onLoadScriptInstance = new CharSheetComponentScript();
    private String onSetValueScript;
    private CharSheetComponentScript onSetValueScriptInstance = new CharSheetComponentScript();
    private String indirectionProperty;
    private String overrideDataType;

    public String getOnLoadScript() {
        return onLoadScript;
    }

    public void setOnLoadScript(String aOnLoadScript) {
        onLoadScript = aOnLoadScript;
        onLoadScriptInstance.setScriptValue(aOnLoadScript);
    }

    public String getOnSetValueScript() {
        return onSetValueScript;
    }

    public void setOnSetValueScript(String aOnSetValueScript) {
        onSetValueScript = aOnSetValueScript;
        onSetValueScriptInstance.setScriptValue(aOnSetValueScript);
    }

    public String getIndirectionProperty() {
        return indirectionProperty;
    }

    public void setIndirectionProperty(String aIndirectionProperty) {
        indirectionProperty = aIndirectionProperty;
    }

    public String getOverrideDataType() {
        return overrideDataType;
    }

    public void setOverrideDataType(String aOverrideDataType) {
        overrideDataType = aOverrideDataType;
    }

    public CharSheetController getCharSheetController() {
        return (CharSheetController) getClientProperty(CharSheetController.class.getName());
    }

    public boolean executeOnLoadScript() {
        return onLoadScriptInstance.executeEventScript(this, null, null, null, false, true);
    }

    public boolean executeOnSetValueScript(Object aValue) {
        return onSetValueScriptInstance.executeEventScript(this, null, aValue, null, false, true);
    }

    public String getComboBoxModelTable() {
        return comboBoxModelTable;
    }

    public void setComboBoxModelTable(String aComboBoxModelTable) {
        comboBoxModelTable = aComboBoxModelTable;
        setComboBoxModel(true);
    }

    public String getComboBoxModelColumn() {
        return comboBoxModelColumn;
    }

    public void setComboBoxModelColumn(String aComboBoxModelColumn) {
        comboBoxModelColumn = aComboBoxModelColumn;
        setComboBoxModel(true);
    }

    /** The item standing for no choice. */
    public Object getComboBoxModelEmpty() {
        return EMPTY;
    }

    /**
     * Reads the items from the table once both the table and the column are set.
     *
     * @param isReloaded true to read them again when they were read already.
     */
    public void setComboBoxModel(boolean isReloaded) {
        if (comboBoxModelTable == null || comboBoxModelColumn == null || (modelLoaded && !isReloaded))
            return;
        DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
        model.addElement(EMPTY);
        rows.clear();
        PropertyTable table = PropertyTable.getPropertyTable(PropertySettings.getInstance().getGameName(), comboBoxModelTable);
        for (PropertyMap row : table.selectRows(new OrderBy[] { new OrderBy(comboBoxModelColumn, true) }, null)) {
            rows.add(row);
            model.addElement(row.get(comboBoxModelColumn));
        }
        setModel(model);
        modelLoaded = true;
    }

    /** The row of the selected item, or null for the empty item or none. */
    public PropertyMap getSelectedRow() {
        int index = getSelectedIndex();
        return index > 0 ? rows.get(index - 1) : null;
    }
}
