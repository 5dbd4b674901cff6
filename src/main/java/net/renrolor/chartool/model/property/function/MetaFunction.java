/*
 * Reports metadata from the property descriptor of the parser's current node, or of that node's
 * parent when the parameter starts with "parent."; the rest of the parameter selects the display
 * name or the property name, and anything else gives an empty string.
 */
package net.renrolor.chartool.model.property.function;

import java.util.List;

import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyNode;
import net.renrolor.parser.Parser;
import net.renrolor.parser.ParserException;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

public class MetaFunction extends AbstractFunction
{

  public static final String DISPLAY_NAME = "displayName";

  public static final String PROPERTY_NAME = "propertyName";

  public static final String PARENT_NAME = "parent.";

  public MetaFunction ()
  {
    super (1, 1, "meta");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> aParameters)
      throws EvaluationException, ParameterException
  {
    // Determine which object we will be getting the descriptor from.
    PropertyDescriptor pd = null;
    String param = (String) aParameters.get (0);
    try
    {
      // Reads the parser variable "node"; a ParserException from this lookup is rethrown below as
      // an EvaluationException.
      PropertyNode node = (PropertyNode) aParser.getVariable ("node");
      if (param.startsWith (PARENT_NAME))
      {
        // Example: "parent.displayName" becomes "displayName" on the parent node; only one prefix
        // is stripped, so "parent.parent.x" leaves "parent.x", which matches neither field.
        param = param.substring (PARENT_NAME.length ());
        node = node.getParent ();
      }
      
      pd = node.getDescriptor ();
    }
    catch (ParserException e)
    {
      throw new EvaluationException (e);
    }
    
    // Without a descriptor there is nothing to report.
    if (pd == null)
    {
      return "";
    }
    else if (DISPLAY_NAME.equals (param))
    {
      return pd.getDisplayName ();
    }
    else if (PROPERTY_NAME.equals (param))
    {
      return pd.getPropertyName ();
    }
    else
    {
      return "";
    }
  }
}
