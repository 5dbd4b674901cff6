/*
 * Tests PropertyTableModel, the Swing table model over a real H2 property table of items. setUp
 * rebuilds that table with name, level, active, icon and script columns, and writes a small PNG
 * into the database folder. It then inserts three rows, keeping each key by name for later
 * lookups. Each test wraps a model in a JTable, most often through createSortableTableModel. It
 * then checks the column layout, the image and script display modes, and edits that stay cached
 * until saveChangesToDatabase. It also checks hidden and include key filters and sorting that is
 * done by the database.
 */
package net.renrolor.chartool.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jidesoft.grid.SortableTableModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.ui.component.RPIcon;

import org.junit.Before;
import org.junit.Test;

/**
 * A JTable over the model of a real property table (H2 in the test app home).
 */
public class PropertyTableModelTest {
    private static final String DB = "ptmtest";
    private static final String TYPE = "ptmItem";
    /**
     * Model column indexes in descriptor order when no select column is shown; index 2 (active)
     * has no constant. Tests whose model shows a select column add 1 to these.
     */
    private static final int NAME = 0, LEVEL = 1, ICON = 3, CALC = 4;

    private PropertyTable table;
    /**
     * Filled by insert() with the key the database assigned to each name. keysOf and the direct
     * table.select checks read from it.
     */
    private final Map<String, Long> keys = new HashMap<String, Long>();
    private String iconPath;

    @Before
    public void setUp() throws Exception {
        // The cache is cleared and the table dropped, so each test starts from a fresh table
        // holding only the three rows inserted below.
        PropertyTable.clearPropertyTableCache();
        PropertyTable.deletePropertyTable(DB, TYPE);
        PropertyDescriptor calc = new PropertyDescriptor("calc", PropertyDescriptorType.SCRIPT);
        // With level 7 this gives remainder(7, 4) = 3, the value the first test expects from its
        // script context.
        calc.setScript("remainder(level, 4)");
        // The four trailing strings are, in order, the game, description, source and name that
        // PropertyTableTest.info reads back.
        new PropertyTable(DB, TYPE, new PropertyDescriptorMap(new PropertyDescriptor("name"),
                new PropertyDescriptor("level", PropertyDescriptorType.NUMBER),
                new PropertyDescriptor("active", PropertyDescriptorType.BOOLEAN),
                new PropertyDescriptor("icon", PropertyDescriptorType.IMAGE), calc),
                "Game", "Items", "Core", "Items");
        // The test uses the instance returned by getPropertyTable, not the one the constructor
        // just built.
        table = PropertyTable.getPropertyTable(DB, TYPE);
        File image = new File(PropertyTable.DATABASE_PATH, "ptm-icon.png");
        // A blank 4 x 4 ARGB image is enough to load; the model shows it scaled to 16 pixels wide.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", image);
        iconPath = image.getAbsolutePath();
        // The three rows cover a loadable icon, a path with no file behind it, and no icon at all.
        // Their insertion order, Sword, Bow, Mace, is the unsorted row order the tests expect.
        insert("Sword", 9, iconPath);
        insert("Bow", 10, "no-such-image.png");
        insert("Mace", 2, null);
    }

    /**
     * Inserts one active row with a null key, so the table picks the key, and records that key
     * under the row's name.
     */
    private void insert(String aName, int aLevel, String anIcon) {
        PropertyMap row = new PropertyMap();
        // The row takes the table's descriptors before any values are put, so each value is
        // handled according to its property's type.
        row.setPropertyDescriptors(table.getProperties());
        row.put("name", aName);
        row.put("level", new BigDecimal(aLevel));
        row.put("active", Boolean.TRUE);
        // A null icon leaves the property unset rather than storing an RPIcon.
        if (anIcon != null) {
            row.put("icon", new RPIcon(anIcon));
        }
        table.insert(row, null);
        keys.put(aName, row.getKey());
    }

    /**
     * Reads one column from top to bottom through the JTable, so the values are in the order the
     * view shows them.
     */
    private static List<Object> column(JTable aTable, int aColumn) {
        List<Object> values = new ArrayList<Object>();
        for (int row = 0; row < aTable.getRowCount(); row++) {
            values.add(aTable.getValueAt(row, aColumn));
        }
        return values;
    }

