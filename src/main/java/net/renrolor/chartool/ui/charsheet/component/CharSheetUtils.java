package net.renrolor.chartool.ui.charsheet.component;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

import net.renrolor.chartool.ui.charsheet.CharSheetController;

/**
 * Helpers of the char sheet.
 */
public class CharSheetUtils {
    private static final RowSpec HIDDEN_ROW_SPEC = new RowSpec("0px");
    /** Client property keeping the spec of a hidden component's row. */
    private static final String SHOWN_ROW_SPEC = CharSheetUtils.class.getName() + ".rowSpec";

    /**
     * Hides or shows a named component; while hidden its row of the FormLayout it is in takes no
     * room.
     *
     * @param aController the controller whose panel holds the component.
     * @param hide true to hide, false to show again.
     * @param aComponentName the name of the component.
     * @param aContainer the container searched, or null for the controller's panel.
     */
    public static void hideRow(CharSheetController aController, boolean hide, String aComponentName, Container aContainer) {
        Component c = find(aContainer == null ? aController.getPanel() : aContainer, aComponentName);
        // In an Abeille form the named bean sits in wrappers; the row is the one of the wrapper in
        // the FormLayout.
        while (c != null && c.getParent() != null && !(c.getParent().getLayout() instanceof FormLayout))
            c = c.getParent();
        if (!(c instanceof JComponent) || c.getParent() == null)
            return;
        FormLayout layout = (FormLayout) c.getParent().getLayout();
        int row = layout.getConstraints(c).gridY;
        JComponent cell = (JComponent) c;
        RowSpec shown = (RowSpec) cell.getClientProperty(SHOWN_ROW_SPEC);
        if (hide && shown == null) {
            cell.putClientProperty(SHOWN_ROW_SPEC, layout.getRowSpec(row));
            layout.setRowSpec(row, HIDDEN_ROW_SPEC);
        } else if (!hide && shown != null) {
            cell.putClientProperty(SHOWN_ROW_SPEC, null);
            layout.setRowSpec(row, shown);
        }
        c.setVisible(!hide);
        c.getParent().revalidate();
    }

    /** The first component named so below the container, depth first. */
    private static Component find(Container aContainer, String aName) {
        for (Component c : aContainer.getComponents()) {
            if (aName.equals(c.getName()))
                return c;
            if (c instanceof Container) {
                Component found = find((Container) c, aName);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
