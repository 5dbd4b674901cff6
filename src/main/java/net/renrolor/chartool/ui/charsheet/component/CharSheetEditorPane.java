/*
 * Makes a Swing editor pane a char-sheet component with two event scripts, a load script and a
 * set-value script, and keeps an indirection property and an override data type as plain strings.
 * Each script setter keeps the text for its getter and passes it to its own
 * CharSheetComponentScript. That instance runs the script, with this pane as the component, when
 * the matching execute method is called.
 */
package net.renrolor.chartool.ui.charsheet.component;

import javax.swing.JEditorPane;

import net.renrolor.chartool.ui.charsheet.CharSheetController;

/**
 * An editor pane of the char sheet, with load and set-value scripts.
 */
public class CharSheetEditorPane extends JEditorPane implements CharSheetComponent {
    private String onLoadScript;
    /**
     * Built together with the pane, so the execute methods can be called before any script text
     * has been set.
     */
    private CharSheetComponentScript onLoadScriptInstance = new CharSheetComponentScript();
    private String onSetValueScript;
    private CharSheetComponentScript onSetValueScriptInstance = new CharSheetComponentScript();
    private String indirectionProperty;
    private String overrideDataType;

    public String getOnLoadScript() {
        return onLoadScript;
    }

    public void setOnLoadScript(String aOnLoadScript) {
        onLoadScript = aOnLoadScript;
        onLoadScriptInstance.setScriptValue(aOnLoadScript);
    }

    public String getOnSetValueScript() {
        return onSetValueScript;
    }

    public void setOnSetValueScript(String aOnSetValueScript) {
        onSetValueScript = aOnSetValueScript;
        onSetValueScriptInstance.setScriptValue(aOnSetValueScript);
    }

    public String getIndirectionProperty() {
        return indirectionProperty;
    }

    public void setIndirectionProperty(String aIndirectionProperty) {
        indirectionProperty = aIndirectionProperty;
    }

    public String getOverrideDataType() {
        return overrideDataType;
    }

    public void setOverrideDataType(String aOverrideDataType) {
        overrideDataType = aOverrideDataType;
    }

    public CharSheetController getCharSheetController() {
        // Gives null when no controller was stored under this key; a value of another type stored
        // there makes the cast throw ClassCastException.
        return (CharSheetController) getClientProperty(CharSheetController.class.getName());
    }

    public boolean executeOnLoadScript() {
        return onLoadScriptInstance.executeEventScript(this, null, null, null, false, true);
    }

    public boolean executeOnSetValueScript(Object aValue) {
        // The value is the only argument that differs from the load call; the boolean from the
        // script instance is returned as it is.
        return onSetValueScriptInstance.executeEventScript(this, null, aValue, null, false, true);
    }
}
