package net.renrolor.chartool.model.property;

/**
 * Names a script of a {@link MultipleScriptOwner}.
 *
 */
public class ScriptDescriptor {
    private final String name;

    public ScriptDescriptor(String aName) {
        name = aName;
    }

    public String getName() {
        return name;
    }
}
