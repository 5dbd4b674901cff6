package net.renrolor.chartool.model.property;

import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Compilable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * A script that will have been precompiled. This should not be able to be used for any interpreted
 * script engine.
 *
 */
public class CompiledScript extends AbstractEngineScript implements Script, Serializable {
    /**
     * Transient, so it is null after deserialization and recompiled on the next execute.
     */
    private transient javax.script.CompiledScript compiledScript;

    private static final Logger LOGGER = Logger.getLogger(CompiledScript.class.getName());

    /**
     * Creates a new compilable script with the specified properties
     *
     * @param aScript
     *            The body of the script
     * @param aScriptType
     *            The type of script (ie, which interpreter to use).
     */
    public CompiledScript(String aScript, String aScriptType) {
        super(aScript, aScriptType);
        construct();
    }

    private void construct() {
        ScriptEngine engine = getEngine(getScriptType());
        if (engine == null)
         // Unsupported script type
            throw new IllegalArgumentException("Script type is currently not supported: " + getScriptType());

        // Compiling requires an engine that implements Compilable.
        if (!(engine instanceof Compilable))
            throw new IllegalArgumentException("Script type is not compilable: " + getScriptType());

        try {
            compiledScript = ((Compilable) engine).compile(getScript());
        } catch (ScriptException e) {
            LOGGER.log(Level.WARNING, "Error compiling the script: \n" + getScript(), e);
         // TODO Rollback
            throw new IllegalStateException("Error compiling the script: " + e.getMessage(), e);
        }
    }

    /**
     * Runs the script after setting up the engine. Will create the engine if it is not currently in
     * memory, including error handling
     *
     *
     * @return The value the engine returns when the script is run, or null if an error occurred
     */
    public Object execute(Map<String, Object> aContext) {
        ScriptContext engineContext = null;
        try {
            // The context is assigned inside the try so the finally block can return it. If
            // acquiring it throws, nothing is returned to the pool.
            engineContext = getScriptContext(aContext);
            if (compiledScript == null)
             // Didn't load, try again
                construct();
            // Script and runtime errors are logged and yield null rather than propagating.
            return compiledScript.eval(engineContext);
        } catch (ScriptException e) {
            // The only exception thrown by the engines, probably not critical
            LOGGER.log(Level.WARNING, "Error executing the script: \n" + getScript(), e);
            return null;
        } catch (RuntimeException e) {
            // Just in case
            LOGGER.log(Level.WARNING, "Problem running the script: \n" + getScript(), e);
            return null;
        } finally {
            if (engineContext != null)
             // Be sure to put the bindings back
                returnScriptContext(engineContext);
        }
    }

    public static boolean isCompilable(String aScriptType) {
        // Looks the type up through a fresh manager rather than the engine cache.
        return new ScriptEngineManager().getEngineByName(aScriptType) instanceof Compilable;
    }
}
