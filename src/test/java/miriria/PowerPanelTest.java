/*
 * Tests miriria's PowerPanel cards as a CharSheetRepeatingPanel lays them out and as a
 * CharSheetController feeds them data. The tests read the card's private widgets by reflection and
 * check colours, range markers, level, type and the HTML description; they also check which rows
 * are visible, how the buttons are enabled from available and attackReady, and that the use button
 * runs the game's usePower script. Every power is a PropertyMap described by the one shared
 * descriptor map, and the third test swaps the global PropertySettings instance and restores it
 * afterwards.
 */
package miriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

import org.junit.Test;

import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyList;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.PropertySettings;
import net.renrolor.chartool.ui.charsheet.CharSheetController;
import net.renrolor.chartool.ui.charsheet.component.CharSheetRepeatingPanel;

public class PowerPanelTest {
    /**
     * The one descriptor map that every power, the list's item descriptor and the single-card
     * controller share.
     */
    private static final PropertyDescriptorMap PROPERTIES = new PropertyDescriptorMap();
    static {
        for (String name : new String[] { "name", "kind", "type", "keywords", "action", "attackTypeAndRange", "target",
                "requirementsText", "trigger", "attack", "defense", "hit", "damage", "miss", "effect", "secondaryAttack",
                "secondaryDamage", "tertiaryAttack", "tertiaryDamage", "notes", "source" })
            PROPERTIES.add(new PropertyDescriptor(name, PropertyDescriptorType.STRING));
        for (String name : new String[] { "level", "secondaryAttackModifier", "secondaryTotalAttackModifier" })
            PROPERTIES.add(new PropertyDescriptor(name, PropertyDescriptorType.NUMBER));
        PROPERTIES.add(new PropertyDescriptor("available", PropertyDescriptorType.BOOLEAN));
        PROPERTIES.add(new PropertyDescriptor("attackReady", PropertyDescriptorType.BOOLEAN));
        // used is declared with the SCRIPT type, although the third test gives it the string
        // "false" and reads it through a checkbox.
        PROPERTIES.add(new PropertyDescriptor("used", PropertyDescriptorType.SCRIPT));
    }

    /** A power from name/value pairs; ints become BigDecimals. */
    private static PropertyMap power(Object... theValues) {
        PropertyMap power = new PropertyMap();
        power.setPropertyDescriptors(PROPERTIES);
        power.put("level", BigDecimal.ONE);
        power.put("available", true);
        // The defaults are level 1, available and attackReady; pairs given later override them, so
        // "level", 0 replaces ONE.
        power.put("attackReady", true);
        for (int i = 0; i < theValues.length; i += 2)
            power.put((String) theValues[i], theValues[i + 1] instanceof Integer ? new BigDecimal((Integer) theValues[i + 1]) : theValues[i + 1]);
        return power;
    }

    /** The cards of a repeating panel over the powers, in their order. */
    private static PowerPanel[] cards(PropertyMap... thePowers) {
        PropertyDescriptor power = new PropertyDescriptor("power", PropertyDescriptorType.MAP);
        power.setMapProperties(PROPERTIES);
        PropertyDescriptor powers = new PropertyDescriptor("powers", PropertyDescriptorType.LIST);
        // The list's descriptor says its items are maps of PROPERTIES, which is what the repeating
        // panel needs to build one card per item.
        powers.setListValueDescriptor(power);
        PropertyList list = new PropertyList();
        list.setDescriptor(powers);
        for (PropertyMap p : thePowers)
            list.add(p);
        CharSheetRepeatingPanel repeating = new CharSheetRepeatingPanel();
        repeating.setFormPanelResource("miriria.PowerPanel");
        repeating.setData(list);
        // The test relies on the first child of the repeating panel holding the cards in list
        // order; any other layout makes the casts fail.
        Container grid = (Container) repeating.getComponent(0);
        PowerPanel[] cards = new PowerPanel[thePowers.length];
        for (int i = 0; i < cards.length; i++)
            cards[i] = (PowerPanel) grid.getComponent(i);
        return cards;
    }

