package net.renrolor.chartool.ui.component;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * A line border with a width per side and a settable colour.
 *
 */
public class ConfigurableLineBorder extends MatteBorder {
    public ConfigurableLineBorder(int aTop, int aLeft, int aBottom, int aRight, Color aColor) {
        super(aTop, aLeft, aBottom, aRight, aColor);
    }

    /**
     * Changes the colour of the lines; it shows when the component is painted again.
     *
     * @param aColor
     *            The new colour.
     */
    public void setColor(Color aColor) {
        color = aColor;
    }
}
