package net.renrolor.chartool.model.property;

import java.util.Map;

/** TODO: filled in by the scripts work. */
public class GameJavaScript extends AbstractScript implements Script {
    public GameJavaScript(String aScript) {
        super(aScript, "RPGameJava");
    }

    public Object execute(Map<String, Object> aContext) {
        throw new UnsupportedOperationException();
    }
}
