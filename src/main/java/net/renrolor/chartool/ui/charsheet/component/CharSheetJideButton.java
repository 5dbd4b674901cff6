/*
 * Makes a JIDE button run its action script each time it is clicked, with the button as the
 * component of the script.
 */
package net.renrolor.chartool.ui.charsheet.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.jidesoft.swing.JideButton;

/**
 * A button that runs its action script, as an event script of the char sheet, when clicked.
 */
public class CharSheetJideButton extends JideButton {
    private String actionScript;
    private CharSheetComponentScript actionScriptInstance = new CharSheetComponentScript();

    public CharSheetJideButton() {
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aE) {
                // The result of the script is dropped. A script set later is still run, because
                // the listener reads the same instance when the click happens.
                actionScriptInstance.executeEventScript(CharSheetJideButton.this, null, null, null, false, true);
            }
        });
    }

    public String getActionScript() {
        return actionScript;
    }

    public void setActionScript(String aActionScript) {
        actionScript = aActionScript;
        actionScriptInstance.setScriptValue(aActionScript);
    }
}
