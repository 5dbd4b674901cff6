/*
 * Builds CharSheetController panels from a panel class name or a form resource. Named components
 * are bound to PropertyMap entries of the same name, under a descriptor map shared by all tests.
 * The class setup creates a game database holding an h5weapon table with the rows bow and axe,
 * which weapon and slot combo boxes list. Each test starts from a new controller whose data is set
 * in setUp. The tests check what components show, when edits are written back, how script values
 * render, how slots are chosen and how event scripts run.
 */
package net.renrolor.chartool.ui.charsheet;

import static org.junit.Assert.*;

import com.jeta.forms.store.properties.ListItemProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.*;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.renrolor.chartool.model.db.PropertyTable;
import net.renrolor.chartool.model.property.*;
import net.renrolor.chartool.ui.charsheet.component.*;
import net.renrolor.chartool.ui.component.RPIcon;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A controller over a form binds its named components to a data map. */
public class CharSheetControllerTest {
    /**
     * Used both as the game name and as the database that holds the weapon table.
     */
    private static final String DB = "h5sheet";
    private static final PropertyDescriptorMap PDM = new PropertyDescriptorMap();

    /** A game's own panel, loaded by its class name. */
    public static class Sheet extends JPanel {
        public Sheet() {
            JTextField locked = new JTextField();
            locked.setEditable(false);
            CharSheetJideButton button = new CharSheetJideButton();
            button.setActionScript("setText(component, notes)");
            // parts and names are parallel arrays: each component gets the name at its index,
            // which is the data key it binds to.
            JComponent[] parts = { new JTextArea(), new JEditorPane(), new JLabel(), locked,
                    new JComboBox<Object>(new Object[] { new ListItemProperty("at-will"), new ListItemProperty("daily") }),
                    combo(), combo(), new CharSheetLabel(), new CharSheetLabel(), new JCheckBox(), button };
            String[] names = { "notes", "text", "label", "locked", "kind", "weapon", "slot", "total", "picture", "ready", "node" };
            for (int i = 0; i < parts.length; i++) {
                parts[i].setName(names[i]);
                add(parts[i]);
            }
        }

        /**
         * Its items are read from the name column of the h5weapon table.
         */
        private static CharSheetComboBox combo() {
            CharSheetComboBox combo = new CharSheetComboBox();
            combo.setComboBoxModelTable("h5weapon");
            combo.setComboBoxModelColumn("name");
            return combo;
        }
    }

    private CharSheetController controller;
    private PropertyMap data;

    /**
     * Adds the descriptor to the shared PDM as well, so every data map built with PDM knows it.
     */
    private static PropertyDescriptor pd(String aName, PropertyDescriptorType aType) {
        PropertyDescriptor pd = new PropertyDescriptor(aName, aType);
        PDM.add(pd);
        return pd;
    }

    @BeforeClass
    public static void setUpClass() {
        // Old tables and the table cache are dropped first, so the table holds only the two rows
        // inserted here.
        PropertySettings.getInstance().setGameName(DB);
        PropertyTable.deleteAllPropertyTables(DB);
        PropertyTable.clearPropertyTableCache();
        PropertyDescriptorMap weapon = new PropertyDescriptorMap(new PropertyDescriptor("name", PropertyDescriptorType.STRING));
        PropertyTable table = new PropertyTable(DB, "h5weapon", weapon, DB, "Weapons", null, null);
        for (String name : new String[] { "bow", "axe" }) {
            PropertyMap row = new PropertyMap();
            row.put("name", name);
            table.insert(row, null);
        }
        for (String name : new String[] { "notes", "text", "label", "locked", "kind", "weapon", "name", "title" })
            pd(name, PropertyDescriptorType.STRING);
        pd("slot", PropertyDescriptorType.SLOT);
        pd("total", PropertyDescriptorType.SCRIPT);
        pd("picture", PropertyDescriptorType.SCRIPT);
        pd("ready", PropertyDescriptorType.SCRIPT).setScript("lte(level, 3)");
        pd("level", PropertyDescriptorType.NUMBER);
    }