    @SuppressWarnings("unchecked")
    private static <T extends JComponent> T part(PowerPanel aCard, String aField) throws Exception {
        // getDeclaredField finds only fields declared on PowerPanel itself, and the cast to T is
        // unchecked, so a wrong widget type fails at the caller.
        Field field = PowerPanel.class.getDeclaredField(aField);
        field.setAccessible(true);
        return (T) field.get(aCard);
    }

    private static String text(PowerPanel aCard, String aField) throws Exception {
        if (aField.equals("text")) {
            String html = ((JEditorPane) part(aCard, "text")).getText();
            // Keeps only what lies between <body> and </body> (6 is the length of "<body>"), then
            // collapses runs of whitespace to single spaces and trims, so the checks do not depend
            // on how the editor kit lays out its HTML.
            return html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>")).replaceAll("\\s+", " ").trim();
        }
        return ((JLabel) part(aCard, aField)).getText();
    }

    @Test
    public void cardsShowTheirPowers() throws Exception {
        PowerPanel[] cards = cards(
                power("name", "Cleave", "kind", "class", "type", "At-Will", "attackTypeAndRange", "Melee or Ranged weapon",
                        "attack", "Strength", "defense", "AC", "hit", "1[W] + Str. Effect: push 1"),
                power("name", "Flash", "kind", "item", "type", "daily", "attackTypeAndRange", "Close burst 1", "level", 0,
                        "defense", "Reflex", "secondaryAttack", "Dexterity", "secondaryAttackModifier", 3,
                        "secondaryTotalAttackModifier", -2, "notes", "<html><b>Once</b> a day</html>"),
                power("name", "Volley", "kind", "class", "type", "ENCOUNTER", "attackTypeAndRange", "Area burst 1 within 10",
                        "level", 3, "requirementsText", "A bow", "trigger", "An enemy moves"));
        // For each card, the row of CharacterPowerTableCellRenderer.COLORS it is expected to use:
        // the at-will power uses row 1, the daily one row 0 and the encounter one row 2.
        int[] colours = { 1, 0, 2 };
        String[] marked = { "melee", "close", "area" };
        // Flash has level 0, which is expected to show as "*".
        String[] levels = { "1", "*", "3" };
        // Types are expected in upper case whatever case they are given in, so "daily" shows as
        // "DAILY".
        String[] types = { "AT-WILL", "DAILY", "ENCOUNTER" };
        // Expected descriptions: Cleave's hit is split before "Effect:", Flash's second attack
        // shows its modifiers as "(+3, -2 Total)" and its notes lose the html wrapper, and Volley
        // shows its requirement and trigger.
        String[] descriptions = { "<u>Attack:</u> Strength vs. AC<br><u>Hit:</u> 1[W] + Str.<br>Effect: push 1",
                "<u>2nd Attack:</u> Dexterity (+3, -2 Total) vs. Reflex<br><b>Once</b> a day",
                "<u>Requirement:</u> A bow<br><u>Trigger:</u> An enemy moves" };
        // Expected visibility of the rows, indexed as in rows: only Cleave shows its primary row,
        // Flash shows its secondary and used rows, and Volley shows only its used row.
        boolean[][] rowsShown = { { true, false, false, false }, { false, true, false, true }, { false, false, false, true } };
        String[] rows = { "primaryPanel", "secondaryPanel", "tertiaryPanel", "usedPanel" };
        for (int i = 0; i < cards.length; i++) {
            PowerPanel card = cards[i];
            // Column 0 of the colour row colours border1 and the outer borders, and column 1
            // colours actionLabel and the inner border of action.
            assertEquals(CharacterPowerTableCellRenderer.COLORS[colours[i]][0], part(card, "border1").getBackground());
            assertEquals(CharacterPowerTableCellRenderer.COLORS[colours[i]][1], part(card, "actionLabel").getBackground());
            assertEquals(CharacterPowerTableCellRenderer.COLORS[colours[i]][0], ((MatteBorder) part(card, "keywords").getBorder()).getMatteColor());
            CompoundBorder border = (CompoundBorder) part(card, "action").getBorder();
            assertEquals(CharacterPowerTableCellRenderer.COLORS[colours[i]][0], ((MatteBorder) border.getOutsideBorder()).getMatteColor());
            assertEquals(CharacterPowerTableCellRenderer.COLORS[colours[i]][1], ((MatteBorder) border.getInsideBorder()).getMatteColor());
            for (String marker : new String[] { "melee", "ranged", "close", "area" })
                assertEquals(marker.equals(marked[i]) ? "*" : "", text(card, marker));
            assertEquals(levels[i], text(card, "level"));
            assertEquals(types[i], text(card, "typeLabel"));
            assertEquals(descriptions[i], text(card, "text"));
            for (int r = 0; r < rows.length; r++)
                assertEquals(rows[r] + " of card " + i, rowsShown[i][r], part(card, rows[r]).isVisible());
        }

        // A power of no known type keeps the colors and type of the power before it.
        CharSheetController controller = (CharSheetController) cards[2].getClientProperty(CharSheetController.class.getName());
        // Each card's controller sits in its client properties, and setting data on it redraws
        // only that card: the level changes to 4, but with no type the card is expected to keep
        // Volley's ENCOUNTER label and colours.
        controller.setData(power("name", "Odd", "kind", "class", "level", 4));
        assertEquals("4", text(cards[2], "level"));
        assertEquals("ENCOUNTER", text(cards[2], "typeLabel"));
        assertEquals(CharacterPowerTableCellRenderer.COLORS[2][0], part(cards[2], "border1").getBackground());
    }

