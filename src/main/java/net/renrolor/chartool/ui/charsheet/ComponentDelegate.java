package net.renrolor.chartool.ui.charsheet;

import javax.swing.JComponent;

import net.renrolor.chartool.model.property.PropertyDescriptorType;

/**
 * Binds a property of one type to one class of component. TODO: filled in by the char-sheet work.
 */
public abstract class ComponentDelegate<C extends JComponent, V> implements Delegate {
    private final PropertyDescriptorType type;
    private final Class<C> componentClass;

    ComponentDelegate(PropertyDescriptorType aType, Class<C> aComponentClass) {
        type = aType;
        componentClass = aComponentClass;
    }

    public abstract V getValue(C aComponent, V aCurrentValue);

    public abstract boolean needsSave(C aComponent, V aCurrentValue);

    public abstract void setValue(V aValue, C aComponent);

    public Delegate getInstance(C aComponent, CharSheetController aController) {
        return this;
    }

    void update(C aComponent, CharSheetController aController) {
    }
}
