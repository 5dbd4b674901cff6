package net.renrolor.chartool.model.property;

/**
 * A script of an engine whose functions are called later.
 *
 */
public class InvokableScript extends AbstractEngineScript {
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
}