    @Test
    public void buttonsFollowAvailableAndAttackReady() throws Exception {
        // A controller built directly, without the repeating panel, whose panel is a single
        // PowerPanel.
        CharSheetController controller = new CharSheetController("miriria.PowerPanel", PROPERTIES);
        PowerPanel card = (PowerPanel) controller.getPanel();
        PropertyMap power = power("name", "Cleave", "type", "at-will");
        String[] attackButtons = { "primaryAttack", "useSecondary", "secondaryAttack", "useTertiary", "tertiaryAttack" };
        for (boolean available : new boolean[] { false, true }) {
            power.put("available", available);
            // Two passes with the flags inverted: usePrimary is expected to follow available, and
            // every attack button is expected to follow attackReady, which here equals !available.
            power.put("attackReady", !available);
            // The same map object is passed again after being changed, so the test relies on
            // setData reading the values anew each time.
            controller.setData(power);
            assertEquals(available, part(card, "usePrimary").isEnabled());
            for (String button : attackButtons)
                assertEquals(button, !available, part(card, button).isEnabled());
        }
    }

    @Test
    public void useRunsTheUsePowerScriptOfTheGame() throws Exception {
        PropertySettings game = new PropertySettings();
        // The game settings define a powers script set whose usePower script marks the node as
        // used, makes it unavailable and records its first argument as usedSlot.
        game.read(new StringReader("<game-settings name='Test'><script-set name='powers'><usePower>"
                + "JavaScript::node.put('used', true); node.put('available', false); node.put('usedSlot', arg0);"
                + "</usePower></script-set></game-settings>"));
        PropertySettings loaded = PropertySettings.getInstance();
        // The global instance is swapped so that the card finds this script; the finally block
        // puts the old one back even when an assertion fails, which keeps other tests unaffected.
        PropertySettings.setInstance(game);
        try {
            PropertyMap power = power("name", "Smite", "type", "encounter", "used", "false");
            PowerPanel card = cards(power)[0];
            assertFalse(((JCheckBox) part(card, "used")).isSelected());
            ((AbstractButton) part(card, "usePrimary")).doClick();
            // doClick runs the action at once, so the script has already run: the slot passed is
            // expected to be "primary", the used checkbox to be ticked and usePrimary to be
            // disabled now that available is false.
            assertEquals("primary", power.get("usedSlot"));
            assertTrue(((JCheckBox) part(card, "used")).isSelected());
            assertFalse(part(card, "usePrimary").isEnabled());
        } finally {
            PropertySettings.setInstance(loaded);
        }
    }
}
