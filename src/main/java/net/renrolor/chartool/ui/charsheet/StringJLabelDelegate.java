/*
 * Shows a STRING property as JLabel text for display only: getValue returns the stored value
 * untouched and needsSave is always false. setValue renders any object through its trimmed
 * toString unless the on-set script returns true.
 */
package net.renrolor.chartool.ui.charsheet;

import javax.swing.JLabel;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComponent;

public class StringJLabelDelegate extends ComponentDelegate<JLabel, Object> {

  StringJLabelDelegate() {
    super(PropertyDescriptorType.STRING, JLabel.class);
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
    // Any object is accepted, so a BigDecimal 12.50 shows as "12.50". Null stays null and empties
    // the label.
    String scriptValue = aValue == null ? null : aValue.toString().trim();

    // The script sees the trimmed text, not the original object.
    if (aComponent instanceof CharSheetComponent) {
      CharSheetComponent sheetComponent = (CharSheetComponent) aComponent;
      if (sheetComponent.executeOnSetValueScript(scriptValue)) {
        return;
      }
    }

    aComponent.setText(scriptValue);
  }
}
