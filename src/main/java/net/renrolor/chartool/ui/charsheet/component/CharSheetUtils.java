package net.renrolor.chartool.ui.charsheet.component;

import net.renrolor.chartool.ui.charsheet.CharSheetController;

/**
 * Helpers of the char sheet. TODO: filled in by the char-sheet work.
 */
public class CharSheetUtils {
    public static void hideRow(CharSheetController aController, boolean hide, String aComponentName, Object aPanel) {
    }
}
