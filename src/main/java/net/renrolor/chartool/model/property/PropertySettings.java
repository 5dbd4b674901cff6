package net.renrolor.chartool.model.property;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.core.MapBackedDataHolder;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The loaded game: its name, its property sets, the sets of its data types, the global values
 * its scripts see (as "rpGlobal") and its named scripts.
 *
 * It is read from game-settings XML ({@link #read(Reader)}): a game file and then its sources
 * add to the same settings.
 *
 */
public class PropertySettings {
    private static PropertySettings instance = new PropertySettings();
    private final Map<String, PropertyDescriptorSet> propertySets = new LinkedHashMap<String, PropertyDescriptorSet>();
    private final Map<String, PropertyDescriptorSet> databaseDataMapping = new HashMap<String, PropertyDescriptorSet>();
    private final Map<String, Object> globals = new HashMap<String, Object>();
    private final Map<String, Map<String, Script>> scriptSets = new HashMap<String, Map<String, Script>>();
    /** Holds the sets read so far for the converters, so a later read can extend them. */
    private final MapBackedDataHolder dataHolder = new MapBackedDataHolder();
    private String gameName;

    /**
     * @return the loaded game, never null (an empty one before a game is loaded).
     */
    public static PropertySettings getInstance() {
        return instance;
    }

    /**
     * @param aSettings the settings of the loaded game.
     */
    public static void setInstance(PropertySettings aSettings) {
        instance = aSettings;
    }

    public Map<String, Object> getGlobals() {
        return globals;
    }

    /**
     * @return the property sets by name.
     */
    public Map<String, PropertyDescriptorSet> getPropertySets() {
        return propertySets;
    }

    /**
     * @return the property sets of the data types, by data type.
     */
    public Map<String, PropertyDescriptorSet> getDatabaseDataMapping() {
        return databaseDataMapping;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String aGameName) {
        gameName = aGameName;
    }

    /**
     * Get a script of a script set.
     *
     * @param aScriptSetName the name of the script set.
     * @param aScriptName the name of the script.
     * @return the script or null if there is none.
     */
    public Script getScript(String aScriptSetName, String aScriptName) {
        Map<String, Script> scripts = scriptSets.get(aScriptSetName);
        return scripts == null ? null : scripts.get(aScriptName);
    }

    /**
     * Read a game-settings document and add its content to these settings: the root
     * <code>&lt;game-settings name="..."&gt;</code> names the game (when the name is given), each
     * <code>&lt;property-set&gt;</code> child is kept by name (and by its type in the database data
     * mapping when it has one) and each <code>&lt;script-set name="..."&gt;</code> child holds a
     * node per script, named by the script and holding its text.
     *
     * @param anXml the document.
     * @throws ConversionException if a set can't be read or a node is unknown.
     */
    public void read(Reader anXml) {
        DomDriver driver = new DomDriver();
        XStream xstream = new XStream(driver);
        Class<?>[] types = { PropertyDescriptorSet.class, PropertyDescriptor.class, PropertyDescriptorMap.class };
        xstream.allowTypes(types);
        xstream.processAnnotations(types);
        HierarchicalStreamReader reader = driver.createReader(anXml);
        try {
            if (!reader.getNodeName().equals("game-settings"))
                throw new ConversionException("Expecting game-settings but got " + reader.getNodeName());
            String name = reader.getAttribute("name");
            if (name != null)
                gameName = name;
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                if (reader.getNodeName().equals("property-set")) {
                    PropertyDescriptorSet set = (PropertyDescriptorSet) xstream.unmarshal(reader, null, dataHolder);
                    propertySets.put(set.getName(), set);
                    if (set.getType() != null)
                        databaseDataMapping.put(set.getType(), set);
                } else if (reader.getNodeName().equals("script-set")) {
                    Map<String, Script> scripts = scriptSets.get(reader.getAttribute("name"));
                    if (scripts == null) {
                        scripts = new HashMap<String, Script>();
                        scriptSets.put(reader.getAttribute("name"), scripts);
                    }
                    while (reader.hasMoreChildren()) {
                        reader.moveDown();
                        scripts.put(reader.getNodeName(), AbstractScript.createScript(reader.getValue()));
                        reader.moveUp();
                    }
                } else {
                    throw new ConversionException("Unknown node '" + reader.getNodeName() + "' in game-settings");
                }
                reader.moveUp();
            }
        } finally {
            reader.close();
        }
    }
}
