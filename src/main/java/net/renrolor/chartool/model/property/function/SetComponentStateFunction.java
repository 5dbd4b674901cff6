/*
 * Changes a Swing component's background, foreground or enabled state, the action picked by which
 * of the three names the function is called under; the first parameter is the component and the
 * second the value.
 */
package net.renrolor.chartool.model.property.function;

import java.awt.Color;
import java.util.List;

import javax.swing.JComponent;

import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

public class SetComponentStateFunction extends AbstractFunction
{

  public SetComponentStateFunction ()
  {
    super (2, 2, "setBackground", "setForeground", "setEnabled");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> parameters)
      throws EvaluationException, ParameterException
  {
    // checkParameters below requires a JComponent here.
    JComponent c = (JComponent) parameters.get (0);
    Object v = parameters.get (1);    
    if (functionName.equals ("setBackground") || functionName.equals ("setForeground"))
    {
      Color color = null;
      // A Color is used as is; a String goes through Color.decode, which reads decimal, "0x" or
      // "#" hex and leading-zero octal integers, so "#FF0000" gives red, while a name such as
      // "red" fails and is reported as a ParameterException.
      if (v instanceof Color)
      {
        color = (Color) v;
      }
      else if (v instanceof String)
      {
        try
        {
        color = Color.decode ((String) v);        
        }
        catch (NumberFormatException e)
        {
          throw new ParameterException("The second parameter is a String that is not a valid color: " + v);
        }
      }
      else
      {
        throw new ParameterException(
            "The second parameter must be a Color or String but it is a: "
                + (v == null ? "null"
                    : v.getClass ()));        
      }
      
      if (functionName.equals ("setBackground"))
      {
        c.setBackground (color);
      }
      else
      {
        c.setForeground (color);        
      }
    }
    else if (functionName.equals ("setEnabled"))
    {
      Boolean bool = null;
      if (v instanceof Boolean)
      {
        bool = (Boolean) v;
      }
      else if (v instanceof String)
      {
        // Boolean.valueOf is true only for "true" in any case, so any other text, such as "yes",
        // disables the component instead of failing.
        bool = Boolean.valueOf ((String) v);
      }
      else
      {
        throw new ParameterException(
            "The second parameter must be a Boolean or String but it is a: "
                + (v == null ? "null"
                    : v.getClass ()));        
      }
      
      c.setEnabled (bool.booleanValue ());
    }
    
    // Returns an empty string whichever action ran.
    return "";      
  }
  
  @Override  
  public void checkParameters (List<Object> aParameters) throws ParameterException
  {
    super.checkParameters (aParameters);
    
    if (!(aParameters.get (0) instanceof JComponent))
    {
      throw new ParameterException(
          "The first parameter must be a Swing component but it is a: "
              + (aParameters.get (0) == null ? "null"
                  : aParameters.get (0).getClass ()));
    }
  }

}
