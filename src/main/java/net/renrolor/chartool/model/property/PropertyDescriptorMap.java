package net.renrolor.chartool.model.property;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.renrolor.chartool.model.xml.ConverterSupport;

/**
 * Ordered property descriptors, addressed by index (the column order) and by property name.
 * Property names are unique: {@link #put(PropertyDescriptor)} replaces a descriptor of the same
 * name in place. In XML it is a <code>&lt;properties default="..."&gt;</code> node of
 * <code>&lt;property&gt;</code> nodes.
 *
 */
@XStreamAlias("properties")
@XStreamConverter(PropertyDescriptorMap.PropertyDescriptorMapConverter.class)
public class PropertyDescriptorMap implements Iterable<PropertyDescriptor> {
    private final List<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();

    /** The name of the property that stands for a whole map of these properties. */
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

    /**
     * Get a descriptor by its property name.
     *
     * @param aPropertyName the property name.
     * @return the non-null descriptor.
     * @throws IllegalArgumentException if there is no property of that name.
     */
    public PropertyDescriptor get(String aPropertyName) {
        int index = indexOf(aPropertyName);
        if (index < 0)
            throw new IllegalArgumentException("There is no property named '" + aPropertyName + "'");
        return descriptors.get(index);
    }

    public void add(PropertyDescriptor aDescriptor) {
        descriptors.add(aDescriptor);
    }

    public void add(int anIndex, PropertyDescriptor aDescriptor) {
        descriptors.add(anIndex, aDescriptor);
    }

    /**
     * Add a descriptor, or replace the one of the same property name where it stands.
     *
     * @param aDescriptor the non-null descriptor.
     * @return the replaced descriptor or null if it was added.
     */
    public PropertyDescriptor put(PropertyDescriptor aDescriptor) {
        int index = indexOf(aDescriptor.getPropertyName());
        if (index < 0) {
            descriptors.add(aDescriptor);
            return null;
        }
        return descriptors.set(index, aDescriptor);
    }

    public boolean remove(PropertyDescriptor aDescriptor) {
        return descriptors.remove(aDescriptor);
    }

    public PropertyDescriptor[] toArray(PropertyDescriptor[] anArray) {
        return descriptors.toArray(anArray);
    }

    /**
     * Find the descriptor of a column.
     *
     * @param aColumnName the column name.
     * @return the descriptor with that column name or null if there is none.
     */
    public PropertyDescriptor findColumnName(String aColumnName) {
        for (PropertyDescriptor pd : descriptors)
            if (pd.getColumnName().equals(aColumnName))
                return pd;
        return null;
    }

    /**
     * Get the column name of a property.
     *
     * @param aPropertyName the property name.
     * @return the column name.
     * @throws IllegalArgumentException if there is no property of that name.
     */
    public String getColumnName(String aPropertyName) {
        return get(aPropertyName).getColumnName();
    }

    public String getDefaultPropertyName() {
        return defaultPropertyName;
    }

    public void setDefaultPropertyName(String aName) {
        defaultPropertyName = aName;
    }

    /**
     * Copy the descriptors of a property set into this map, replacing those of the same name. The
     * default property name is taken from the set when this map has none.
     *
     * @param aPropertySetName the name of the extended set.
     * @param thePropertySets the known sets by name.
     * @param anOwner the property whose children this map holds (named in the error).
     * @throws ConversionException if the set is not known.
     */
    public void extend(String aPropertySetName, Map<String, PropertyDescriptorMap> thePropertySets, PropertyDescriptor anOwner) {
        PropertyDescriptorMap set = thePropertySets.get(aPropertySetName);
        if (set == null)
            throw new ConversionException("Property '" + (anOwner == null ? null : anOwner.getPropertyName()) + "' extends the unknown property set '"
                    + aPropertySetName + "'");
        for (PropertyDescriptor pd : set)
            put(pd);
        if (defaultPropertyName == null)
            defaultPropertyName = set.getDefaultPropertyName();
    }

    private int indexOf(String aPropertyName) {
        for (int i = 0; i < descriptors.size(); i++)
            if (descriptors.get(i).getPropertyName().equals(aPropertyName))
                return i;
        return -1;
    }

    /**
     * Reads and writes a <code>&lt;properties&gt;</code> node: the attribute "default" names the
     * default property, and each <code>&lt;property&gt;</code> child is a descriptor.
     *
     */
    public static class PropertyDescriptorMapConverter extends ConverterSupport implements Converter {

        @SuppressWarnings("rawtypes")
        public boolean canConvert(Class aType) {
            return PropertyDescriptorMap.class.equals(aType);
        }

        public void marshal(Object aSource, HierarchicalStreamWriter aWriter, MarshallingContext aContext) {
            PropertyDescriptorMap pdm = (PropertyDescriptorMap) aSource;
            if (pdm.getDefaultPropertyName() != null)
                aWriter.addAttribute("default", pdm.getDefaultPropertyName());
            for (PropertyDescriptor pd : pdm)
                writeNode(aWriter, aContext, "property", pd);
        }

        /**
         * @throws ConversionException for a child node other than "property".
         */
        public Object unmarshal(HierarchicalStreamReader aReader, UnmarshallingContext aContext) {
            PropertyDescriptorMap pdm = new PropertyDescriptorMap();
            String name = aReader.getAttribute("default");
            pdm.setDefaultPropertyName(name == null || (name = name.trim()).length() == 0 ? null : name);
            while (aReader.hasMoreChildren()) {
                aReader.moveDown();
                if (!aReader.getNodeName().equals("property"))
                    throw new ConversionException("Unknown node '" + aReader.getNodeName() + "' in properties");
                pdm.put((PropertyDescriptor) aContext.convertAnother(null, PropertyDescriptor.class));
                aReader.moveUp();
            }
            return pdm;
        }
    }
}
