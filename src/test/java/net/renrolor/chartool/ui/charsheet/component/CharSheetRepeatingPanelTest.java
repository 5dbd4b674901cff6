/*
 * Checks with JUnit that a repeating panel shows one form cell per child of a property list or
 * map. The helpers build map entries typed by ENTRY and a panel bound to one form resource. They
 * read the panel's first child as the grid and collect the name text of its visible cells. The
 * list test calls setData, setSortProperty and setColumns in turn and checks the order, the layout
 * size, the hidden cells and that a focus loss writes edited text back into the list. The map test
 * checks sorting by rank.
 */
package net.renrolor.chartool.ui.charsheet.component;

import static org.junit.Assert.*;

import com.jeta.forms.components.panel.FormPanel;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import net.renrolor.chartool.model.property.*;

import org.junit.Test;

/** One form per child of a map or list node, in columns, sorted, hiding unneeded cells. */
public class CharSheetRepeatingPanelTest {
    /**
     * Shared map descriptor for every entry; the static block gives it a string name and a numeric
     * rank, the two keys entry() fills and the key the tests sort by.
     */
    private static final PropertyDescriptor ENTRY = new PropertyDescriptor("entry", PropertyDescriptorType.MAP);
    static {
        ENTRY.setMapProperties(new PropertyDescriptorMap(new PropertyDescriptor("name", PropertyDescriptorType.STRING),
                new PropertyDescriptor("rank", PropertyDescriptorType.NUMBER)));
    }

    /**
     * Builds a map child typed by ENTRY; the rank goes in as a BigDecimal for the NUMBER-typed
     * property, so entry("c", 3) holds name c and rank 3.
     */
    private static PropertyMap entry(String aName, int aRank) {
        PropertyMap entry = new PropertyMap();
        entry.setDescriptor(ENTRY);
        entry.put("name", aName);
        entry.put("rank", new BigDecimal(aRank));
        return entry;
    }

    /**
     * Every panel uses the same form resource for its cells; a null sort property, as in the list
     * test, keeps the children in list order.
     */
    private static CharSheetRepeatingPanel panel(String aSortProperty) {
        CharSheetRepeatingPanel panel = new CharSheetRepeatingPanel();
        panel.setFormPanelResource("net/renrolor/chartool/ui/charsheet/sheet.jfrm");
        panel.setSortProperty(aSortProperty);
        return panel;
    }

    /**
     * The cell grid is read as the panel's first child component, whose layout the tests cast to
     * FormLayout.
     */
    private static Container grid(CharSheetRepeatingPanel aPanel) {
        return (Container) aPanel.getComponent(0);
    }

    /** The names the shown cells show, in their order. */
    private static List<String> names(CharSheetRepeatingPanel aPanel) {
        List<String> names = new ArrayList<String>();
        // Hidden cells are skipped, so after a removal only the children still shown are listed;
        // each cell is cast to FormPanel to reach its text field named name.
        for (Component cell : grid(aPanel).getComponents())
            if (cell.isVisible())
                names.add(((FormPanel) cell).getTextField("name").getText());
        return names;
    }

    @Test
    public void listChildrenShowInColumnsSortedAndCellsHideAndShowAgain() {
        PropertyDescriptor entries = new PropertyDescriptor("entries", PropertyDescriptorType.LIST);
        entries.setListValueDescriptor(ENTRY);
        PropertyList list = new PropertyList();
        list.setDescriptor(entries);
        list.addAll(Arrays.asList(entry("c", 3), entry("a", 1), entry("b", 2)));
        CharSheetRepeatingPanel panel = panel(null);
        panel.setData(list);
        // With no sort property the order follows the list, c a b, in one column of three rows.
        assertEquals(Arrays.asList("c", "a", "b"), names(panel));
        assertEquals(1, ((FormLayout) grid(panel).getLayout()).getColumnCount());
        assertEquals(3, ((FormLayout) grid(panel).getLayout()).getRowCount());

        // Sorting by rank gives a b c, and with three columns the third cell sits at gridX 3,
        // since FormLayout counts columns from 1.
        panel.setSortProperty("rank");
        panel.setColumns(3);
        FormLayout layout = (FormLayout) grid(panel).getLayout();
        assertEquals(Arrays.asList("a", "b", "c"), names(panel));
        assertEquals(3, layout.getColumnCount());
        assertEquals(3, layout.getConstraints(grid(panel).getComponent(2)).gridX);

        // Removing c leaves two children and hides the third cell rather than dropping it; adding
        // d with rank 0 shows that cell again, with d sorted first.
        list.remove(0);
        panel.setData(list);
        assertEquals(Arrays.asList("a", "b"), names(panel));
        assertFalse(grid(panel).getComponent(2).isVisible());
        list.add(entry("d", 0));
        panel.setData(list);
        assertEquals(Arrays.asList("d", "a", "b"), names(panel));

        // A cell's CharSheetTextField saves typed text into its child when focus leaves.
        JTextField name = ((FormPanel) grid(panel).getComponent(1)).getTextField("name");
        // Grid cell 1 shows a, which is list index 0 once c was removed and d appended, so the
        // saved text must land in list.get(0).
        name.setText("z");
        // Calling the focus listeners directly fires the save without needing real keyboard focus.
        for (FocusListener l : name.getFocusListeners())
            l.focusLost(new FocusEvent(name, FocusEvent.FOCUS_LOST));
        assertEquals("z", ((PropertyMap) list.get(0)).get("name"));
    }

    @Test
    public void mapChildrenShowSortedInOneColumn() {
        // The map keys are not what is sorted on: rank 1 puts y before x even though x was put
        // first.
        PropertyMap map = new PropertyMap();
        map.put("x", entry("x", 2));
        map.put("y", entry("y", 1));
        CharSheetRepeatingPanel panel = panel("rank");
        panel.setData(map);
        assertEquals(Arrays.asList("y", "x"), names(panel));
    }
}
