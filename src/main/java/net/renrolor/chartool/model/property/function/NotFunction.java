/*
 * Returns the logical negation of its single Boolean parameter.
 */
package net.renrolor.chartool.model.property.function;

import java.util.List;

import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

public class NotFunction extends AbstractFunction
{

  public NotFunction ()
  {
    super (1, 1, "not", "!");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> aParameters)
      throws EvaluationException, ParameterException
  {
    // Nothing is coerced: the text "true", a number or null is rejected with a ParameterException
    // that names the received class, or "null".
    if (aParameters.get (0) instanceof Boolean)
    {
      return !(Boolean) aParameters.get (0);
    }
    else
    {
      throw new ParameterException (
          "Expecting Boolean value but got a " + (aParameters.get (0) == null ?
              "null" : aParameters.get (0).getClass ().getName ()));
    }
  }

}
