package net.renrolor.chartool.model.property.function;

import java.util.List;

import net.renrolor.parser.Parser;
import net.renrolor.parser.ParserException;
import net.renrolor.parser.function.AbstractFunction;

/**
 * Runs a named script of the loaded game's named script set. TODO: filled in by the power-card work.
 */
public class ModifyingScriptFunction extends AbstractFunction {
    public ModifyingScriptFunction() {
        super(5, -1, "modifyingScript");
    }

    @Override
    public Object childEvaluate(Parser aParser, String aFunctionName, List<Object> aParams) throws ParserException {
        return null;
    }
}
