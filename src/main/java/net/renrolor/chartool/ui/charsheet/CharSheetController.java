package net.renrolor.chartool.ui.charsheet;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.ScriptPropertyValue;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComponent;

/**
 * Binds a panel's named components to the properties of a data map. The panel is the Abeille form
 * of a <code>.jfrm</code> class-path resource, or a new instance of the JComponent class named by
 * the resource. Each component whose name, or indirection property, names a property of the
 * descriptor map is bound through the delegate for the property's type and the component's class.
 * The controller is kept as the client property {@link Class#getName() CharSheetController's name}
 * of its panel and of each bound component.
 */
public class CharSheetController {
    private final JComponent panel;
    private final PropertyDescriptorMap descriptors;
    private final List<Binding> bindings = new ArrayList<Binding>();
    private final EventListenerList listeners = new EventListenerList();
    private CharSheetController parent;
    private PropertyMap data;
    private boolean settingData;

    /** A bound component with its property and delegate. */
    private static class Binding {
        private final JComponent component;
        private final PropertyDescriptor descriptor;
        private final ComponentDelegate<JComponent, Object> delegate;

        @SuppressWarnings("unchecked")
        Binding(JComponent aComponent, PropertyDescriptor aDescriptor, Delegate aDelegate) {
            component = aComponent;
            descriptor = aDescriptor;
            delegate = (ComponentDelegate<JComponent, Object>) aDelegate;
        }
    }

    /**
     * @param aFormPanelResource a <code>.jfrm</code> class-path resource or the name of a JComponent
     *            class with a no-argument constructor.
     * @param aDescriptors the properties of the data this controller shows.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public CharSheetController(String aFormPanelResource, PropertyDescriptorMap aDescriptors) {
        descriptors = aDescriptors;
        if (aFormPanelResource.endsWith(".jfrm")) {
            panel = new FormPanel(aFormPanelResource);
        } else {
            try {
                panel = (JComponent) Class.forName(aFormPanelResource).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("The panel class '" + aFormPanelResource + "' can't be made.", e);
            }
        }
        panel.putClientProperty(CharSheetController.class.getName(), this);

        List<JComponent> components = new ArrayList<JComponent>();
        collect(panel, components);
        for (JComponent c : components) {
            PropertyDescriptor pd = findDescriptor(getPropertyName(c));
            ComponentDelegate delegate = (pd == null ? null : ComponentDelegate.find(pd.getType(), c.getClass()));
            if (delegate != null) {
                c.putClientProperty(CharSheetController.class.getName(), this);
                bindings.add(new Binding(c, pd, delegate.getInstance(c, this)));
            }
        }
        for (JComponent c : components) {
            if (c instanceof CharSheetComponent)
                ((CharSheetComponent) c).executeOnLoadScript();
        }
    }

    /** Adds every JComponent below the container, depth first. */
    private static void collect(Container aContainer, List<JComponent> theComponents) {
        for (Component c : aContainer.getComponents()) {
            if (c instanceof JComponent)
                theComponents.add((JComponent) c);
            if (c instanceof Container)
                collect((Container) c, theComponents);
        }
    }

    private PropertyDescriptor findDescriptor(String aName) {
        if (aName != null && descriptors != null) {
            for (PropertyDescriptor pd : descriptors)
                if (aName.equals(pd.getPropertyName()))
                    return pd;
        }
        return null;
    }

    /**
     * The property a component shows: its indirection property when it has one, else its name.
     */
    static String getPropertyName(JComponent aComponent) {
        if (aComponent instanceof CharSheetComponent && ((CharSheetComponent) aComponent).getIndirectionProperty() != null)
            return ((CharSheetComponent) aComponent).getIndirectionProperty();
        return aComponent.getName();
    }

    public JComponent getPanel() {
        return panel;
    }

    public void setParentController(CharSheetController aParent) {
        parent = aParent;
    }

    /**
     * The data of the top controller of this one's parents, or this one's data without a parent.
     */
    public PropertyMap getRootData() {
        return parent == null ? data : parent.getRootData();
    }

    /**
     * Shows the data: every bound property's value goes through its delegate (a script value shows
     * its result against the data), then the change listeners are told.
     */
    public void setData(PropertyMap aData) {
        data = aData;
        settingData = true;
        try {
            for (Binding b : bindings) {
                Object value = (aData == null ? null : aData.get(b.descriptor.getPropertyName()));
                if (b.descriptor.getType() == PropertyDescriptorType.SCRIPT && aData != null) {
                    if (value == null)
                        value = b.descriptor.createScriptValue(null);
                    if (value instanceof ScriptPropertyValue)
                        value = ((ScriptPropertyValue) value).execute(aData);
                }
                b.delegate.setValue(value, b.component);
            }
        } finally {
            settingData = false;
        }
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : listeners.getListeners(ChangeListener.class))
            l.stateChanged(event);
    }

    public PropertyMap getData() {
        return data;
    }

    /** True while {@link #setData} shows values, when components' changes are not saved. */
    boolean isSettingData() {
        return settingData;
    }

    /** Adds a listener told after each {@link #setData}; the event's source is this controller. */
    public void addChangeListener(ChangeListener aListener) {
        listeners.add(ChangeListener.class, aListener);
    }
}
