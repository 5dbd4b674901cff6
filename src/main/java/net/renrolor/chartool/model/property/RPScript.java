package net.renrolor.chartool.model.property;

import java.util.Map;

/** TODO: filled in by the scripts work. */
public class RPScript extends AbstractScript implements Script {
    public RPScript(String aScript) {
        super(aScript, "RPScript");
    }

    public Object execute(Map<String, Object> aContext) {
        throw new UnsupportedOperationException();
    }
}
