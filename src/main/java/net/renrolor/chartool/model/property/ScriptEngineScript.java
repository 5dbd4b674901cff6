package net.renrolor.chartool.model.property;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptContext;
import javax.script.ScriptException;

/**
 * A script that is interpreted by its engine every time it is run.
 *
 */
public class ScriptEngineScript extends AbstractEngineScript implements Script {
    private static final Logger LOGGER = Logger.getLogger(ScriptEngineScript.class.getName());

    /**
     * Creates a new interpreted script with the specified properties
     *
     * @param aScript
     *            The body of the script
     * @param aScriptType
     *            The type of script (ie, which interpreter to use).
     */
    public ScriptEngineScript(String aScript, String aScriptType) {
        super(aScript, aScriptType);
    }

    /**
     * Runs the script through the engine of its type.
     *
     * @return The value the engine returns when the script is run, or null if an error occurred
     */
    public Object execute(Map<String, Object> aContext) {
        ScriptContext engineContext = null;
        try {
            engineContext = getScriptContext(aContext);
            return getEngine(getScriptType()).eval(getScript(), engineContext);
        } catch (ScriptException e) {
            LOGGER.log(Level.WARNING, "Error executing the script: \n" + getScript(), e);
            return null;
        } catch (RuntimeException e) {
            LOGGER.log(Level.WARNING, "Problem running the script: \n" + getScript(), e);
            return null;
        } finally {
            if (engineContext != null)
                returnScriptContext(engineContext);
        }
    }
}
