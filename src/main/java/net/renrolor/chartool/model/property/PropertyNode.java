package net.renrolor.chartool.model.property;

import javax.script.Bindings;

/**
 * A node of the data tree: a map or a list of property values.
 *
 */
public interface PropertyNode {
    /** The node holding this one, or null for a root. */
    PropertyNode getParent();

    /** The descriptor of the property this node is the value of. */
    PropertyDescriptor getDescriptor();

    /** The number of children. */
    int size();

    /**
     * Bindings of a node for scripts: temporary bindings that change no data, and a count of the
     * data changes.
     */
    public interface ScriptPropertyValueBindings extends Bindings {
        /** Puts a value; a temporary one (isData false) changes no data. Gives the previous value. */
        Object nodePut(String aName, Object aValue, boolean isData);

        /** Removes a value; isData false removes a temporary one. */
        Object nodeRemove(String aName, boolean isData);

        /** Grows with every change of the data. */
        long getChangeCount();
    }
}
