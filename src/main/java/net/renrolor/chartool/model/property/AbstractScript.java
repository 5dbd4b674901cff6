package net.renrolor.chartool.model.property;

import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.SimpleScriptContext;

/**
 * Handles the basic information loaded by all script property values.
 *
 */
public abstract class AbstractScript {
    private String script;
    private String scriptType;

    /** The default script context used for script execution */
    public static final ScriptContext scriptContext = new SimpleScriptContext();

    /** Variable name of the script context used in a bindings map. */
    public static final String CONTEXT_VAR_NAME = "rpScriptContext";
    /** Variable name of the global used in a bindings map. */
    public static final String GLOBAL_VAR_NAME = "rpGlobal";

    /**
     * Creates an abstract script using the passed properties
     *
     *
     * @param aScript
     *            The source of the script.
     * @param aScriptType
     *            The type of the script. Must be a currently supported script type.
     */
    public AbstractScript(String aScript, String aScriptType) {
        this.scriptType = aScriptType;
        // Without the default engine, "JavaScript" and any type ending in "js" are mapped to the
        // Rhino engine.
        if (!AbstractEngineScript.JAVASCRIPT_AVAILABLE && scriptType.equals("JavaScript"))
            scriptType = AbstractEngineScript.RHINO_JAVASCRIPT;
        if (!AbstractEngineScript.JAVASCRIPT_AVAILABLE && scriptType.endsWith("js"))
            scriptType = AbstractEngineScript.RHINO_JAVASCRIPT;
        this.script = aScript;
    }

    /**
     * Sets up the scope for use in the script.
     *
     * @param aContext
     *            The context for the script that will be executed
     * @return The previous context bindings.
     */
    protected Bindings setupContext(Map<String, Object> aContext) {
        // Stores the context under its own name plus the globals. The previous context value is
        // returned so a nested call can restore it. A null context stores nothing and returns
        // null.
        Object old = null;
        if (aContext instanceof PropertyNode.ScriptPropertyValueBindings) {
         // Node bindings support multiple levels of scope
         // Script bindings go under current node level so that they only appear for this node
            old = ((PropertyNode.ScriptPropertyValueBindings) aContext).nodePut(AbstractScript.CONTEXT_VAR_NAME, aContext, false);
            ((PropertyNode.ScriptPropertyValueBindings) aContext).nodePut(AbstractScript.GLOBAL_VAR_NAME, PropertySettings.getInstance().getGlobals(), false);
        } else if (aContext != null) {
            old = aContext.put(AbstractScript.CONTEXT_VAR_NAME, aContext);
            aContext.put(AbstractScript.GLOBAL_VAR_NAME, PropertySettings.getInstance().getGlobals());
        }
        // Re-entry with the same map yields itself as the old value. Any other prior value breaks
        // the restore in teardownContext.
        assert (old == null || old == aContext) : "Bindings should be a reference to themselves";
        return (Bindings) old;
    }

    /**
     * Removes the script variables from the bindings
     *
     * @param aContext
     *            The bindings the variables should be removed from.
     */
    protected void teardownContext(Map<String, Object> aContext, Map<String, Object> oldContext) {
        assert (aContext == null || aContext.containsKey(AbstractScript.CONTEXT_VAR_NAME)) : "The passed bindings do not contain a context variable";
        assert (aContext == null || aContext.containsKey(AbstractScript.GLOBAL_VAR_NAME)) : "The passed bindings do not contain a global variable";
        // A null old value marks the outermost call, so both variables are removed. Otherwise the
        // outer context is set up again.
        if (oldContext == null) {
         // No old context, so just remove our additions
            if (aContext instanceof PropertyNode.ScriptPropertyValueBindings) {
             // Node bindings support multiple levels of scope
            ((PropertyNode.ScriptPropertyValueBindings) aContext).nodeRemove(AbstractScript.CONTEXT_VAR_NAME, false);
            ((PropertyNode.ScriptPropertyValueBindings) aContext).nodeRemove(AbstractScript.GLOBAL_VAR_NAME, false);
            } else if (aContext != null) {
                aContext.remove(AbstractScript.CONTEXT_VAR_NAME);
                aContext.remove(AbstractScript.GLOBAL_VAR_NAME);
            }
        } else
            setupContext(oldContext);
    }

    @Override
    public String toString() {
        return "SCRIPT(" + getScriptType() + ")=" + getScript();
    }

    /**
     * Gets the text of the script.
     *
     * @return the text of the script.
     */
    public String getScript() {
        return script;
    }

    /**
     * Gets the name of the script engine used by this script.
     *
     * @return The name of the script engine
     */
    public String getScriptType() {
        return scriptType;
    }

    public static Script createScript(String aScript) {
        return (Script) createScript(aScript, false);
    }

    public static AbstractScript createScript(String aScript, boolean invokable) {
        String script = aScript;
        // Null or blank input gives null. Trimming happens before the prefix search.
        if (script == null || ((script = script.trim()).length() == 0))
            return null;
        String scriptType = "RPScript"; // For non typed scripts
        // The form is "type::body". For example, "JavaScript::1+2" gives type JavaScript and body
        // "1+2". Index 0 is excluded, so "::x" stays an RPScript with body "::x".
        int index = script.indexOf("::"); // Look for a script type prefix
        if (index > 0) {
         // TODO Should we allow whitespace before/after the ::?
            scriptType = script.substring(0, index);
            script = script.substring(index + 2);
        }
        assert (!scriptType.equals("RPScript") || !invokable) : "RPScripts are not invocable.";
        assert (!scriptType.equals("RPGameJava") || !invokable) : "RPGameJava scripts are not invocable.";
        // The invokable flag takes precedence over every script type.
        if (invokable)
            return new InvokableScript(script, scriptType);
        else if (scriptType.equals("RPScript"))
            return new RPScript(script);
        else if (scriptType.equals("RPGameJava"))
            return new GameJavaScript(script);
        else if (CompiledScript.isCompilable(scriptType))
            return new CompiledScript(script, scriptType);
        return new ScriptEngineScript(script, scriptType);
    }

    public static String scriptString(Script aScript) {
        if (aScript == null)
            return null;
        return AbstractScript.scriptString(aScript.getScript(), aScript.getScriptType());
    }

    public static String scriptString(AbstractScript aScript) {
        if (aScript == null)
            return null;
        return AbstractScript.scriptString(aScript.getScript(), aScript.getScriptType());
    }

    public static String scriptString(String aScript, String aScriptType) {
        if (aScript == null)
            return null;
        // RPScript and untyped scripts are written without a prefix, which createScript reads back
        // as RPScript.
        if (aScriptType == null || aScriptType.equals("RPScript"))
            return aScript;
        else
            return aScriptType + "::" + aScript;
    }

}
