package net.renrolor.chartool.model.property;

import java.io.Serializable;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.SimpleBindings;
import javax.script.SimpleScriptContext;

/**
 * Handles managing script engines for scripts.
 *
 */
public abstract class AbstractEngineScript extends AbstractScript implements Serializable {
    /**
     * One entry is pushed per getScriptContext and popped by returnScriptContext, so nested
     * executions restore in LIFO order. It is transient, so it is null after deserialization and
     * recreated on first use. LinkedList is used because pushed values may be null.
     */
    private transient Deque<Bindings> savedGlobalBindings = new LinkedList<Bindings>();

 // A list of previously used engines and scope
    private static final Map<String, ScriptEngine> ENGINES = new HashMap<String, ScriptEngine>();
    /**
     * Keyed by factory identity, so two names that resolve to the same factory share one engine
     * instance.
     */
    private static final Map<ScriptEngineFactory, ScriptEngine> ENGINE_FACTORIES = new IdentityHashMap<ScriptEngineFactory, ScriptEngine>();

    /**
     * Pool of reusable contexts, each with its own engine-scope bindings.
     */
    private static final Queue<ScriptContext> ENGINE_CONTEXTS = new LinkedList<ScriptContext>();

 // Used to get script engines
    private static final ScriptEngineManager ENGINE_MANAGER = new ScriptEngineManager();
    
    private static final Logger LOGGER = Logger.getLogger(AbstractEngineScript.class.getName());
    
    /**
     * True only when the default "JavaScript" engine resolved. When false, scripts fall back to
     * the Rhino engine name.
     */
    public static final boolean JAVASCRIPT_AVAILABLE;
    
    /** The engine name of the rhino engine. */
    public static final String RHINO_JAVASCRIPT = "rhino-nonjdk";

    
    static {
        // The process exits if neither JavaScript engine can be found.
        boolean available = false;
        try {
            getEngine("JavaScript");
            available = true;
        } catch (IllegalArgumentException e) {
         // Default JavaScript not available, try rhino
            LOGGER.log(Level.INFO, "Default JavaScript is not available", e);
            try {
                getEngine(RHINO_JAVASCRIPT);
            } catch (IllegalArgumentException e2) {
             // Rhino is not available either!
                LOGGER.log(Level.SEVERE, RHINO_JAVASCRIPT + " is not available", e2);
                System.exit(-1);
            }
        }
        JAVASCRIPT_AVAILABLE = available;
    }

    /**
     * Creates an abstract engine script using the passed properties
     *
     *
     * @param aScript
     *            The source of the script.
     * @param aScriptType
     *            The type of the script. Must be a currently supported script type.
     */
    public AbstractEngineScript(String aScript, String aScriptType) {
        super(aScript, aScriptType);
    }

    /**
     * Gets the script context the script will evaluate under.
     *
     * Subclasses must run this before executing the script.
     */

    protected ScriptContext getScriptContext(Map<String, Object> aGlobalContext) {
        // poll returns null when the pool is empty, so a new context is built.
        ScriptContext engineContext = ENGINE_CONTEXTS.poll();
        if (engineContext == null) {
         // Necessary since we want to keep the globals and engine scopes separate, that way
         // contexts
         // in properties share the same engine when they have the same type while globals are
         // managed
         // Otherwise we have to have separate bindings for each context, a waste of resources.
            engineContext = new SimpleScriptContext();
            engineContext.setBindings(new SimpleBindings(), ScriptContext.ENGINE_SCOPE);
        }
        if (savedGlobalBindings == null)
            savedGlobalBindings = new LinkedList<Bindings>();
        // setupContext returns the previous context variable, or null for an outermost call. That
        // value is held until the matching return.
        savedGlobalBindings.push(setupContext(aGlobalContext)); // Put the new bindings on the top
                                                                // of the stack until this
                                                                // execution is completed
        engineContext.setBindings((Bindings) aGlobalContext, ScriptContext.GLOBAL_SCOPE);
        return engineContext;
    }

    /**
     * Must be called exactly once per getScriptContext, after execution. Popping an empty deque
     * throws NoSuchElementException.
     */
    protected void returnScriptContext(ScriptContext aEngineContext) {
     // Clear the engine scope before the context goes back to the pool
        aEngineContext.getBindings(ScriptContext.ENGINE_SCOPE).clear();
        ENGINE_CONTEXTS.add(aEngineContext);
        if (savedGlobalBindings == null)
            savedGlobalBindings = new LinkedList<Bindings>();
        teardownContext(aEngineContext.getBindings(ScriptContext.GLOBAL_SCOPE), savedGlobalBindings.pop());
    }

    /**
     * Gets a ScriptEngine for use in executing scripts. The engine is associated with a script
     * type, so calling this method with the same script type will result in the same script engine.
     * This is important since it means we don't have to create a new script engine for every
     * execution, only for every script type.
     *
     * @param aScriptType
     *            The type of script engine to create
     * @return An engine that can compile or evaluate a certain type of script
     *
     * @throws IllegalArgumentException
     *             Thrown when a script otherwise valid script type that can not be resolved to a
     *             script engine is passed.
     */
    public static ScriptEngine getEngine(String aScriptType) {
        // Engines are cached by type name, so only the first lookup for a name queries the
        // manager.
        ScriptEngine engine = ENGINES.get(aScriptType);
        if (engine == null) {
            engine = ENGINE_MANAGER.getEngineByName(aScriptType);
            if (engine == null)
                throw new IllegalArgumentException("Unknown Script type: " + aScriptType);

            ScriptEngineFactory factory = engine.getFactory();

            if (ENGINE_FACTORIES.containsKey(factory))
                engine = ENGINE_FACTORIES.get(factory); // Old == New for engines whose factories have been seen previously (same engine different script type)
            else {
                ENGINE_FACTORIES.put(factory, engine);
                // Only a newly seen engine gets the shared default context; a reused engine keeps
                // its existing one.
                engine.setContext(scriptContext);
            }
            ENGINES.put(aScriptType, engine);
        }
        return engine;
    }
}
