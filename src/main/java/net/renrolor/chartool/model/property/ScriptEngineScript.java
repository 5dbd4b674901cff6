package net.renrolor.chartool.model.property;

import java.util.Map;

/** TODO: filled in by the scripts work. */
public class ScriptEngineScript extends AbstractEngineScript implements Script {
    public ScriptEngineScript(String aScript, String aScriptType) {
        super(aScript, aScriptType);
    }

    public Object execute(Map<String, Object> aContext) {
        throw new UnsupportedOperationException();
    }
}
