package net.renrolor.chartool.model.property;

import java.util.HashMap;

/**
 * A map node of the data tree. TODO: filled in by the model work.
 *
 */
public class PropertyMap extends HashMap<String, Object> implements PropertyNode, PropertyNode.ScriptPropertyValueBindings {
    private Long key;
    private PropertyDescriptorMap propertyDescriptors;
    private boolean userExtensionRecord;

    public PropertyNode getParent() {
        return null;
    }

    public PropertyDescriptor getDescriptor() {
        return null;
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

    public Object getDefaultValue() {
        return null;
    }

    public Object nodeGet(String aPath) {
        return get(aPath);
    }

    public Object nodePut(String aName, Object aValue, boolean isData) {
        return put(aName, aValue);
    }

    public Object nodeRemove(String aName, boolean isData) {
        return remove(aName);
    }

    public long getChangeCount() {
        return 0;
    }
}
