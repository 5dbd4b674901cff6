package net.renrolor.chartool.model.property.function;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.PropertySettings;
import net.renrolor.chartool.model.property.Script;
import net.renrolor.chartool.ui.charsheet.CharSheetController;
import net.renrolor.parser.Parser;
import net.renrolor.parser.ParserException;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

/**
 * Runs a named script of the loaded game's named script set:
 * modifyingScript(set, script, rpController, root, node, ...). The script runs against node with
 * rpController, root and node bound, and every further argument bound as arg0, arg1 and so on.
 * Then the controller's data is set again, so its form shows what the script changed. Gives the
 * value of the script.
 */
public class ModifyingScriptFunction extends AbstractFunction {
    public ModifyingScriptFunction() {
        super(5, -1, "modifyingScript");
    }

    @Override
    public Object childEvaluate(Parser aParser, String aFunctionName, List<Object> aParams) throws ParserException {
        Script script = PropertySettings.getInstance().getScript((String) aParams.get(0), (String) aParams.get(1));
        if (script == null)
            throw new EvaluationException("The loaded game has no script '" + aParams.get(1) + "' in its script set '" + aParams.get(0) + "'.");
        if (!(aParams.get(2) instanceof CharSheetController))
            throw new ParameterException("The third parameter must be a char sheet controller but is " + className(aParams.get(2)));
        if (!(aParams.get(4) instanceof PropertyMap))
            throw new ParameterException("The fifth parameter must be a property map but is " + className(aParams.get(4)));
        CharSheetController controller = (CharSheetController) aParams.get(2);
        PropertyMap node = (PropertyMap) aParams.get(4);

        Map<String, Object> bindings = new LinkedHashMap<String, Object>();
        bindings.put("rpController", controller);
        bindings.put("root", aParams.get(3));
        bindings.put("node", node);
        for (int i = 5; i < aParams.size(); i++)
            bindings.put("arg" + (i - 5), aParams.get(i));

        // Temporary bindings change no data; the values they hid are put back afterwards.
        Map<String, Object> hidden = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> binding : bindings.entrySet())
            hidden.put(binding.getKey(), node.nodePut(binding.getKey(), binding.getValue(), false));
        Object result;
        try {
            result = script.execute(node);
        } finally {
            for (Map.Entry<String, Object> old : hidden.entrySet()) {
                if (old.getValue() == null)
                    node.nodeRemove(old.getKey(), false);
                else
                    node.nodePut(old.getKey(), old.getValue(), false);
            }
        }
        controller.setData(controller.getData());
        return result;
    }

    private static String className(Object aValue) {
        return aValue == null ? "'null'" : aValue.getClass().getName();
    }
}
