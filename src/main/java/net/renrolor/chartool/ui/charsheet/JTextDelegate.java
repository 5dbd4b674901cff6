package net.renrolor.chartool.ui.charsheet;

import javax.swing.JTextField;

import net.renrolor.chartool.model.property.PropertyDescriptorType;

/**
 * Binds a property to a text field. TODO: filled in by the char-sheet work.
 */
public abstract class JTextDelegate<V> extends ComponentDelegate<JTextField, V> {
    JTextDelegate(PropertyDescriptorType aType) {
        super(aType, JTextField.class);
    }
}
