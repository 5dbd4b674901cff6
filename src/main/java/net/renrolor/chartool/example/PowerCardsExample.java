/*
 * Builds a demo window of three powers. It reads small inline game settings with a "powers" script
 * set and describes the power properties. It then recreates the "powers" table of "example" and
 * inserts one row per entry of POWERS. The rows are read back into a PropertyList and shown in two
 * ways: a JTable of four of their columns, and a three-column grid of miriria.PowerPanel forms,
 * split vertically in one frame.
 */
package net.renrolor.chartool.example;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.renrolor.chartool.model.db.PropertyTable;
import net.renrolor.chartool.model.db.PropertyTableModel;
import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyList;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.PropertySettings;
import net.renrolor.chartool.ui.charsheet.component.CharSheetRepeatingPanel;

/**
 * The example: a property table of a few powers in an H2 database of the app home, listed in a
 * JTable through PropertyTableModel and shown as miriria.PowerPanel cards through a
 * CharSheetRepeatingPanel, in one window. A USE button runs the "usePower" script of a small game.
 *
 */
public class PowerCardsExample {
    /** The text properties of a power, in the order of the values of {@link #POWERS}. */
    private static final String[] TEXTS = { "name", "type", "attackTypeAndRange", "attack", "totalAttackModifier",
            "defense", "target", "hit", "kind", "keywords", "action", "source" };

    /** The powers, by the first TEXTS, and their levels. */
    private static final String[][] POWERS = {
            { "Cleave", "At-Will", "Melee weapon", "Strength", "+7", "AC", "One creature",
                    "1[W] + Str. Effect: an adjacent enemy takes 2 damage." },
            { "Fire Burst", "Encounter", "Area burst 1 within 10", "Intelligence", "+5", "Reflex", "Each creature",
                    "2d6 fire damage." },
            { "Healing Word", "Daily", "Close burst 5", "", "", "", "You or one ally", "" } };
    /**
     * Parallel to POWERS by index, so Cleave gets level 1, Fire Burst 3 and Healing Word 0.
     */
    private static final int[] LEVELS = { 1, 3, 0 };

    public static void main(String[] args) throws Exception {
        // The text before "::" picks the script type; the usePower script turns a power's
        // "available" off and "used" on.
        PropertySettings.getInstance().read(new StringReader("<game-settings name='Example'><script-set name='powers'>"
                + "<usePower>JavaScript::node.put('available', false); node.put('used', true);</usePower>"
                + "</script-set></game-settings>"));

        PropertyDescriptorMap properties = new PropertyDescriptorMap();
        // Every TEXTS name is a STRING, so each entry of POWERS can be put as plain text; only
        // level, the two flags and "used" get other types.
        for (String name : TEXTS)
            properties.add(new PropertyDescriptor(name, PropertyDescriptorType.STRING));
        properties.add(new PropertyDescriptor("level", PropertyDescriptorType.NUMBER));
        properties.add(new PropertyDescriptor("available", PropertyDescriptorType.BOOLEAN));
        properties.add(new PropertyDescriptor("attackReady", PropertyDescriptorType.BOOLEAN));
        properties.add(new PropertyDescriptor("used", PropertyDescriptorType.SCRIPT));

        // Dropped before being created again, so a rerun starts from the same three rows.
        PropertyTable.deletePropertyTable("example", "powers");
        PropertyTable table = new PropertyTable("example", "powers", properties, "Example", "Example powers", null, "powers");
        for (int i = 0; i < POWERS.length; i++) {
            PropertyMap power = new PropertyMap();
            power.setPropertyDescriptors(table.getProperties());
            // j stops at POWERS[i].length, which is 8 for each row, so only name through hit come
            // from POWERS. For Healing Word, attack, modifier, defense and hit are empty strings.
            // The remaining four texts are set to the same constants for all rows below.
            for (int j = 0; j < POWERS[i].length; j++)
                power.put(TEXTS[j], POWERS[i][j]);
            power.put("kind", "class");
            power.put("keywords", "Arcane");
            power.put("action", "Standard");
            power.put("source", "Example");
            // Wrapped as BigDecimal to match the NUMBER type; for i = 1 this stores 3.
            power.put("level", new BigDecimal(LEVELS[i]));
            power.put("available", Boolean.TRUE);
            power.put("attackReady", Boolean.TRUE);
            // "used" is a SCRIPT property, so it is given the text "false", which
            // PropertyDescriptorType keeps unchanged as the value.
            power.put("used", "false");
            table.insert(power, null);
        }

        // The cards show the rows as a list whose values are maps of the table's properties.
        PropertyDescriptor power = new PropertyDescriptor("power", PropertyDescriptorType.MAP);
        // Reusing the table's descriptors lets each selected row serve as a list value of this map
        // type.
        power.setMapProperties(table.getProperties());
        PropertyDescriptor powers = new PropertyDescriptor("powers", PropertyDescriptorType.LIST);
        powers.setListValueDescriptor(power);
        final PropertyList list = new PropertyList();
        list.setDescriptor(powers);
        // The rows are read back after the inserts, so the cards show what the table holds.
        list.addAll(table.selectRows(null, null));

        final PropertyTableModel model = new PropertyTableModel(table,
                Arrays.asList("name", "type", "attackTypeAndRange", "level"), false, false);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                CharSheetRepeatingPanel cards = new CharSheetRepeatingPanel();
                cards.setFormPanelResource("miriria.PowerPanel");
                // Three columns put all three powers on one row of cards.
                cards.setColumns(3);
                cards.setData(list);

                JFrame frame = new JFrame("Power cards");
                JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(new JTable(model)),
                        new JScrollPane(cards));
                // Leaves 100 pixels for the table on top and the rest to the cards.
                split.setDividerLocation(100);
                frame.getContentPane().add(split);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(940, 520);
                frame.setVisible(true);
            }
        });
    }
}
