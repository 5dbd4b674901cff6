/*
 * Tests whether the first of two parameters is less than or equal to the second and returns a
 * Boolean: numerically when both are BigDecimal values, otherwise by comparing their string forms.
 */
package net.renrolor.chartool.model.property.function;

import java.math.BigDecimal;
import java.util.List;

import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

public class LessThanOrEqualsFunction extends AbstractFunction
{
  public LessThanOrEqualsFunction ()
  {
    super (2, 2, "lessThanOrEquals", "lte", "le", "<=");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> aParameters)
      throws EvaluationException, ParameterException
  {
    // compareTo ignores scale, so 2.0 against 2.00 gives true; a mixed pair such as "10" and 9
    // uses the string branch, where "10" sorts before "9".
    if (aParameters.get (0) instanceof BigDecimal
        && aParameters.get (1) instanceof BigDecimal)
    {
      return ((BigDecimal) aParameters.get (0))
          .compareTo ((BigDecimal) aParameters.get (1)) <= 0;
    }
    
    // Default is to treat them as strings
    return aParameters.get (0).toString ()
        .compareTo (aParameters.get (1).toString ()) <= 0;
  }
}
