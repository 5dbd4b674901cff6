/*
 * Reads a game settings text into PropertySettings and checks the sets, descriptors, defaults,
 * scripts, map extension and slots it yields. It then writes one set to XML with XStream and reads
 * it back through the set converter. Other tests check converter error messages, slot children
 * found through the installed settings, and the rules that turn a property name into column and
 * display names. load replaces the shared PropertySettings instance, so the instance held at
 * construction is put back after every test.
 */
package net.renrolor.chartool.model.property;

import static org.junit.Assert.*;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.core.MapBackedDataHolder;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.renrolor.chartool.ui.component.RPIcon;

import org.junit.After;
import org.junit.Test;

/** Property descriptors and sets in XML, and the names derived from them. */
public class PropertyDescriptorXmlTest {
    /**
     * The powers set holds eight properties. item is a MAP that extends the base set, so it gets
     * title and cost before its own weight. origin is a SLOT whose data type is item, which is the
     * type of the base set.
     */
    private static final String GAME = "<game-settings name='Test'>"
            + "<property-set name='base' type='item'><property name='title'/><property name='cost' type='NUMBER'/></property-set>"
            + "<property-set name='powers' type='power' game='Test' source='core' default='name'><description>Powers</description>"
            + "<property name='name' column='POWER_NAME' display='Power' group='main' game-prop='power.name' visibility='BY_EVERYONE'>"
            + "<description>The name</description></property>"
            + "<property name='level' type='NUMBER' default='1E+3'/>"
            + "<property name='used' type='BOOLEAN' default='true'/>"
            + "<property name='icon' type='IMAGE' default='images/fire.png'/>"
            + "<property name='total' type='SCRIPT'><script cacheable='false'>level &lt; 2</script></property>"
            + "<property name='item' type='MAP' extends='base'><properties default='title'><property name='weight' type='NUMBER'/></properties></property>"
            + "<property name='tags' type='LIST'><property name='tag'/></property>"
            + "<property name='origin' type='SLOT' data='item' slot='modifiable'/>"
            + "</property-set></game-settings>";

    /**
     * Captured when JUnit builds the test instance, before any test has run load.
     */
    private final PropertySettings old = PropertySettings.getInstance();

    @After
    public void restore() {
        PropertySettings.setInstance(old);
    }

    private static XStream xstream() {
        XStream x = new XStream(new DomDriver());
        Class<?>[] types = { PropertyDescriptorSet.class, PropertyDescriptor.class, PropertyDescriptorMap.class };
        x.allowTypes(types);
        x.processAnnotations(types);
        return x;
    }

    /**
     * Installing the settings as the instance matters: slot descriptors look up their children
     * through it, as slotChildrenComeFromTheDataMapping shows.
     */
    private static PropertySettings load() {
        PropertySettings settings = new PropertySettings();
        settings.read(new StringReader(GAME));
        PropertySettings.setInstance(settings);
        return settings;
    }

    @Test
    public void propertySetReadsAndWritesBack() {
        PropertySettings settings = load();
        assertEquals("Test", settings.getGameName());
        PropertyDescriptorSet set = settings.getPropertySets().get("powers");
        // The data mapping is keyed by a set's type attribute (power), not by its name (powers),
        // and holds the same object.
        assertSame(set, settings.getDatabaseDataMapping().get("power"));
        assertEquals("Test core Powers name", set.getGame() + " " + set.getSource() + " " + set.getDescription() + " "
                + set.getProperties().getDefaultPropertyName());
        PropertyDescriptorMap pdm = set.getProperties();
        assertEquals(8, pdm.size());

        PropertyDescriptor name = pdm.get("name");
        assertEquals("POWER_NAME Power main power.name The name powers", name.getColumnName() + " " + name.getDisplayName() + " "
                + name.getGroup() + " " + name.getGamePropertyName() + " " + name.getDescription() + " " + name.getPropertySetName());
        assertSame(name, pdm.findColumnName("POWER_NAME"));
        // compareTo is used because BigDecimal.equals also compares scale, and 1E+3 has scale -3
        // while new BigDecimal(1000) has scale 0.
        assertEquals(0, new BigDecimal(1000).compareTo((BigDecimal) pdm.get("level").getDefaultValue()));
        assertEquals(Boolean.TRUE, pdm.get("used").getDefaultValue());
        assertEquals("images/fire.png", ((RPIcon) pdm.get("icon").getDefaultValue()).getDescription());
        assertEquals("level < 2", pdm.get("total").getScript());
        assertFalse(pdm.get("total").isCacheableScriptValue());
        PropertyDescriptorMap item = pdm.get("item").getMapProperties();
        // An extended map lists the base set's properties first, then its own: title, cost,
        // weight. Its default property comes from the properties element.
        assertEquals("title cost weight / title", item.get(0).getPropertyName() + " " + item.get(1).getPropertyName() + " "
                + item.get(2).getPropertyName() + " / " + item.getDefaultPropertyName());
        assertEquals("tag", pdm.get("tags").getListValueDescriptor().getPropertyName());
        assertTrue(pdm.get("origin").isSlotModifiable());
        assertFalse(PropertyDescriptorType.MAP.isStored() || PropertyDescriptorType.LIST.isStored());

        XStream x = xstream();
        String xml = x.toXML(set);
        // The default read as 1E+3 is written in plain form as 1000, and the non-cacheable script
        // keeps its flag.
        assertTrue(xml, xml.contains("default=\"1000\"") && xml.contains("cacheable=\"false\""));
        Map<String, PropertyDescriptorMap> sets = new HashMap<String, PropertyDescriptorMap>();
        sets.put("base", settings.getPropertySets().get("base").getProperties());
        // The set converter resolves extends='base' through a map of set name to properties, taken
        // from the data holder under PROPERTY_SET_MAP. Without it, the item property could not be
        // rebuilt.
        MapBackedDataHolder holder = new MapBackedDataHolder();
        holder.put(PropertyDescriptorSet.PropertyDescriptorSetConverter.PROPERTY_SET_MAP, sets);
        PropertyDescriptorSet again = (PropertyDescriptorSet) x.unmarshal(new DomDriver().createReader(new StringReader(xml)), null, holder);
        assertEquals(xml, x.toXML(again));
        assertFalse(again.getProperties().get("total").isCacheableScriptValue());
        // Reading also registers the new set's properties in that same map, under the set's name.
        assertSame(again.getProperties(), sets.get("powers"));
    }