    /**
     * A name never inserted adds a null entry to the set.
     */
    private Set<Long> keysOf(String... theNames) {
        Set<Long> set = new HashSet<Long>();
        for (String name : theNames) {
            set.add(keys.get(name));
        }
        return set;
    }

    @Test
    public void columnsSelectColumnImagesAndScripts() {
        // A null property list selects every column; false means no select column, and true leaves
        // the model editable.
        PropertyTableModel all = new PropertyTableModel(table, null, false, true);
        JTable jt = new JTable(all.createSortableTableModel());
        assertEquals(5, jt.getColumnCount());
        assertEquals(Arrays.asList("Name", "Level", "Active", "Icon", "Calc"),
                Arrays.asList(jt.getColumnName(0), jt.getColumnName(1), jt.getColumnName(2), jt.getColumnName(3), jt.getColumnName(4)));
        assertEquals(Arrays.asList(String.class, BigDecimal.class, Boolean.class, RPIcon.class, String.class),
                Arrays.asList(jt.getColumnClass(0), jt.getColumnClass(1), jt.getColumnClass(2), jt.getColumnClass(3), jt.getColumnClass(4)));
        assertEquals(Arrays.asList("Sword", "Bow", "Mace"), column(jt, NAME));
        assertEquals(new BigDecimal(9), jt.getValueAt(0, LEVEL));

        // Images: a loaded icon scaled to 16 x 16 in the cell's label, one with just its
        // description when it can't be loaded, or the descriptions themselves.
        RPIcon icon = (RPIcon) jt.getValueAt(0, ICON);
        assertEquals(iconPath, icon.getDescription());
        assertEquals(16, icon.getIconWidth());
        // The renderer's label holds the very same RPIcon instance that the cell returns.
        assertSame(icon, ((JLabel) jt.prepareRenderer(jt.getCellRenderer(0, ICON), 0, ICON)).getIcon());
        RPIcon missing = (RPIcon) jt.getValueAt(1, ICON);
        assertEquals("no-such-image.png", missing.getDescription());
        // A path that can't be loaded still keeps its description, but the icon reports a width of
        // -1.
        assertEquals(-1, missing.getIconWidth());
        assertNull(jt.getValueAt(2, ICON));
        // In descriptor mode the icon column becomes String, and a row with no icon shows null.
        all.setImageAsDescriptor(true);
        assertEquals(String.class, jt.getColumnClass(ICON));
        assertEquals(Arrays.asList(iconPath, "no-such-image.png", null), column(jt, ICON));

        // Scripts: the text, or the result against the script context.
        all.setShowScriptText(true);
        assertEquals("remainder(level, 4)", jt.getValueAt(0, CALC));
        all.setShowScriptText(false);
        PropertyMap context = new PropertyMap();
        context.put("level", new BigDecimal(7));
        // Row 0's own level is 9, which would give 1. The "3" shows the script runs against the
        // context's level 7, and its result is returned as text.
        all.setScriptContext(context);
        assertEquals("3", jt.getValueAt(0, CALC));

        // A named subset skips unknown names; the select column is a check box kept per key.
        PropertyTableModel some = new PropertyTableModel(table, Arrays.asList("level", "nothing", "name"), true, true);
        jt = new JTable(some.createSortableTableModel());
        assertEquals(Arrays.asList("Select", "Level", "Name"),
                Arrays.asList(jt.getColumnName(0), jt.getColumnName(1), jt.getColumnName(2)));
        assertEquals(Boolean.class, jt.getColumnClass(0));
        assertTrue(jt.prepareRenderer(jt.getCellRenderer(0, 0), 0, 0) instanceof JCheckBox);
        jt.setValueAt(Boolean.TRUE, 1, 0);
        assertEquals(Arrays.asList(false, true, false), column(jt, 0));
        // Hiding Sword removes the first row, yet Bow stays selected, because the selection is
        // stored per key and not per row position.
        some.setHiddenKeys(keysOf("Sword"));
        assertEquals(Arrays.asList("Bow", "Mace"), column(jt, 2));
        assertEquals(Arrays.asList(true, false), column(jt, 0));
    }

