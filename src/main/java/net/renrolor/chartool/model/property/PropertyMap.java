package net.renrolor.chartool.model.property;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A map node of the data tree: the values of the properties described by its
 * {@link PropertyDescriptorMap}, by property name. It is also the bindings a script runs with:
 * besides the data it keeps temporary bindings (script arguments, see
 * {@link #nodePut(String, Object, boolean)}) that {@link #get(Object)} sees first but that are no
 * part of the data (not in {@link #entrySet()}, {@link #size()} or the change count).
 *
 * Every change of the data anywhere raises the change count, so a cached script value is run
 * again after it.
 *
 */
public class PropertyMap extends AbstractMap<String, Object> implements PropertyNode, PropertyNode.ScriptPropertyValueBindings {
    /** The count of data changes of all nodes. */
    private static final AtomicLong CHANGES = new AtomicLong();

    private final Map<String, Object> data = new LinkedHashMap<String, Object>();
    private final Map<String, Object> temporary = new HashMap<String, Object>();
    private Long key;
    private PropertyDescriptorMap propertyDescriptors;
    private PropertyDescriptor descriptor;
    private PropertyNode parent;
    private boolean userExtensionRecord;

    /**
     * Raise the change count.
     */
    static void dataChanged() {
        CHANGES.incrementAndGet();
    }

    /**
     * Make a value put into a node a child of that node: a child map or list without a parent gets
     * the node as its parent (a copy of a node leaves the children with the original), and, when
     * it has none, the descriptor of the property it is put under.
     *
     * @param aParent the node the value is put into.
     * @param aValue the value.
     * @param aDescriptor the descriptor of the property the value is put under, or null.
     */
    static void adopt(PropertyNode aParent, Object aValue, PropertyDescriptor aDescriptor) {
        if (aValue instanceof PropertyMap) {
            PropertyMap map = (PropertyMap) aValue;
            if (map.parent == null)
                map.parent = aParent;
            if (map.descriptor == null && aDescriptor != null)
                map.setDescriptor(aDescriptor);
        } else if (aValue instanceof PropertyList) {
            PropertyList list = (PropertyList) aValue;
            if (list.getParent() == null)
                list.setParent(aParent);
            if (list.getDescriptor() == null)
                list.setDescriptor(aDescriptor);
        }
    }

    public PropertyNode getParent() {
        return parent;
    }

    public PropertyDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Set the descriptor of the property this map is the value of. A map without property
     * descriptors takes the descriptor's child descriptors.
     *
     * @param aDescriptor the descriptor.
     */
    public void setDescriptor(PropertyDescriptor aDescriptor) {
        descriptor = aDescriptor;
        if (propertyDescriptors == null && aDescriptor != null)
            propertyDescriptors = aDescriptor.getMapProperties();
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long aKey) {
        key = aKey;
    }

    public PropertyDescriptorMap getPropertyDescriptors() {
        return propertyDescriptors;
    }

    public void setPropertyDescriptors(PropertyDescriptorMap aMap) {
        propertyDescriptors = aMap;
    }

    public boolean isUserExtensionRecord() {
        return userExtensionRecord;
    }

    public void setUserExtensionRecord(boolean isUserExtensionRecord) {
        userExtensionRecord = isUserExtensionRecord;
    }

    /**
     * The value that stands for this whole map: the value of the default property of its
     * descriptors.
     *
     * @return the value or null if there is no default property.
     */
    public Object getDefaultValue() {
        if (propertyDescriptors == null || propertyDescriptors.getDefaultPropertyName() == null)
            return null;
        return get(propertyDescriptors.getDefaultPropertyName());
    }

    /**
     * Get a value by a path of property names separated by '.', following child maps: "a.b" is
     * the value "b" of the map "a". A value stored under the whole path is found first.
     *
     * @param aPath the path.
     * @return the value or null if there is none.
     */
    public Object nodeGet(String aPath) {
        if (containsKey(aPath))
            return get(aPath);
        int index = aPath.indexOf('.');
        if (index < 0)
            return null;
        Object child = get(aPath.substring(0, index));
        return child instanceof PropertyMap ? ((PropertyMap) child).nodeGet(aPath.substring(index + 1)) : null;
    }

    /**
     * Put a value. As data (isData true) a String is turned into a value of the property's type
     * when the name is a property (a SCRIPT's script value, a SLOT's named row, a value of the
     * text for the others, see {@link PropertyDescriptorType#propertyFromString}); otherwise it is
     * a temporary binding that changes no data and hides a data value of the same name until it
     * is removed.
     *
     * @param aName the name.
     * @param aValue the value.
     * @param isData true to store data, false for a temporary binding.
     * @return the previous value (of the data, or of the temporary binding).
     */
    public Object nodePut(String aName, Object aValue, boolean isData) {
        if (!isData)
            return temporary.put(aName, aValue);
        PropertyDescriptor pd = findDescriptor(aName);
        if (pd != null && aValue instanceof String) {
            if (pd.getType() == PropertyDescriptorType.SCRIPT)
                aValue = pd.createScriptValue((String) aValue);
            else if (pd.getType() == PropertyDescriptorType.SLOT)
                aValue = new SlotPropertyValue(pd.getSlotDataType(), (String) aValue);
            else
                aValue = pd.getType().propertyFromString((String) aValue, pd.getDefaultValue());
        }
        return put(aName, aValue);
    }

    /**
     * Remove a value of the data (isData true) or a temporary binding.
     *
     * @param aName the name.
     * @param isData true for data, false for a temporary binding.
     * @return the removed value.
     */
    public Object nodeRemove(String aName, boolean isData) {
        return isData ? remove(aName) : temporary.remove(aName);
    }

    public long getChangeCount() {
        return CHANGES.get();
    }

    @Override
    public Object get(Object aKey) {
        return temporary.containsKey(aKey) ? temporary.get(aKey) : data.get(aKey);
    }

    @Override
    public boolean containsKey(Object aKey) {
        return temporary.containsKey(aKey) || data.containsKey(aKey);
    }

    @Override
    public Object put(String aName, Object aValue) {
        adopt(this, aValue, findDescriptor(aName));
        dataChanged();
        return data.put(aName, aValue);
    }

    @Override
    public Object remove(Object aKey) {
        if (!data.containsKey(aKey))
            return null;
        dataChanged();
        return data.remove(aKey);
    }

    @Override
    public void clear() {
        dataChanged();
        data.clear();
    }

    /**
     * The entries of the data, without the temporary bindings. Read only: changes go through
     * {@link #put(String, Object)} and {@link #remove(Object)}.
     */
    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return Collections.unmodifiableMap(data).entrySet();
    }

    private PropertyDescriptor findDescriptor(String aName) {
        if (propertyDescriptors == null)
            return null;
        try {
            return propertyDescriptors.get(aName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
