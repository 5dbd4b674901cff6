package net.renrolor.chartool.model.property;

import java.util.HashMap;
import java.util.Map;

/**
 * The loaded game. TODO: filled in by the model work.
 *
 */
public class PropertySettings {
    private static PropertySettings instance = new PropertySettings();
    private final Map<String, PropertyDescriptorSet> databaseDataMapping = new HashMap<String, PropertyDescriptorSet>();
    private final Map<String, Object> globals = new HashMap<String, Object>();
    private String gameName;

    public static PropertySettings getInstance() {
        return instance;
    }

    public Map<String, Object> getGlobals() {
        return globals;
    }

    public Map<String, PropertyDescriptorSet> getDatabaseDataMapping() {
        return databaseDataMapping;
    }

    public String getGameName() {
        return gameName;
    }
}
