package net.renrolor.chartool.ui.component;

import java.awt.Cursor;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A dialog of the tool that can show it is busy.
 *
 */
public class RPDialog extends JDialog {
    public RPDialog(JFrame anOwner, String aTitle) {
        super(anOwner, aTitle);
    }

    public void startBusy() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endBusy() {
        setCursor(Cursor.getDefaultCursor());
    }
}
