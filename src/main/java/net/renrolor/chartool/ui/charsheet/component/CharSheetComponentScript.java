package net.renrolor.chartool.ui.charsheet.component;

import javax.swing.JComponent;

/**
 * An event script of a char sheet component. TODO: filled in by the char-sheet work.
 */
public class CharSheetComponentScript {
    public void setScriptValue(String aScript) {
    }

    public boolean executeEventScript(JComponent aComponent, Object aRoot, Object aValue, Object aNode, boolean aFlag, boolean anotherFlag) {
        return false;
    }
}
