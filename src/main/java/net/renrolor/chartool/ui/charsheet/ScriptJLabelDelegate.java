/*
 * Displays a SCRIPT property in a JLabel as text or as an image, and never saves edits back:
 * getValue returns the current value and needsSave is false. Each delegate made by getInstance is
 * tied to one label and keeps the last value set in savedValue. Whenever that label is resized, it
 * redraws an RPIcon value through ImageJLabelDelegate.
 */
package net.renrolor.chartool.ui.charsheet;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.math.BigDecimal;

import javax.swing.JLabel;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComponent;
import net.renrolor.chartool.ui.component.RPIcon;

public class ScriptJLabelDelegate extends ComponentDelegate<JLabel, Object> {

  /**
   * Last value passed to setValue, read by the resize listener. It belongs to one instance, which
   * is why getInstance builds a fresh delegate for every label.
   */
  Object savedValue;

  ScriptJLabelDelegate(JLabel aComponent) {
    super(PropertyDescriptorType.SCRIPT, JLabel.class);

    // With a null label no resize listener is attached.
    if (aComponent != null) {
      aComponent.addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          if (savedValue instanceof RPIcon)
            ImageJLabelDelegate.setImageValue(savedValue, (JLabel) e
                .getSource());
        }
      });
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getValue(javax.swing
   * . JComponent, java.lang.Object)
   */
  public Object getValue(JLabel aComponent, Object aCurrentValue) {
    return aCurrentValue;
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#needsSave(javax.swing
   * . JComponent, java.lang.Object)
   */
  public boolean needsSave(JLabel aComponent, Object aCurrentValue) {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#setValue(java.lang
   * .Object, javax.swing.JComponent)
   */
  public void setValue(Object aValue, JLabel aComponent) {
    // Stored before the script check, so a resize still redraws an RPIcon even when the on-set
    // script returned true.
    savedValue = aValue;
    if (aComponent instanceof CharSheetComponent) {
      CharSheetComponent sheetComponent = (CharSheetComponent) aComponent;
      if (sheetComponent.executeOnSetValueScript(aValue)) {
        return;
      }
    }

    if (aValue == null) {
      aComponent.setText(null);
      aComponent.setIcon(null);
    } else if (aValue instanceof BigDecimal) {
      // toPlainString avoids exponent notation, so a value of 1E+3 shows as "1000" rather than
      // "1E+3".
      aComponent.setText(((BigDecimal) aValue).toPlainString());
      aComponent.setIcon(null);
    } else if (aValue instanceof RPIcon) {
      ImageJLabelDelegate.setImageValue(aValue, aComponent);
      aComponent.setText(null);
    } else {
      aComponent.setText(aValue.toString());
      aComponent.setIcon(null);

    }
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getInstance(javax
   * .swing.JComponent, net.renrolor.chartool.ui.charsheet.CharSheetController)
   */
  public Delegate getInstance(JLabel aComponent, CharSheetController aController) {
    super.getInstance(aComponent, aController);
    return new ScriptJLabelDelegate(aComponent);
  }

}
