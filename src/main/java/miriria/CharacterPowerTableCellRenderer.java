package miriria;

import java.awt.Color;

/**
 * Colours of powers by their type.
 *
 */
public class CharacterPowerTableCellRenderer {
    /**
     * {dark, light} shades per power type: item, at-will, encounter and daily. The at-will green is
     * the one PowerPanel shows before a power is loaded.
     */
    public static final Color[][] COLORS = {
        { new Color(190, 110, 30), new Color(245, 200, 140) },
        { new Color(88, 141, 96), new Color(139, 224, 152) },
        { new Color(150, 30, 50), new Color(235, 150, 160) },
        { new Color(70, 70, 70), new Color(180, 180, 180) } };
}
