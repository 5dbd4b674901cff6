package net.renrolor.chartool.model.property;

import java.util.Map;

/**
 * The value of a SCRIPT property.
 *
 */
public interface ScriptPropertyValue {
    /** The script that will be run as the logical value of the property. */
    String getScript();

    /** The type of the script run. */
    String getScriptType();

    /** True if the value may be cached until the data changes. */
    boolean isCacheable();

    /** The bindings this script sets variables in. */
    boolean isData();

    /** Runs the script, returning the logical value of the property. */
    Object execute(Map<String, Object> aContext);
}
