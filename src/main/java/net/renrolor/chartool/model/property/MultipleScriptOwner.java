package net.renrolor.chartool.model.property;

/**
 * Owns several scripts, each named by a script descriptor.
 *
 */
public interface MultipleScriptOwner {
    Script getScript(ScriptDescriptor aDescriptor);

    void setScript(ScriptDescriptor aDescriptor, Script aScript);

    ScriptDescriptor[] getScriptDescriptors();
}
