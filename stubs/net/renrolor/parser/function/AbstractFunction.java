/* Stand-in for the outside expression parser library (net.renrolor.parser), which can't be had. */
package net.renrolor.parser.function;

import java.util.List;

import net.renrolor.parser.Parser;
import net.renrolor.parser.ParserException;

/** A function the parser calls by one of its names; min/max parameter counts, -1 = no maximum. */
public abstract class AbstractFunction {
    private final int minParams;
    private final int maxParams;
    private final String[] names;

    public AbstractFunction(int aMinParams, int aMaxParams, String... aNames) {
        minParams = aMinParams;
        maxParams = aMaxParams;
        names = aNames;
    }

    public String[] getNames() {
        return names;
    }

    public void checkParameters(List<Object> aParams) throws ParameterException {
        if (aParams.size() < minParams || (maxParams >= 0 && aParams.size() > maxParams))
            throw new ParameterException(names[0] + ": wrong number of parameters (" + aParams.size() + ")");
    }

    /** Checks the parameters, then evaluates. */
    public Object evaluate(Parser aParser, String aFunctionName, List<Object> aParams) throws ParserException {
        checkParameters(aParams);
        return childEvaluate(aParser, aFunctionName, aParams);
    }

    public abstract Object childEvaluate(Parser aParser, String aFunctionName, List<Object> aParams) throws ParserException;
}
