package net.renrolor.chartool.ui.charsheet;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyMap;

/**
 * Binds a form's components to data. TODO: filled in by the char-sheet work.
 */
public class CharSheetController {
    private JComponent panel = new JPanel();
    private PropertyMap data;

    public CharSheetController(String aFormPanelResource, PropertyDescriptorMap aDescriptors) {
    }

    public JComponent getPanel() {
        return panel;
    }

    public void setParentController(CharSheetController aParent) {
    }

    public void setData(PropertyMap aData) {
        data = aData;
    }

    public PropertyMap getData() {
        return data;
    }

    public void addChangeListener(ChangeListener aListener) {
    }
}
