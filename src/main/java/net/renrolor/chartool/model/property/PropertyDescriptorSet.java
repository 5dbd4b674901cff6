package net.renrolor.chartool.model.property;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Map;

import net.renrolor.chartool.model.xml.ConverterSupport;

/**
 * A named set of property descriptors: the properties of a data type (its type), from a game
 * and a source. A MAP property may extend a set by its name.
 *
 */
@XStreamAlias("property-set")
@XStreamConverter(PropertyDescriptorSet.PropertyDescriptorSetConverter.class)
public class PropertyDescriptorSet {
    protected PropertyDescriptorMap properties = new PropertyDescriptorMap();
    private String type;
    private String game;
    private String description;
    private String source;
    private String name;

    public PropertyDescriptorMap getProperties() {
        return properties;
    }

    public void setProperties(PropertyDescriptorMap aProperties) {
        properties = aProperties;
    }

    /**
     * Get a property of the set.
     *
     * @param aPropertyName the property name.
     * @return the descriptor or null if the set has no such property.
     */
    public PropertyDescriptor get(String aPropertyName) {
        for (PropertyDescriptor pd : properties)
            if (pd.getPropertyName().equals(aPropertyName))
                return pd;
        return null;
    }

    public String getType() {
        return type;
    }

    public void setType(String aType) {
        type = aType;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String aGame) {
        game = aGame;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String aSource) {
        source = aSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    /**
     * Reads and writes a <code>&lt;property-set&gt;</code> node: the attributes name, type, game,
     * source and default (the default property name), a <code>&lt;description&gt;</code> child
     * and a <code>&lt;property&gt;</code> child per property. Each set read is recorded by name
     * in the {@link UnmarshallingContext} under {@link #PROPERTY_SET_MAP}, so a later property
     * can extend it.
     *
     */
    public static class PropertyDescriptorSetConverter extends ConverterSupport implements Converter {
        /** The key of the map of the sets read so far (set name to its properties). */
        public static final String PROPERTY_SET_MAP = "propertySetMap";

        @SuppressWarnings("rawtypes")
        public boolean canConvert(Class aType) {
            return PropertyDescriptorSet.class.isAssignableFrom(aType);
        }

        public void marshal(Object aSource, HierarchicalStreamWriter aWriter, MarshallingContext aContext) {
            PropertyDescriptorSet set = (PropertyDescriptorSet) aSource;
            addAttribute(aWriter, "name", set.getName());
            addAttribute(aWriter, "type", set.getType());
            addAttribute(aWriter, "game", set.getGame());
            addAttribute(aWriter, "source", set.getSource());
            addAttribute(aWriter, "default", set.getProperties().getDefaultPropertyName());
            if (set.getDescription() != null)
                writeNode(aWriter, "description", set.getDescription());
            for (PropertyDescriptor pd : set.getProperties())
                writeNode(aWriter, aContext, "property", pd);
        }

        /**
         * @throws ConversionException for a child node other than "description" and "property".
         */
        @SuppressWarnings("unchecked")
        public Object unmarshal(HierarchicalStreamReader aReader, UnmarshallingContext aContext) {
            PropertyDescriptorSet set = (PropertyDescriptorSet) aContext.currentObject();
            if (set == null)
                set = new PropertyDescriptorSet();
            set.setName(attribute(aReader, "name"));
            set.setType(attribute(aReader, "type"));
            set.setGame(attribute(aReader, "game"));
            set.setSource(attribute(aReader, "source"));
            PropertyDescriptorMap pdm = new PropertyDescriptorMap();
            pdm.setDefaultPropertyName(attribute(aReader, "default"));
            while (aReader.hasMoreChildren()) {
                aReader.moveDown();
                if (aReader.getNodeName().equals("description")) {
                    set.setDescription(aReader.getValue());
                } else if (aReader.getNodeName().equals("property")) {
                    PropertyDescriptor pd = (PropertyDescriptor) aContext.convertAnother(null, PropertyDescriptor.class);
                    pd.setPropertySetName(set.getName());
                    pdm.put(pd);
                } else {
                    throw new ConversionException("Unknown node '" + aReader.getNodeName() + "' in property set '" + set.getName() + "'");
                }
                aReader.moveUp();
            }
            set.setProperties(pdm);

            Map<String, PropertyDescriptorMap> sets = (Map<String, PropertyDescriptorMap>) aContext.get(PROPERTY_SET_MAP);
            if (sets == null) {
                sets = new HashMap<String, PropertyDescriptorMap>();
                aContext.put(PROPERTY_SET_MAP, sets);
            }
            sets.put(set.getName(), pdm);
            return set;
        }

        private static void addAttribute(HierarchicalStreamWriter aWriter, String aName, String aValue) {
            if (aValue != null)
                aWriter.addAttribute(aName, aValue);
        }

        private static String attribute(HierarchicalStreamReader aReader, String aName) {
            String value = aReader.getAttribute(aName);
            return value == null || (value = value.trim()).length() == 0 ? null : value;
        }
    }
}
