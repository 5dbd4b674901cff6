/*
 * Produces a random value from RunData.RANDOM.nextDouble, as a BigDecimal or, when the optional
 * parameter is true, as a formatted string.
 */
package net.renrolor.chartool.model.property.function;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import net.renrolor.common.expression.RunData;
import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

public class RandomFunction extends AbstractFunction
{

  /**
   * Shared by every instance; allowing 100 fraction digits keeps the string from being cut to
   * DecimalFormat's default of three.
   */
  private static final DecimalFormat decimalFormat = new DecimalFormat();
  
  static
  {
    decimalFormat.setMaximumFractionDigits (100);
  }
   
  public RandomFunction ()
  {
    super (0, 1, "random");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> parameters)
      throws EvaluationException, ParameterException
  {
    // A true parameter asks for the value as a formatted string.
    if (parameters.size () != 0 && (Boolean) parameters.get (0))
    {
      return decimalFormat.format (RunData.RANDOM.nextDouble ());
    }

    // new BigDecimal(double) keeps the double's full binary expansion, so this often has many more
    // digits than the double prints with.
    return new BigDecimal (RunData.RANDOM.nextDouble ());
  }

}