    @Test
    public void editsStayInTheChangeCacheUntilSaved() {
        PropertyTableModel model = new PropertyTableModel(table, null, false, true);
        JTable jt = new JTable(model.createSortableTableModel());
        assertTrue(jt.isCellEditable(0, NAME));
        // Script columns are computed, so they can't be edited.
        assertFalse(jt.isCellEditable(0, CALC));

        // Edits, a created and a deleted row show in the table but not in the database, and
        // clearChanges drops them.
        jt.setValueAt("Axe", 0, NAME);
        // The new row is appended after the three database rows, at view index 3.
        model.createRow();
        jt.setValueAt("Club", 3, NAME);
        assertEquals("Bow", model.deleteRow(1).get("name"));
        assertEquals(Arrays.asList("Axe", "Mace", "Club"), column(jt, NAME));
        // The created row stays when the key list is read again.
        model.setHiddenKeys(keysOf("Mace"));
        assertEquals(Arrays.asList("Axe", "Club"), column(jt, NAME));
        model.setHiddenKeys(null);
        // Before a save, the database still holds the original name and three rows.
        assertEquals("Sword", table.select(keys.get("Sword")).get("name"));
        assertEquals(3, table.keyset(null, null).size());
        model.clearChanges();
        assertEquals(Arrays.asList("Sword", "Bow", "Mace"), column(jt, NAME));

        // saveChangesToDatabase writes the update, the insert and the delete.
        jt.setValueAt("Axe", 0, NAME);
        PropertyMap created = model.createRow();
        jt.setValueAt("Club", 3, NAME);
        jt.setValueAt(new BigDecimal(5), 3, LEVEL);
        model.deleteRow(1);
        // One save writes all three pending changes: the rename, the new row with its name and
        // level, and the deletion of Bow.
        model.saveChangesToDatabase();
        assertEquals("Axe", table.select(keys.get("Sword")).get("name"));
        assertNull(table.select(keys.get("Bow")));
        assertEquals("Club", table.select(created.getKey()).get("name"));
        assertEquals(new BigDecimal(5), table.select(created.getKey()).get("level"));
        assertEquals(Arrays.asList("Axe", "Mace", "Club"), column(jt, NAME));

        // Hidden keys leave the list; include keys restrict it, hidden ones still left out.
        model.setHiddenKeys(keysOf("Sword"));
        assertEquals(Arrays.asList("Mace", "Club"), column(jt, NAME));
        // Only Sword and Mace are included, Club drops out, and Sword is still hidden, so only
        // Mace is left.
        model.setIncludeKeys(keysOf("Sword", "Mace"));
        assertEquals(Arrays.asList("Mace"), column(jt, NAME));

        // A read-only model refuses edits but keeps the select column editable.
        PropertyTableModel readOnly = new PropertyTableModel(table, null, true, false);
        jt = new JTable(readOnly.createSortableTableModel());
        assertFalse(jt.isCellEditable(0, 1 + NAME));
        assertTrue(jt.isCellEditable(0, 0));
        // The name edit is ignored, while the select edit is kept.
        jt.setValueAt("Nope", 0, 1 + NAME);
        jt.setValueAt(Boolean.TRUE, 0, 0);
        assertEquals("Axe", jt.getValueAt(0, 1 + NAME));
        assertEquals(Boolean.TRUE, jt.getValueAt(0, 0));
        // Saving a read-only model leaves the database as it was.
        readOnly.saveChangesToDatabase();
        assertEquals("Axe", table.select(keys.get("Sword")).get("name"));
    }

