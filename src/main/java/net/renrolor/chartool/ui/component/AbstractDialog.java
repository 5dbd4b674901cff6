package net.renrolor.chartool.ui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A dialog with a message, a content panel and OK/Cancel. TODO: filled in by the game-selection work.
 *
 */
public abstract class AbstractDialog extends RPDialog implements ActionListener {
    private final JPanel dialogPanel = new JPanel();

    public AbstractDialog(JFrame anOwner, String aTitle, String aDescription) {
        super(anOwner, aTitle);
    }

    public JPanel getDialogPanel() {
        return dialogPanel;
    }

    public void enableSavingPreferences() {
    }

    protected abstract boolean handleOK();

    public void actionPerformed(ActionEvent anEvent) {
    }
}
