package miriria;

import java.awt.Color;

/**
 * Colours of powers by their type. TODO: filled in by the power-card work.
 *
 */
public class CharacterPowerTableCellRenderer {
    public static Color[][] COLORS = {
        { Color.DARK_GRAY, Color.LIGHT_GRAY }, { Color.DARK_GRAY, Color.LIGHT_GRAY },
        { Color.DARK_GRAY, Color.LIGHT_GRAY }, { Color.DARK_GRAY, Color.LIGHT_GRAY } };
}
