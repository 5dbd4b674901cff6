package net.renrolor.chartool.model.property.function;

import java.util.List;

import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

/**
 * Corresponds nearly exactly to switch statements in Java, with the exception
 * that all of the cases return something. This is like a function expression.
 */
public class SwitchFunction extends AbstractFunction
{

  public SwitchFunction ()
  {
    super (4, -1, "switch");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> aParameters)
      throws EvaluationException, ParameterException
  {
    // First value is the thing that we are checking against. Second value
    // is the default value. We start with the third.
    Object checked = aParameters.get (0);
    
    // After the value and default come (case, result) pairs, and the first matching case wins.
    // switch(2, "none", 1, "a", 2, "b") gives "b".
    for (int i = 2; i < aParameters.size (); i += 2)
    {
      if (checked.equals (aParameters.get (i)))
      {
        return aParameters.get (i + 1);
      }
    }    
    
    return aParameters.get (1);
  }
  
  @Override  
  public void checkParameters (List<Object> aParameters) throws ParameterException
  {
    super.checkParameters (aParameters);
    
    // The value, the default and complete pairs make an even count. An odd count means a case
    // lacks its result.
    if (aParameters.size () % 2 != 0)
    {
      throw new ParameterException(
          "Each value is required to have a return value but the last value does not.");
    }
    
    // Null values are not allowed.
    for (int i = 0; i < aParameters.size (); i++)
    {
      // Rejecting nulls keeps the receiver of equals in childEvaluate non-null.
      if (aParameters.get (i) == null)
      {
        throw new ParameterException("Parameter offset " + i + " is not a null value");                
      }
    }
  }
}
