package net.renrolor.chartool.model.property.function;

import java.util.Formatter;
import java.util.List;

import net.renrolor.chartool.ui.component.Messenger;
import net.renrolor.chartool.ui.component.TextMessage;
import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

/**
 * Prints a formatted string to the message panel, or to standard output if no
 * message panel is set.
 */
public class PrintFunction extends AbstractFunction
{
  /**
   * Reused across calls, so its buffer must be emptied after each use or earlier output would
   * repeat.
   */
  private Formatter formatter = new Formatter();
  
  /**
   * Shared by every instance. While it is null, output goes to standard output.
   */
  private static Messenger messagePanel;
  
  public PrintFunction ()
  {
    super (1, -1, "print");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName,
      List<Object> aParameters) throws EvaluationException, ParameterException
  {
    // A null format with no other arguments prints nothing. With further arguments it is an error.
    if (aParameters.get (0) == null)
    {
      if (aParameters.size () == 1)
      {
        return null;
      }
      else
      {
        throw new ParameterException(
            "The base format string is null but many strings were passed to the format.");
      }
    }
    String format = aParameters.get (0).toString ();
    // The remaining parameters become the format arguments. With a single parameter the array is
    // empty.
    Object[] args = new Object[aParameters.size () - 1];
    aParameters.subList (1, aParameters.size ()).toArray (args);
      
    // Reset the formatter's buffer so the next call starts empty.
    String out = formatter.format (format, args).out ().toString ();
    ((StringBuilder) formatter.out ()).setLength (0);      
    
    if (messagePanel != null)
    {
      messagePanel.addMessage (new TextMessage (0, null, null, out));
    }
    else
    {
      System.out.println (out);
    }
    
    return null;
  }
  
  /**
   * Gets the message panel where messages will go to.
   * 
   * @return Panel where messages will get displayed.
   */
  public static Messenger getMessagePanel ()
  {
    return messagePanel;
  }

  /**
   * Sets the panel where all of the messages from the print function will be
   * displayed.
   * 
   * @param aMessagePanel Panel used for displaying messages.
   */
  public static void setMessagePanel (Messenger aMessagePanel)
  {
    messagePanel = aMessagePanel;
  }
  
  
}
