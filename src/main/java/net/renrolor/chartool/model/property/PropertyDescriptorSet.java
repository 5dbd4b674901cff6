package net.renrolor.chartool.model.property;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import net.renrolor.chartool.model.xml.ConverterSupport;

/**
 * A named set of property descriptors. TODO: filled in by the model work.
 *
 */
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

    public PropertyDescriptor get(String aPropertyName) {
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

    public static class PropertyDescriptorSetConverter extends ConverterSupport implements Converter {
        public static final String PROPERTY_SET_MAP = "propertySetMap";

        public boolean canConvert(Class aType) {
            return PropertyDescriptorSet.class.isAssignableFrom(aType);
        }

        public void marshal(Object aSource, HierarchicalStreamWriter aWriter, MarshallingContext aContext) {
        }

        public Object unmarshal(HierarchicalStreamReader aReader, UnmarshallingContext aContext) {
            return null;
        }
    }
}
