/*
 * Returns the logical OR of its Boolean parameters, stopping at the first true one.
 */
package net.renrolor.chartool.model.property.function;

import java.util.List;

import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

public class OrFunction extends AbstractFunction
{

  public OrFunction ()
  {
    super (1, -1, "or", "||");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> aParameters)
      throws EvaluationException, ParameterException
  {
    try
    {
      boolean retValue = false;
      for (Object object : aParameters)
      {
        // The loop stops at the first true value, so later parameters are never cast: (true, 5)
        // returns true, while (false, 5) fails the cast and becomes a ParameterException that
        // keeps the cast error as its cause.
        retValue |= (Boolean) object;
        // Nice thing about or is that as soon as we have a true value
        // we can return.
        if (retValue)
        {
          break;
        }
      }
      return retValue;
    }
    catch (ClassCastException e)
    {
      ParameterException pe = new ParameterException (
          "OR only supports Boolean values.");
      pe.initCause (e);
      throw pe;
    }
  }

}