    @Before
    public void setUp() {
        controller = new CharSheetController(Sheet.class.getName(), PDM);
        // Values padded with spaces check that components show them trimmed.
        data = data("notes", " n ", "text", "t", "label", " l ", "locked", "x", "kind", "daily", "weapon", "axe");
        data.put("level", new BigDecimal(2));
        // The script text 1E+3 becomes a value that the total label shows as 1000.
        data.put("total", PDM.get("total").createScriptValue("1E+3"));
        data.put("picture", new ConstantScriptPropertyValue(new RPIcon("h5.png"), true));
        controller.setData(data);
    }

    /**
     * Takes alternating keys and values. The descriptors are set before the puts, so each value is
     * stored under a known descriptor.
     */
    private static PropertyMap data(Object... theValues) {
        PropertyMap map = new PropertyMap();
        map.setPropertyDescriptors(PDM);
        for (int i = 0; i < theValues.length; i += 2)
            map.put((String) theValues[i], theValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T part(Container aContainer, String aName) {
        for (Component c : aContainer.getComponents()) {
            Component found = aName.equals(c.getName()) ? c : c instanceof Container ? part((Container) c, aName) : null;
            if (found != null)
                return (T) found;
        }
        return null;
    }

    private <T extends Component> T part(String aName) {
        return part(controller.getPanel(), aName);
    }

    /**
     * Calls each focus listener's focusLost directly. This stands in for focus leaving the
     * component, which needs no visible window.
     */
    static void leave(Component aComponent) {
        for (FocusListener l : aComponent.getFocusListeners())
            l.focusLost(new FocusEvent(aComponent, FocusEvent.FOCUS_LOST));
    }

    @Test
    public void stringsShowAndSaveWhenFocusLeavesOrAChoiceIsMade() {
        final List<Object> sources = new ArrayList<Object>();
        controller.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent aE) {
                sources.add(aE.getSource());
            }
        });
        // setUp's call came before the listener was added, so only this call is seen: one
        // ChangeEvent whose source is the controller.
        controller.setData(data);
        assertEquals(1, sources.size());
        assertSame(controller, sources.get(0));

        JTextArea notes = part("notes");
        JEditorPane text = part("text");
        JTextField locked = part("locked");
        JComboBox<?> kind = part("kind");
        CharSheetComboBox weapon = part("weapon");
        assertEquals("n", notes.getText());
        assertEquals("t", text.getText());
        assertEquals("l", this.<JLabel>part("label").getText());
        assertEquals("daily", ((ListItemProperty) kind.getSelectedItem()).getLabel());
        assertEquals("axe", weapon.getSelectedItem());
        // The combo box lists an empty choice at index 0, then axe and bow, so bow is at index 2.
        assertEquals(3, weapon.getItemCount());
        assertEquals("bow", weapon.getItemAt(2));

