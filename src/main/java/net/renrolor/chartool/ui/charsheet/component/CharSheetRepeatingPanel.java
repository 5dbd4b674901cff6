/*
 * Shows one sub-form for each child of a property node, laid out in a grid of equal-width columns.
 * setData picks or builds a FormLayout panel cached by the node's identity, adds a
 * CharSheetController for each child it lacks, hides surplus sub-forms and collapses their rows,
 * optionally sorts the children by sortProperty, then hands each child map to its sub-form in
 * order. The chosen panel is the only child of this BorderLayout panel. setColumns drops every
 * cached panel, because a panel's column count is fixed when it is built, and rebuilds from the
 * current data.
 */
package net.renrolor.chartool.ui.charsheet.component;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyList;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.PropertyNode;
import net.renrolor.chartool.ui.charsheet.CharSheetController;

public class CharSheetRepeatingPanel extends JPanel implements CharSheetComponent {
    private String formPanelResource;
    /**
     * Keyed by identity, so two equal but distinct nodes each get their own panel, and a node
     * keeps its sub-forms across repeated setData calls.
     */
    private Map<PropertyNode, JPanel> panels = new IdentityHashMap<PropertyNode, JPanel>();
    private String onLoadScript;
    private CharSheetComponentScript onLoadScriptInstance = new CharSheetComponentScript();
    private String onSetValueScript;
    private CharSheetComponentScript onSetValueScriptInstance = new CharSheetComponentScript();
    private String indirectionProperty;
    private String overrideDataType;
    private PropertyNode data;
    private int columns = 1;
    private String sortProperty;
    /**
     * Orders property maps by the value under sortProperty: entries without a value go last,
     * values of the same Comparable class use their natural order, and any other pair counts as
     * equal, which the stable Collections.sort keeps in input order.
     */
    private Comparator<Object> sortComparator = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof PropertyMap)) {
                throw new IllegalArgumentException("All children of the passed node must contain property maps.");
            }
            if (!(o2 instanceof PropertyMap)) {
                throw new IllegalArgumentException("All children of the passed node must contain property maps.");
            }
            Object v1 = ((PropertyMap) o1).get(sortProperty);
            Object v2 = ((PropertyMap) o2).get(sortProperty);
            if (v1 == v2) return 0;
            if (v1 == null) return 1;
            if (v2 == null) return -1;
            if (v1.getClass() == v2.getClass() && v1 instanceof Comparable) {
                return ((Comparable) v1).compareTo(v2);
            }
            return 0;
        }
    };

    /**
     * Row heights that show a row at its preferred height or collapse it to nothing while its
     * sub-forms stay in the layout.
     */
    private static final RowSpec SHOWN_ROW_SPEC = new RowSpec("fill:pref");
    private static final RowSpec HIDDEN_ROW_SPEC = new RowSpec("0px");

    public CharSheetRepeatingPanel() {
        super(new BorderLayout());
    }

    public String getOnLoadScript() {
        return onLoadScript;
    }

    public void setOnLoadScript(String aOnLoadScript) {
        onLoadScript = aOnLoadScript;
        onLoadScriptInstance.setScriptValue(aOnLoadScript);
    }

    public String getOnSetValueScript() {
        return onSetValueScript;
    }

    public void setOnSetValueScript(String aOnSetValueScript) {
        onSetValueScript = aOnSetValueScript;
        onSetValueScriptInstance.setScriptValue(aOnSetValueScript);
    }

    public void setIndirectionProperty(String aIndirectionProperty) {
        indirectionProperty = aIndirectionProperty;
    }

    public void setOverrideDataType(String aOverrideDataType) {
        overrideDataType = aOverrideDataType;
    }

    public PropertyNode getData() {
        return data;
    }

    public void setData(PropertyNode aData) {
        data = aData;

        // Empty or missing data takes the displayed panel off this one but leaves it in the panels
        // cache.
        if (aData == null || aData.size() == 0) {
            if (getComponentCount() > 0) remove(0);
            return;
        }
        
        Object o = aData;
        Collection<Object> values = null;
        // For a map, its values are the items and the first of them supplies the descriptor; for a
        // list, the list itself is both the items and the source of the list value descriptor.
        if (aData instanceof PropertyMap) {
            values = ((PropertyMap) aData).values();
            o = values.iterator().next();
        } else if (aData instanceof PropertyList) {
            values = (PropertyList)aData;
        }

        JPanel panel = panels.get(aData);
        if (panel == null) {
            // One column per entry of columns, each starting at zero width and growing so all
            // columns share the space equally.
            FormLayout layout = new FormLayout("fill:0px:grow");
            for (int i=1;i<columns;i++) {
                layout.appendColumn(new ColumnSpec("fill:0px:grow"));
            }
            panel = new JPanel(layout);
            panels.put(aData, panel);
        }

        PropertyDescriptorMap pdm = null;
        PropertyDescriptor pd = null;
        // Sub-forms are only ever added here, never removed, so a panel that once held more items
        // than now keeps the surplus and hides it below.
        if (panel.getComponentCount() < aData.size()) {
            if (o instanceof PropertyMap) {
                pd = ((PropertyNode) o).getDescriptor();
            } else if (o instanceof PropertyList) {
                pd = ((PropertyList) o).getListValueDescriptor();
            }
            if (pd != null) pdm = pd.getMapProperties();
            if (pdm == null) throw new IllegalArgumentException("The data node passed does not have a property descriptor map for its children.");

            {
                FormLayout layout = (FormLayout) panel.getLayout();
                CellConstraints constraints = new CellConstraints();
                for (int i=panel.getComponentCount();i<aData.size();i++) {
                    // A row is appended only when i starts a new row; with columns 3, items 0 to 2
                    // share row 1 and item 4 lands in column 2 of row 2.
                    if (i % columns == 0) layout.appendRow(SHOWN_ROW_SPEC);
                    CharSheetController charSheet = new CharSheetController(formPanelResource, pdm);
                    // The controller is stored on its own panel so the fill loop below can find it
                    // again by position.
                    charSheet.getPanel().putClientProperty(
                          CharSheetController.class.getName(), charSheet);
                    panel.add(charSheet.getPanel(), constraints.xy((i % columns) + 1, (i / columns) + 1));
                    // The parent is the controller stored on this panel as a client property, or
                    // null if none has been set yet.
                    charSheet.setParentController((CharSheetController) getClientProperty(CharSheetController.class.getName()));
                }
            }
        }

        {
            FormLayout layout = (FormLayout) panel.getLayout();
            for (int i = 0; i < panel.getComponentCount(); i++) {
                Component c = panel.getComponent(i);
                if (i < aData.size()) {
                    if (!c.isVisible()) {
                        c.setVisible(true);
                        // Only the leftmost sub-form of a row switches the row spec; with columns
                        // 2 and data shrinking from 4 to 2 items, item 2 collapses row 2 and item
                        // 3 is just hidden.
                        if (i % columns == 0) layout.setRowSpec(layout.getConstraints(c).gridY, SHOWN_ROW_SPEC);
                    }
                } else {
                    if (c.isVisible()) {
                        c.setVisible(false);
                        if (i % columns == 0) layout.setRowSpec(layout.getConstraints(c).gridY, HIDDEN_ROW_SPEC);
                    }
                }
            }
        }

        // Sorting works on a copy, so the order inside the data node stays as it is.
        if (sortProperty != null) {
            values = new ArrayList<Object>(values);
            Collections.sort((List)values, sortComparator);
        }

        int i=0;
        for (Object node : values) {
            if (!(node instanceof PropertyMap)) {
                throw new IllegalArgumentException(
                        "All children of the passed node must contain property maps.");
            }

            // Items are matched to sub-forms by position, so after sorting the first sub-form
            // shows the first item in sorted order.
            CharSheetController charSheet = (CharSheetController) ((JComponent) panel.getComponent(i)).getClientProperty(CharSheetController.class.getName());
            charSheet.setData((PropertyMap) node);
            i++;
        }
        // The displayed panel is swapped only when it changed, so refilling the same node does not
        // remove and re-add it.
        if (getComponentCount() == 0 || panel != getComponent(0)) {
            if (getComponentCount() > 0) remove(0);
            add(panel, BorderLayout.CENTER);
        }
    }

    public String getFormPanelResource() {
        return formPanelResource;
    }

    public void setFormPanelResource(String aFormPanelResource) {
        formPanelResource = aFormPanelResource;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Cached panels have the old column count built into their layout, so they are dropped and the
     * current data is shown again in a fresh panel.
     */
    public void setColumns(int aColumns) {
        columns = aColumns;
        if (!panels.isEmpty()) {
            if (getComponentCount() > 0) remove(0);
            panels.clear();
        }
        setData(data);
    }

    public String getSortProperty() {
        return sortProperty;
    }

    public void setSortProperty(String aSortProperty) {
        // A blank or whitespace-only name is stored as null, which turns sorting off in setData.
        if (aSortProperty == null || (aSortProperty = aSortProperty.trim()).length() == 0) aSortProperty = null;
        sortProperty = aSortProperty;
    }

    public CharSheetController getCharSheetController() {
        // The owning controller is read from this panel's client properties, keyed by the
        // controller class name.
        return (CharSheetController) getClientProperty(CharSheetController.class.getName());
    }

    /**
     * Runs the on-load script with this panel as the component and no value, returning whatever
     * the script runner reports.
     */
    public boolean executeOnLoadScript() {
        return onLoadScriptInstance.executeEventScript(this, null, null, null, false, true);
    }

    public boolean executeOnSetValueScript(Object value) {
        return onSetValueScriptInstance.executeEventScript(this, null, value, null, false, true);
    }

    @Override
    public String getOverrideDataType() {
        return overrideDataType;
    }

    @Override
    public String getIndirectionProperty() {
        return indirectionProperty;
    }
}
