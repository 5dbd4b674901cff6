package net.renrolor.chartool.ui.charsheet;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyMap;

/**
 * Binds a property of one type to one class of component. Every delegate is kept in a registry; a
 * controller binds a component through the delegate of its property's type whose component class
 * is the most specific one the component is an instance of.
 */
public abstract class ComponentDelegate<C extends JComponent, V> implements Delegate {
    /** Every delegate, looked up by {@link #find}. */
    private static final List<ComponentDelegate<?, ?>> DELEGATES = Arrays.<ComponentDelegate<?, ?>>asList(
            new StringJTextDelegate(), new StringJTextAreaDelegate(), new StringJEditorPaneDelegate(),
            new StringJLabelDelegate(), new StringComboBoxDelegate(), new StringCharSheetComboBoxDelegate(),
            new ScriptJLabelDelegate(null), new ScriptJCheckBoxDelegate(), new SlotCharSheetComboBoxDelegate(),
            new ImageJLabelDelegate());

    private final PropertyDescriptorType type;
    private final Class<C> componentClass;

    ComponentDelegate(PropertyDescriptorType aType, Class<C> aComponentClass) {
        type = aType;
        componentClass = aComponentClass;
    }

    /**
     * Finds the registered delegate of a property type for a class of component: of those whose
     * component class the class is assignable to, the most specific one.
     *
     * @return the delegate, or null if none fits.
     */
    static ComponentDelegate<?, ?> find(PropertyDescriptorType aType, Class<?> aComponentClass) {
        ComponentDelegate<?, ?> found = null;
        for (ComponentDelegate<?, ?> delegate : DELEGATES) {
            if (delegate.type == aType && delegate.componentClass.isAssignableFrom(aComponentClass)
                    && (found == null || found.componentClass.isAssignableFrom(delegate.componentClass)))
                found = delegate;
        }
        return found;
    }

    /** The value the component shows; the current value is the one in the data. */
    public abstract V getValue(C aComponent, V aCurrentValue);

    /** True if the component shows a value other than the current value of the data. */
    public abstract boolean needsSave(C aComponent, V aCurrentValue);

    /** Shows the value in the component. */
    public abstract void setValue(V aValue, C aComponent);

    /**
     * Gives the delegate a controller keeps for the component. Subclasses add their listeners to
     * the component first.
     */
    public Delegate getInstance(C aComponent, CharSheetController aController) {
        return this;
    }

    /**
     * Writes the component's value into the controller's data when it differs from the stored one.
     * Nothing is written while the controller is setting its data, or when it has none.
     */
    @SuppressWarnings("unchecked")
    void update(C aComponent, CharSheetController aController) {
        PropertyMap data = aController.getData();
        if (data == null || aController.isSettingData())
            return;
        String name = CharSheetController.getPropertyName(aComponent);
        V current = (V) data.get(name);
        if (needsSave(aComponent, current))
            data.put(name, getValue(aComponent, current));
    }
}
