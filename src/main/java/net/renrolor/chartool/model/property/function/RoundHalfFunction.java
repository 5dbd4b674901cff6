/*
 * Rounds a BigDecimal to a given number of decimal places, settling ties upward or downward.
 */
package net.renrolor.chartool.model.property.function;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

public class RoundHalfFunction extends AbstractFunction
{

  public RoundHalfFunction ()
  {
    super (2, 3, "roundHalf");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> parameters)
      throws EvaluationException, ParameterException
  {
    int precision = 0;
    boolean up = true;
    
    if (parameters.size () >= 2)
    {
      // True rounds a tie away from zero (2.5 to 3), false toward zero (2.5 to 2); only exact ties
      // differ, so 2.51 gives 3 either way.
      up = (Boolean) parameters.get (1);
    }
    
    if (parameters.size () == 3)
    {
      // The scale comes from the third parameter, truncated by intValue, with 0 as default; a
      // negative scale rounds left of the point, so -1 turns 125 into 1.3E+2 when rounding half
      // up.
      precision = ((BigDecimal) parameters.get (2)).intValue ();
    }
    BigDecimal value = (BigDecimal) parameters.get (0);
    
    return value.setScale (precision, up ? RoundingMode.HALF_UP : RoundingMode.HALF_DOWN);
  }
}
