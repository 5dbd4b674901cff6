package net.renrolor.chartool.ui.charsheet;

import javax.swing.JLabel;

/**
 * Binds an image property to a label. TODO: filled in by the char-sheet work.
 */
public class ImageJLabelDelegate {
    public static void setImageValue(Object aValue, JLabel aLabel) {
    }
}
