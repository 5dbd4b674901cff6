/*
 * Takes no parameters and always returns Boolean.TRUE, under either the lowercase or the uppercase
 * name.
 */
package net.renrolor.chartool.model.property.function;

import java.util.List;

import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

public class TrueFunction extends AbstractFunction
{
  public TrueFunction ()
  {
    super (0, 0, "true", "TRUE");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> parameters)
      throws EvaluationException, ParameterException
  {
    // Returns the shared constant rather than a new Boolean, so identity checks against
    // Boolean.TRUE hold.
    return Boolean.TRUE;
  }

}
