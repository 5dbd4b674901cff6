package net.renrolor.chartool.model.property;

/** TODO: filled in by the scripts work. */
public class InvokableScript extends AbstractEngineScript {
    public InvokableScript(String aScript, String aScriptType) {
        super(aScript, aScriptType);
    }
}
