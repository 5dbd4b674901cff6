package net.renrolor.chartool.model.property;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list node of the data tree: the values of a LIST property, each described by the list's
 * {@link #getListValueDescriptor()}. Every change of the list is a data change (see
 * {@link PropertyMap#getChangeCount()}).
 *
 */
public class PropertyList extends AbstractList<Object> implements PropertyNode {
    private final List<Object> values = new ArrayList<Object>();
    private PropertyNode parent;
    private PropertyDescriptor descriptor;

    public PropertyNode getParent() {
        return parent;
    }

    void setParent(PropertyNode aParent) {
        parent = aParent;
    }

    public PropertyDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * @param aDescriptor the descriptor of the LIST property this list is the value of.
     */
    public void setDescriptor(PropertyDescriptor aDescriptor) {
        descriptor = aDescriptor;
    }

    /**
     * @return the descriptor of each value of the list, or null if the list has no descriptor.
     */
    public PropertyDescriptor getListValueDescriptor() {
        return descriptor == null ? null : descriptor.getListValueDescriptor();
    }

    @Override
    public Object get(int anIndex) {
        return values.get(anIndex);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Object set(int anIndex, Object aValue) {
        PropertyMap.adopt(this, aValue, getListValueDescriptor());
        PropertyMap.dataChanged();
        return values.set(anIndex, aValue);
    }

    @Override
    public void add(int anIndex, Object aValue) {
        PropertyMap.adopt(this, aValue, getListValueDescriptor());
        PropertyMap.dataChanged();
        values.add(anIndex, aValue);
    }

    @Override
    public Object remove(int anIndex) {
        PropertyMap.dataChanged();
        return values.remove(anIndex);
    }
}
