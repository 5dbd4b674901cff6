package net.renrolor.chartool.ui.charsheet.component;

import javax.swing.JCheckBox;

/**
 * TODO: filled in by the char-sheet work.
 */
public class CharSheetCheckBox extends JCheckBox {
}
