package net.renrolor.chartool.model.property;

import java.util.Map;

/**
 *
 * Mainly useful for data scripts that are static. Not so useful for property scripts since the
 * value they return does not change (the name is a little misleading...). THe advantage here is that
 * it doesn't attempt to load an engine or evaluate a script.
 *
 */

public class ConstantScriptPropertyValue implements ScriptPropertyValue {

    private boolean data = false;
    private Object value;
    
    /** Creates a new script property value that always returns the same value.
     * 
     * @param aValue The logical value of the script, returned with the {@link #execute(Map)} method.
     * @param isData - The bindings this script sets variables in.
     */
    public ConstantScriptPropertyValue(Object aValue, boolean isData) {
        value = aValue;
        data = isData; 
    }
    
    /** Returns true. */
    public boolean isCacheable() {
        // The value never changes, so caching is always allowed.
        return true;
    }

    public boolean isData() {
        return data;
    }

     /** Returns the logical value of this property value set at construction time. */
    @Override
    public Object execute(Map<String, Object> aContext) {
        // The context is ignored and the same object is returned every time.
        return value;
    }

    /** 
     * Returns the string that was passed at construction time. There is no validation, it 
     * may or may not be valid as well as be used as a script.
     */
    public String getScript() {
        // Returns the value's toString form.
        return value.toString();
    }

    /**
     * Returns "RPScript" since there is built in support for built in properties that take
     * no value.
     */
    public String getScriptType() {
        return "RPScript";
    }

}
