package net.renrolor.chartool.model.property;

import java.util.Map;

/**
 * Manages information about properties that take values in the form of scripts.
 * 
 */
public class DefaultScriptPropertyValue implements ScriptPropertyValue, Cloneable {
	private boolean data = false;
	private Script script;
	private transient Object cachedValue;
	/**
	 * -1 means nothing is cached yet. Any change count above it forces an evaluation.
	 */
	private transient long cachedAtChange = -1;
	private boolean cacheable = false;

	/**
	 * Creates a new property scripts using the specified script and script type.
	 * 
	 * @param aScript
	 *            The text of the script.
	 * @param aScriptType
	 *            The type of the script.
	 * @param isData
	 *            The bindings this script sets variables in.
	 * @param isCacheable
	 *            Determines if this script should be evaluated every time it is
	 *            accessed.
	 */
	public DefaultScriptPropertyValue(String aScript, String aScriptType, boolean isData, boolean isCacheable) {
		// Uses the same type dispatch as the non-invokable branch of AbstractScript.createScript.
		if (aScriptType.equals("RPScript"))
			script = new RPScript(aScript);
		else if (aScriptType.equals("RPGameJava"))
			script = new GameJavaScript(aScript);
		else if (CompiledScript.isCompilable(aScriptType))
			script = new CompiledScript(aScript, aScriptType);
		else
			script = new ScriptEngineScript(aScript, aScriptType);
		data = isData;
		cacheable = isCacheable;
	}

	public DefaultScriptPropertyValue(Script aScriptInstance, boolean isData, boolean isCacheable) {
		script = aScriptInstance;
		data = isData;
		cacheable = isCacheable;
	}

	public Script getScriptInstance() {
		return script;
	}

	@Override
	public Object clone() {
		try {
			DefaultScriptPropertyValue cloned = (DefaultScriptPropertyValue) super.clone();
			// The clone shares the script and cached value, but the reset forces it to evaluate
			// again on first use.
			cloned.cachedAtChange = -1;
			return cloned;

		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Clone is supported, damnit!", e);
		}
	}

	/** The script that will be run as the logical value of the property. */
	public String getScript() {
		return script.getScript();
	}

	/** The type of the script run, used to identity the required engine. */
	public String getScriptType() {
		return script.getScriptType();
	}

	/** The bindings this script sets variables in. */
	public boolean isData() {
		return data;
	}

	/**
	 * Runs the script, returning the logical value as determined by the script
	 * engine.
	 * 
	 * For non cacheable properties, this runs every time no matter what. For
	 * properties that are cacheable, when the global state (change count) has not
	 * changed the previous value of the script is returned.
	 * 
	 * For properties that need execution time logic, a non cacheable script is
	 * suggested while cacheable scripts are best for values that remain constant
	 * once the global state stabilizes.
	 */
	@Override
	public Object execute(Map<String, Object> aContext) {
		assert (aContext instanceof PropertyNode.ScriptPropertyValueBindings) : "Script property values should recieve PropertyNode bindings but got: "
		+ (aContext == null ? "null" : aContext.getClass().getName());
		// The cast runs even for non-cacheable scripts, so other map types throw
		// ClassCastException.
		long changeCount = ((PropertyNode.ScriptPropertyValueBindings) aContext).getChangeCount();
		if (!cacheable)
			return script.execute(aContext);
		else {
			// Only a strictly higher count re-runs the script. For example, cached at 5: count 5
			// returns the cache, count 6 evaluates.
			if (changeCount > cachedAtChange) {
				cachedValue = script.execute(aContext);
				cachedAtChange = changeCount;
			}
			return cachedValue;
		}
	}

	/**
	 * True if the value of this property should be updated only on updates to logic
	 * that this property depends on.
	 * 
	 * False indicates that this property should be executed at runtime every time
	 * the value is accessed.
	 */
	public boolean isCacheable() {
		return cacheable;
	}
}
