/*
 * Binds a property to a text field. getInstance adds a focus listener before the controller keeps
 * the delegate, so leaving the field writes its value into the controller's data.
 */
package net.renrolor.chartool.ui.charsheet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

import net.renrolor.chartool.model.property.PropertyDescriptorType;

/**
 * Binds a property to a text field; typed text is saved when focus leaves.
 */
public abstract class JTextDelegate<V> extends ComponentDelegate<JTextField, V> {
    JTextDelegate(PropertyDescriptorType aType) {
        super(aType, JTextField.class);
    }

    public Delegate getInstance(final JTextField aComponent, final CharSheetController aController) {
        aComponent.addFocusListener(new FocusAdapter() {
            // update writes nothing while the controller is setting its data, has none, or
            // needsSave is false.
            public void focusLost(FocusEvent aE) {
                update(aComponent, aController);
            }
        });
        return super.getInstance(aComponent, aController);
    }
}
