package net.renrolor.chartool.ui.charsheet;

import net.renrolor.chartool.ui.charsheet.component.CharSheetImage;
import net.renrolor.chartool.ui.component.RPIcon;

/**
 * Shows an image property in a char sheet image. A CharSheetImage is a label, so it is bound
 * through {@link ImageJLabelDelegate}.
 */
public class ImageCharSheetImageDelegate {
    /** Shows the icon scaled to fit the image. */
    public static void setImageValue(RPIcon aValue, CharSheetImage anImage) {
        ImageJLabelDelegate.setImageValue(aValue, anImage);
    }
}
