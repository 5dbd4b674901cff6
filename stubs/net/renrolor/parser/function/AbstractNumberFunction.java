/* Stand-in for the outside expression parser library (net.renrolor.parser), which can't be had. */
package net.renrolor.parser.function;

import java.math.BigDecimal;
import java.util.List;

/** A function whose parameters must all be numbers (BigDecimal). */
public abstract class AbstractNumberFunction extends AbstractFunction {
    public AbstractNumberFunction(int aMinParams, int aMaxParams, String... aNames) {
        super(aMinParams, aMaxParams, aNames);
    }

    @Override
    public void checkParameters(List<Object> aParams) throws ParameterException {
        super.checkParameters(aParams);
        for (Object o : aParams)
            if (!(o instanceof BigDecimal))
                throw new ParameterException(getNames()[0] + ": parameters must be numbers, got " + o);
    }
}
