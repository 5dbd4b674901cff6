/*
 * A text field on a character sheet that carries an on-load script and an on-set-value script,
 * each kept both as source text and in a CharSheetComponentScript that runs it, plus an
 * indirection property and an override data type for the sheet to read. Setting a script updates
 * both copies, and the two execute methods pass this field to the script runner, with the new
 * value for on-set-value.
 */
package net.renrolor.chartool.ui.charsheet.component;

import javax.swing.JTextField;

import net.renrolor.chartool.ui.charsheet.CharSheetController;

public class CharSheetTextField extends JTextField implements CharSheetComponent {
    private String onLoadScript;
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

    public void setIndirectionProperty(String aIndirectionProperty) {
        indirectionProperty = aIndirectionProperty;
    }

    public void setOverrideDataType(String aOverrideDataType) {
        overrideDataType = aOverrideDataType;
    }

    public CharSheetController getCharSheetController() {
        // The owning controller is found through a client property keyed by the controller class
        // name, so it must be set on this field before the call, otherwise null comes back.
        return (CharSheetController) getClientProperty(CharSheetController.class.getName());
    }

    public boolean executeOnLoadScript() {
        return onLoadScriptInstance.executeEventScript(this, null, null, null, false, true);
    }

    public boolean executeOnSetValueScript(Object value) {
        return onSetValueScriptInstance.executeEventScript(this, null, value, null, false, true);
    }

    @Override
    public String getOverrideDataType() {
        return overrideDataType;
    }

    @Override
    public String getIndirectionProperty() {
        return indirectionProperty;
    }
}
