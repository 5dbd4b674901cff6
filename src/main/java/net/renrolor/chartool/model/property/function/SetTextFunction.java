/*
 * Writes a value into a Swing or character-sheet component. setText puts the value's text on a
 * label, button or text component; setValue does the same, except that toggle buttons keep their
 * text, and then selects toggle buttons, picks combo items, or passes images and property nodes to
 * sheet components. A PropertyMap value is first replaced by its default value.
 */
package net.renrolor.chartool.model.property.function;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.PropertyNode;
import net.renrolor.chartool.ui.charsheet.ImageCharSheetImageDelegate;
import net.renrolor.chartool.ui.charsheet.component.CharSheetImage;
import net.renrolor.chartool.ui.charsheet.component.CharSheetRepeatingPanel;
import net.renrolor.chartool.ui.charsheet.component.CharSheetTable;
import net.renrolor.chartool.ui.component.RPIcon;
import net.renrolor.parser.Parser;
import net.renrolor.parser.function.AbstractFunction;
import net.renrolor.parser.function.EvaluationException;
import net.renrolor.parser.function.ParameterException;

/**
 * Sets the text or the value of a component.
 */
public class SetTextFunction extends AbstractFunction
{
  public SetTextFunction ()
  {
    super (2, 2, "setText", "setValue");
  }

  @Override  
  public Object childEvaluate (Parser aParser, String functionName, List<Object> parameters)
      throws EvaluationException, ParameterException
  {
    // The second parameter is the value; unwrapping a PropertyMap here means every check below
    // sees its default value.
    Object t = parameters.get (1);
    if (t instanceof PropertyMap)
    {
      t = ((PropertyMap) t).getDefaultValue ();
    }
    
    // toPlainString writes 1E+3 as 1000 instead of in exponent form; a null value leaves text
    // null, which is passed to setText as is.
    String text = null;
    if (t instanceof String)
    {
      text = (String) t;
    }
    else if (t instanceof BigDecimal)
    {
      text = ((BigDecimal) t).toPlainString ();
    }
    else if (t != null)
    {
      text = t.toString ();
    }
    
    Object c = parameters.get (0);
    if (c instanceof JLabel)
    {
      ((JLabel) c).setText (text);
    }
    else if (c instanceof AbstractButton)
    {
      // Under setValue a toggle button's text is left alone, because the value sets its selected
      // state below; other buttons still get the text.
      if (functionName.equals ("setText") || !(c instanceof JToggleButton))
      {
        ((AbstractButton) c).setText (text);
      }
    }
    else if (c instanceof JTextComponent)
    {
      ((JTextComponent) c).setText (text);
    }
    else if (functionName.equals ("setText"))
    {
      // Only setText fails here; setValue lets other components go on to the value branches below.
      throw new ParameterException(
          "The first parameter must be a Swing label, text, or button component but is a "
              + (c == null ? "'null'" : c.getClass ()));
    }
    
    // setText is finished once the text is set; what follows applies to setValue only.
    if (functionName.equals ("setText"))
    {
      return "";
    }
    
    if (c instanceof JToggleButton)
    {
      boolean b = false;
      if (t instanceof Boolean)
      {
        b = (Boolean) t;
      }
      else if (t instanceof BigDecimal)
      {
        // compareTo ignores scale, so 0.0 counts as zero and clears the button.
        b = ((BigDecimal) t).compareTo (BigDecimal.ZERO) != 0;
      }
      else
      {
        // Any other value selects the button only if its text is "true", ignoring case; null
        // has no text and clears it.
        b = Boolean.parseBoolean (text);
      }
      ((JToggleButton) c).setSelected (b);
    }
    else if (c instanceof JComboBox)
    {
      ((JComboBox) c).setSelectedItem (t);
    }
    else if (c instanceof CharSheetImage && t instanceof RPIcon)
    {
      // Images and property nodes are accepted only when the value has the matching type; any
      // other pairing falls through to the final check.
      ImageCharSheetImageDelegate.setImageValue ((RPIcon) t,
          (CharSheetImage) c);
    }
    else if (c instanceof CharSheetRepeatingPanel && t instanceof PropertyNode)
    {
      ((CharSheetRepeatingPanel) c).setData ((PropertyNode) t);
    }
    else if (c instanceof CharSheetTable && t instanceof PropertyNode)
    {
      ((CharSheetTable) c).setData ((PropertyNode) t);
    }
    else if (!(c instanceof JLabel || c instanceof AbstractButton || c instanceof JTextComponent))
    {
      // Only a component that no branch above handled is an error.
      throw new ParameterException(
          "There isn't a way to set a value for a component of type "
              + (c == null ? "'null'" : c.getClass ())
              + " when the data parameter is a "
              + (t == null ? "'null'" : t.getClass ()) + ".");
    }
    
    // setValue returns an empty string once a branch has handled the component.
    return "";
  }
  
}
