package net.renrolor.chartool.ui.charsheet.component;

import javax.swing.JLabel;

/**
 * TODO: filled in by the char-sheet work.
 */
public class CharSheetImage extends JLabel {
}
