package net.renrolor.chartool.model.property;

import java.util.ArrayList;

/**
 * A list node of the data tree. TODO: filled in by the model work.
 *
 */
public class PropertyList extends ArrayList<Object> implements PropertyNode {
    public PropertyNode getParent() {
        return null;
    }

    public PropertyDescriptor getDescriptor() {
        return null;
    }

    public PropertyDescriptor getListValueDescriptor() {
        return null;
    }
}
