package net.renrolor.chartool.model.property;

/**
 * The types of a property. TODO: filled in by the model work.
 *
 */
public enum PropertyDescriptorType {
    STRING, NUMBER, BOOLEAN, IMAGE, SCRIPT, SLOT, MAP, LIST;

    public String propertyToString(Object aValue, Object aDefaultValue) {
        return aValue == null ? null : aValue.toString();
    }

    public Object propertyFromString(String aText, Object aDefaultValue) {
        return aText;
    }

    public boolean isStored() {
        return this != MAP && this != LIST;
    }
}
