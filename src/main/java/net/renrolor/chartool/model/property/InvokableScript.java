package net.renrolor.chartool.model.property;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * A script kept evaluated in an engine of its own, so the functions it defines can be called
 * later.
 *
 */
public class InvokableScript extends AbstractEngineScript {
    /** Transient, so the script is evaluated again after deserialization. */
    private transient ScriptEngine engine;

    /**
     * Creates a new invokable script with the specified properties
     *
     * @param aScript
     *            The body of the script
     * @param aScriptType
     *            The type of script (ie, which interpreter to use).
     */
    public InvokableScript(String aScript, String aScriptType) {
        super(aScript, aScriptType);
    }

    /**
     * Calls a function defined by the script, evaluating the script first if it is not yet.
     *
     * @param aFunction
     *            The name of the function
     * @param theArgs
     *            The arguments of the call
     * @return The value the function returns
     */
    public Object invoke(String aFunction, Object... theArgs) throws ScriptException, NoSuchMethodException {
        if (engine == null) {
            ScriptEngine newEngine = getEngine(getScriptType()).getFactory().getScriptEngine();
            newEngine.eval(getScript());
            engine = newEngine;
        }
        return ((Invocable) engine).invokeFunction(aFunction, theArgs);
    }
}
