package net.renrolor.chartool.ui.charsheet.component;

import javax.swing.JEditorPane;

/**
 * TODO: filled in by the char-sheet work.
 */
public class CharSheetEditorPane extends JEditorPane {
}