    private static void assertError(String anXml, String aMessage) {
        try {
            xstream().fromXML(anXml);
            fail(anXml);
        } catch (ConversionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(aMessage));
        }
    }

    @Test
    public void converterErrors() {
        // Each malformed XML snippet must fail with a ConversionException whose message contains
        // the given text. The text must match the converter's message exactly, spelling included.
        assertError("<property type='NUMBER'/>", "must have a name");
        assertError("<property name='a' type='MAP' default='1'/>", "can not have a default value");
        assertError("<property name='a' extends='base'/>", "if it was a MAP type");
        assertError("<property name='a'><value/></property>", "Unknown node 'value'");
        assertError("<property name='a'><property name='b'/></property>", "only avaialable to a LIST");
        assertError("<property-set name='s'><set/></property-set>", "Unknown node 'set'");
        try {
            // Extending from a set name that is absent from the map fails in the same way, naming
            // the missing set.
            new PropertyDescriptorMap().extend("none", new HashMap<String, PropertyDescriptorMap>(), new PropertyDescriptor("a"));
            fail();
        } catch (ConversionException e) {
            assertTrue(e.getMessage().contains("unknown property set 'none'"));
        }
    }

    @Test
    public void slotChildrenComeFromTheDataMapping() {
        PropertySettings settings = load();
        PropertyDescriptor slot = settings.getPropertySets().get("powers").getProperties().get("origin");
        // A SLOT descriptor does not own children. It returns the properties of the data mapping
        // entry for its slot data type, here item, which is the base set.
        assertSame(settings.getDatabaseDataMapping().get("item").getProperties(), slot.getMapProperties());

        PropertyDescriptor unknown = new PropertyDescriptor("other", PropertyDescriptorType.SLOT);
        unknown.setSlotDataType("nothing");
        // A slot data type with no data mapping entry gives null rather than an error.
        assertNull(unknown.getMapProperties());
    }

    @Test
    public void namesAreDerivedAndValidated() {
        // The name is split before an upper-case letter that follows a lower-case one, and before
        // the last capital of an upper-case run that a lower-case letter follows, so XMLFile gives
        // XML_FILE. Parts are joined with underscores and upper-cased.
        assertEquals("FOO_BAR FOO_BAR_BAM XML_FILE", PropertyDescriptor.propertyToColumnName("fooBar") + " "
                + PropertyDescriptor.propertyToColumnName("fooBarBAM") + " " + PropertyDescriptor.propertyToColumnName("XMLFile"));
        // The display name uses the same split with spaces, capitalises the first letter and keeps
        // upper-case runs, so fooBar and FooBar both give Foo Bar.
        assertEquals("Foo Bar/Foo Bar/Foo Bar BAM/XML File", PropertyDescriptor.propertyToDisplayName("fooBar") + "/"
                + PropertyDescriptor.propertyToDisplayName("FooBar") + "/" + PropertyDescriptor.propertyToDisplayName("fooBarBAM") + "/"
                + PropertyDescriptor.propertyToDisplayName("XMLFile"));
        PropertyDescriptor pd = new PropertyDescriptor("hitPoints");
        assertEquals("HIT_POINTS Hit Points", pd.getColumnName() + " " + pd.getDisplayName());

        // null means valid: hyphens and digits are accepted after the first character.
        assertNull(PropertyDescriptor.validatePropertyName("foo-bar2"));
        assertTrue(PropertyDescriptor.validatePropertyName("a b").contains("white space"));
        assertTrue(PropertyDescriptor.validatePropertyName("2foo").contains("first character"));
        assertTrue(PropertyDescriptor.validatePropertyName("foo.bar").contains("only contain alphanumeric"));
        try {
            // The constructor applies the same validation and turns its message into an
            // IllegalArgumentException.
            new PropertyDescriptor("foo.bar");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("only contain alphanumeric"));
        }
    }
}
