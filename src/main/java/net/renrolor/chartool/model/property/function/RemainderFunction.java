package net.renrolor.chartool.model.property.function;

import java.math.BigDecimal;
import java.util.List;

import net.renrolor.parser.Parser;
import net.renrolor.parser.ParserException;
import net.renrolor.parser.function.AbstractNumberFunction;

/**
 * This class returns the remainder left over when one BigDecimal is divided by
 * another. The second parameter must not be zero.
 */
public class RemainderFunction extends AbstractNumberFunction
{

	public RemainderFunction() {
		super(2, 2, "remainder");
	}

	@Override
	public Object childEvaluate(Parser aParser, String aFunctionName, List<Object> aParameters)
			throws ParserException {
		// The result takes the dividend's sign, so remainder(-7, 3) is -1. A zero divisor makes
		// BigDecimal throw ArithmeticException.
		return ((BigDecimal) aParameters.get(0)).remainder((BigDecimal) aParameters.get(1));
	}
}
