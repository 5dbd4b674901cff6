package net.renrolor.chartool.model.property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ordered property descriptors, by index and by property name. TODO: filled in by the model work.
 *
 */
public class PropertyDescriptorMap implements Iterable<PropertyDescriptor> {
    private final List<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();
    private String defaultPropertyName;

    public PropertyDescriptorMap() {
    }

    public PropertyDescriptorMap(PropertyDescriptor... theDescriptors) {
        for (PropertyDescriptor pd : theDescriptors)
            add(pd);
    }

    public Iterator<PropertyDescriptor> iterator() {
        return descriptors.iterator();
    }

    public int size() {
        return descriptors.size();
    }

    public boolean isEmpty() {
        return descriptors.isEmpty();
    }

    public PropertyDescriptor get(int anIndex) {
        return descriptors.get(anIndex);
    }

    public PropertyDescriptor get(String aPropertyName) {
        for (PropertyDescriptor pd : descriptors)
            if (pd.getPropertyName().equals(aPropertyName))
                return pd;
        throw new IllegalArgumentException("Unknown property: " + aPropertyName);
    }

    public void add(PropertyDescriptor aDescriptor) {
        descriptors.add(aDescriptor);
    }

    public void add(int anIndex, PropertyDescriptor aDescriptor) {
        descriptors.add(anIndex, aDescriptor);
    }

    public void put(PropertyDescriptor aDescriptor) {
        descriptors.add(aDescriptor);
    }

    public void remove(PropertyDescriptor aDescriptor) {
        descriptors.remove(aDescriptor);
    }

    public PropertyDescriptor[] toArray(PropertyDescriptor[] anArray) {
        return descriptors.toArray(anArray);
    }

    public PropertyDescriptor findColumnName(String aColumnName) {
        return null;
    }

    public String getColumnName(String aPropertyName) {
        return get(aPropertyName).getColumnName();
    }

    public String getDefaultPropertyName() {
        return defaultPropertyName;
    }

    public void setDefaultPropertyName(String aName) {
        defaultPropertyName = aName;
    }

    public void extend(String aPropertySetName, Map<String, PropertyDescriptorMap> thePropertySets, PropertyDescriptor anOwner) {
    }
}
