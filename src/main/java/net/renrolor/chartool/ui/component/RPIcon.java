package net.renrolor.chartool.ui.component;

import javax.swing.ImageIcon;

/**
 * An icon with its description. TODO: filled in by the table-model work.
 *
 */
public class RPIcon extends ImageIcon {
    public RPIcon(String aDescription) {
        setDescription(aDescription);
    }
}
