package net.renrolor.chartool.ui.charsheet;

import net.renrolor.chartool.ui.charsheet.component.CharSheetImage;
import net.renrolor.chartool.ui.component.RPIcon;

/**
 * Binds an image property to a char sheet image. TODO: filled in by the char-sheet work.
 */
public class ImageCharSheetImageDelegate {
    public static void setImageValue(RPIcon aValue, CharSheetImage anImage) {
    }
}
