package net.renrolor.chartool.ui.charsheet.component;

import javax.swing.JTable;

import net.renrolor.chartool.model.property.PropertyNode;

/**
 * A table of the char sheet over a data node. TODO: filled in by the char-sheet work.
 */
public class CharSheetTable extends JTable {
    public void setData(PropertyNode aData) {
    }
}
