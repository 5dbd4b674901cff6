/*
 * Passes a PropertyChangeEvent to Utils.replaceModifierSet, together with an optional hints map
 * built from up to two more parameters, and returns null.
 */
package net.renrolor.chartool.model.property.function;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renrolor.chartool.model.property.Utils;
import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

public class ReplaceModifierSetFunction extends AbstractFunction
{
  
  public ReplaceModifierSetFunction ()
  {
    super (1, 3, "replaceModifiers");
  }
  
  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> parameters)
      throws EvaluationException, ParameterException
  {
    // checkParameters below requires this first parameter to be a PropertyChangeEvent.
    PropertyChangeEvent e = (PropertyChangeEvent) parameters.get (0);
    
    // With only the event, hints stays null, so Utils gets no map at all rather than an empty one;
    // a second parameter fills "instanceStringValue" and a third "instanceNumberValue", stored as
    // passed, nulls included.
    Map<String, Object> hints = null;
    
    if (parameters.size () > 1)
    {
      hints = new HashMap<String, Object> ();
      hints.put ("instanceStringValue", parameters.get (1));
      
      if (parameters.size () > 2)
      {
        hints.put ("instanceNumberValue", parameters.get (2));
      }
    }
    
    Utils.replaceModifierSet (e, hints);
    
    return null;      
  }
  
  @Override  
  public void checkParameters (List<Object> aParameters) throws ParameterException
  {
    // The superclass checks run first, then the type test; a null first parameter is reported as
    // "null".
    super.checkParameters (aParameters);
    
    if (!(aParameters.get (0) instanceof PropertyChangeEvent))
    {
      throw new ParameterException (
          "Expecting a parameter of type PropertyChangeEvent but received a property of "
              + (aParameters.get (0) == null ? "null"
                  : aParameters.get (0).getClass ().getName ()));
    }     
  }
}