        notes.setText(" typed ");
        text.setText("edited");
        locked.setText("changed");
        leave(notes);
        leave(text);
        leave(locked);
        // Edited text is trimmed when focus leaves. The non-editable field does not write back, so
        // locked keeps x.
        assertEquals("typed", data.get("notes"));
        assertEquals("edited", data.get("text"));
        assertEquals("x", data.get("locked"));
        kind.setSelectedIndex(0);
        // Choosing a ListItemProperty stores its label as a String.
        assertEquals("at-will", data.get("kind"));
        weapon.setSelectedItem("bow");
        assertEquals("bow", data.get("weapon"));
        weapon.setSelectedIndex(0);
        // The empty choice at index 0 stores an empty String.
        assertEquals("", data.get("weapon"));
    }

    @Test
    public void scriptValuesShowAsLabelTextIconAndCheckBox() {
        CharSheetLabel picture = part("picture");
        JCheckBox ready = part("ready");
        assertEquals("1000", this.<JLabel>part("total").getText());
        assertEquals("h5.png", ((RPIcon) picture.getIcon()).getDescription());
        // A script value that is an RPIcon is shown as the label's icon, with no text.
        assertNull(picture.getText());
        // ready runs lte(level, 3): level 2 selects the box, and after level is set to 5 the next
        // setData clears it.
        assertTrue(ready.isSelected());
        data.put("level", new BigDecimal(5));
        controller.setData(data);
        assertFalse(ready.isSelected());
    }

    @Test
    public void slotIsChosenFromATableAndAnotherTablesSlotIsNotSelected() {
        CharSheetComboBox slot = part("slot");
        // No slot is set in the data yet, so no row is selected.
        assertNull(slot.getSelectedRow());
        slot.setSelectedItem("bow");
        // Choosing bow stores a SlotPropertyValue that names the row and its table.
        SlotPropertyValue value = (SlotPropertyValue) data.get("slot");
        assertEquals("bow", value.getName());
        assertEquals("h5weapon", value.getType());
        assertEquals("bow", slot.getSelectedRow().get("name"));
        // A slot that holds only its name shows it.
        controller.setData(data("slot", new SlotPropertyValue("h5weapon", "axe"), "level", BigDecimal.ONE));
        assertEquals("axe", slot.getSelectedItem());

        final List<LogRecord> warnings = new ArrayList<LogRecord>();
        Handler handler = new Handler() {
            public void publish(LogRecord aRecord) {
                warnings.add(aRecord);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger(SlotCharSheetComboBoxDelegate.class.getName());
        logger.addHandler(handler);
        // This slot names the table h5armor, not the combo box's table. The combo box selects
        // nothing and logs one warning, and the stored value keeps its h5armor type.
        PropertyMap other = data("slot", new SlotPropertyValue("h5armor", "bow"), "level", BigDecimal.ONE);
        try {
            controller.setData(other);
        } finally {
            logger.removeHandler(handler);
        }
        assertNull(slot.getSelectedItem());
        assertEquals(1, warnings.size());
        assertEquals("h5armor", ((SlotPropertyValue) other.get("slot")).getType());
        // Going back to the first data map shows its bow slot again.
        controller.setData(data);
        assertEquals("bow", slot.getSelectedItem());
    }

    @Test
    public void eventScriptsRunWithComponentAndValueBound() {
        // Loads a form from a resource path. Before any data is set, its title already reads
        // loaded, and it carries the controller as a client property keyed by the controller's
        // class name.
        CharSheetController form = new CharSheetController("net/renrolor/chartool/ui/charsheet/sheet.jfrm", PDM);
        JTextField name = part(form.getPanel(), "name");
        JLabel title = part(form.getPanel(), "title");
        assertEquals("loaded", title.getText());
        assertSame(form, title.getClientProperty(CharSheetController.class.getName()));

        PropertyMap sheet = data("name", " Ann ", "title", "shown");
        form.setData(sheet);
        assertEquals("Ann", name.getText());
        assertEquals("shown", title.getText());
        // Setting the title to skip and calling setData again leaves the shown text in place.
        sheet.put("title", "skip");
        form.setData(sheet);
        assertEquals("shown", title.getText());
        name.setText("Bo");
        leave(name);
        assertEquals("Bo", sheet.get("name"));

        CharSheetJideButton button = part("node");
        // The action script sets the button's text to notes exactly as stored, untrimmed, so
        // component is bound to the button itself.
        button.doClick();
        assertEquals(" n ", button.getText());
        // Scripts run by a script leave it its own bindings.
        this.<CharSheetLabel>part("total").setOnSetValueScript("lte(2, 1)");
        button.setActionScript("JavaScript::rpController.setData(node); component.setText('done')");
        button.doClick();
        assertEquals("done", button.getText());
        // After both clicks, including the nested setData the JavaScript made, the component and
        // value bindings are gone from the data.
        assertFalse(data.containsKey("component") || data.containsKey("value"));
    }
}
