package net.renrolor.chartool.ui.charsheet.component;

import java.awt.Component;

import javax.swing.JComponent;

import net.renrolor.chartool.model.property.AbstractScript;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.Script;
import net.renrolor.chartool.ui.charsheet.CharSheetController;

/**
 * An event script of a char sheet component: an RPScript, or a script of the type named before
 * "::". It runs against the data of the component's controller with <code>component</code>,
 * <code>rpController</code>, <code>root</code>, <code>node</code> and <code>value</code> bound.
 */
public class CharSheetComponentScript {
    private Script script;

    /** Sets the script; null or blank text means there is none. */
    public void setScriptValue(String aScript) {
        script = AbstractScript.createScript(aScript);
    }

    /**
     * Runs the script.
     *
     * @param aComponent the component the event happened on.
     * @param aController the controller, or null for the one of the component or its nearest
     *            parent holding one.
     * @param aValue the value of the event, or null.
     * @param aNode the data the script runs against, or null for the controller's data.
     * @param isData how the values are bound: false binds them as temporary bindings that change
     *            no data.
     * @param isRemoved true to take the bound values off again after the run.
     * @return false when there is no script, else whether it returned true.
     */
    public boolean executeEventScript(JComponent aComponent, CharSheetController aController, Object aValue,
            PropertyMap aNode, boolean isData, boolean isRemoved) {
        if (script == null)
            return false;
        CharSheetController controller = aController;
        for (Component c = aComponent; controller == null && c != null; c = c.getParent()) {
            if (c instanceof JComponent)
                controller = (CharSheetController) ((JComponent) c).getClientProperty(CharSheetController.class.getName());
        }
        PropertyMap node = aNode;
        if (node == null && controller != null)
            node = controller.getData();
        if (node == null)
            node = new PropertyMap();
        String[] names = { "component", "rpController", "root", "node", "value" };
        Object[] values = { aComponent, controller, controller == null ? node : controller.getRootData(), node, aValue };
        Object[] previous = new Object[names.length];
        for (int i = 0; i < names.length; i++)
            previous[i] = node.nodePut(names[i], values[i], isData);
        try {
            return Boolean.TRUE.equals(script.execute(node));
        } finally {
            if (isRemoved) {
                // Each name gets back the value it had before, so a script run by another keeps
                // the caller's bindings; a name that had none is removed.
                for (int i = 0; i < names.length; i++) {
                    if (previous[i] == null)
                        node.nodeRemove(names[i], isData);
                    else
                        node.nodePut(names[i], previous[i], isData);
                }
            }
        }
    }
}