    @Test
    public void editsOfGamePropertiesAndImagePathsWithoutTheWrapper() {
        // The tests share one database, so the gear table is dropped first.
        PropertyTable.deletePropertyTable(DB, "ptmGear");
        PropertyDescriptor weight = new PropertyDescriptor("weight", PropertyDescriptorType.NUMBER);
        // Both game-property descriptors are read back from the table under their dotted game
        // names, not under their own names.
        weight.setGamePropertyName("stats.weight");
        PropertyDescriptor worn = new PropertyDescriptor("worn", PropertyDescriptorType.BOOLEAN);
        worn.setGamePropertyName("stats.worn");
        PropertyTable gear = new PropertyTable(DB, "ptmGear", new PropertyDescriptorMap(new PropertyDescriptor("name"), weight, worn,
                new PropertyDescriptor("icon", PropertyDescriptorType.IMAGE)), "Game", null, null, null);
        PropertyTableModel model = new PropertyTableModel(gear, null, false, true);
        // In descriptor mode the icon column takes and returns plain path strings.
        model.setImageAsDescriptor(true);
        List<Object> events = new ArrayList<Object>();
        model.addTableModelListener(e -> events.add(e));

        // Rows can be created before anything reads the key list, and right after a save.
        model.createRow();
        model.createRow();
        // The model is used directly here, with no sortable wrapper.
        JTable jt = new JTable(model);
        jt.setValueAt("Sack", 0, 0);
        jt.setValueAt("Crate", 1, 0);
        jt.setValueAt(new BigDecimal("4.5"), 1, 1);
        // In descriptor mode a path string is accepted for the icon column; it reads back as an
        // RPIcon with that description.
        jt.setValueAt("icons/crate.png", 1, 3);
        assertEquals(Arrays.asList("Crate", new BigDecimal("4.5"), "icons/crate.png"), Arrays.asList(jt.getValueAt(1, 0), jt.getValueAt(1, 1), jt.getValueAt(1, 3)));
        model.saveChangesToDatabase();
        model.createRow();
        assertEquals(3, jt.getRowCount());
        // Index 2 is the row created after the save, so deleting it touches only the change cache.
        model.deleteRow(2);
        PropertyMap saved = gear.select(model.getRow(1).getKey());
        // The number 4.5 is read back under the game property name as the text "4.5".
        assertEquals("4.5", saved.get("stats.weight"));
        assertEquals("icons/crate.png", ((RPIcon) saved.get("icon")).getDescription());

        // A row with empty number and boolean game properties is saved again with them empty.
        jt.setValueAt("Big sack", 0, 0);
        model.saveChangesToDatabase();
        saved = gear.select(model.getRow(0).getKey());
        // Row 0 never had a weight or a worn value, and both read back as empty strings after a
        // second save.
        assertEquals(Arrays.asList("Big sack", "", ""), Arrays.asList(saved.get("name"), saved.get("stats.weight"), saved.get("stats.worn")));

        // clearChanges shows the database's rows again and tells the listeners.
        model.createRow();
        model.deleteRow(0);
        events.clear();
        model.clearChanges();
        // At least one event must reach the listeners, so the view can redraw.
        assertFalse(events.isEmpty());
        assertEquals(Arrays.asList("Big sack", "Crate"), column(jt, 0));
    }

    @Test
    public void sortingOrdersRowsThroughTheDatabase() {
        // This model shows a select column, so each data column index is shifted by 1.
        PropertyTableModel model = new PropertyTableModel(table, null, true, true);
        SortableTableModel sortable = model.createSortableTableModel();
        JTable jt = new JTable(sortable);
        sortable.sortColumn(1 + NAME, true);
        assertEquals(Arrays.asList("Bow", "Mace", "Sword"), column(jt, 1 + NAME));
        sortable.sortColumn(1 + NAME, false);
        assertEquals(Arrays.asList("Sword", "Mace", "Bow"), column(jt, 1 + NAME));
        // Numbers order as numbers in the database, not as text.
        sortable.sortColumn(1 + LEVEL, true);
        // Levels are Mace 2, Sword 9 and Bow 10. Sorted as text, "10" < "2" < "9" would put Bow
        // first, so this order proves a numeric sort.
        assertEquals(Arrays.asList("Mace", "Sword", "Bow"), column(jt, 1 + NAME));
        assertEquals("level", model.getOrder()[0].getColumnName());
        assertTrue(model.getOrder()[0].isAscending());

        // The select, image and script columns are not sortable.
        assertTrue(sortable.isColumnSortable(1 + LEVEL));
        assertFalse(sortable.isColumnSortable(0));
        assertFalse(sortable.isColumnSortable(1 + ICON));
        assertFalse(sortable.isColumnSortable(1 + CALC));
        // A request to sort an unsortable column must leave the model's order array as the very
        // same instance.
        OrderBy[] order = model.getOrder();
        sortable.sortColumn(1 + ICON, true);
        assertSame(order, model.getOrder());
    }
}
