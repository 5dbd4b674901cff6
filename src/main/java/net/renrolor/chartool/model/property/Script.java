package net.renrolor.chartool.model.property;

import java.util.Map;

/**
 * A script that can be run against a context.
 *
 */
public interface Script {
    /** The text of the script. */
    String getScript();

    /** The type of the script, naming the engine that runs it. */
    String getScriptType();

    /** Runs the script against the context and gives its value. */
    Object execute(Map<String, Object> aContext);
}
