package net.renrolor.chartool.model.property;

import java.beans.PropertyChangeEvent;
import java.util.Map;

/**
 * Helpers of the property model.
 *
 */
public class Utils {

    /**
     * Replace a set of modifiers: in the event's source node, the value of the event's property
     * is replaced by a copy of the event's new value (a map of modifiers) that also holds the
     * hints.
     *
     * @param anEvent the event: source the PropertyMap, property name the set's name, new value
     *            the PropertyMap to copy.
     * @param theHints values to put into the copy ("instanceStringValue",
     *            "instanceNumberValue"), or null.
     */
    public static void replaceModifierSet(PropertyChangeEvent anEvent, Map<String, Object> theHints) {
        PropertyMap node = (PropertyMap) anEvent.getSource();
        PropertyMap set = (PropertyMap) anEvent.getNewValue();
        PropertyMap copy = new PropertyMap();
        copy.setDescriptor(set.getDescriptor());
        copy.setPropertyDescriptors(set.getPropertyDescriptors());
        copy.putAll(set);
        if (theHints != null)
            copy.putAll(theHints);
        node.nodePut(anEvent.getPropertyName(), copy, true);
    }
}
