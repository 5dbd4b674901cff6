package net.renrolor.chartool.ui.charsheet.component;

import com.jidesoft.swing.JideButton;

/**
 * A button that runs its action script when clicked. TODO: filled in by the char-sheet work.
 */
public class CharSheetJideButton extends JideButton {
    public void setActionScript(String aScript) {
    }
}
