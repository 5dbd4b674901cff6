/*
 * Binds a STRING property to a JTextField through JTextDelegate. getValue returns the trimmed text
 * or "", and needsSave reports a difference only for an editable field. setValue writes trimmed
 * text after the on-set script check.
 */
package net.renrolor.chartool.ui.charsheet;

import javax.swing.JTextField;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComponent;

public class StringJTextDelegate extends JTextDelegate<String> {

  StringJTextDelegate() {
    super(PropertyDescriptorType.STRING);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getValue(javax.swing
   * . JComponent, java.lang.Object)
   */
  public String getValue(JTextField aComponent, String aCurrentValue) {
    String value = aComponent.getText();
    // Null or blank text reads as "", so a stored null always counts as changed.
    if (value == null || value != null
      && (value = value.trim()).length() == 0)
      value = "";
    return value;
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#needsSave(javax.swing
   * . JComponent, java.lang.Object)
   */
  public boolean needsSave(JTextField aComponent, String aCurrentValue) {
    // Non-editable fields are display-only and never ask for a save.
    if (!aComponent.isEditable()) {
      return false;
    } else {
      Object newValue = getValue(aComponent, aCurrentValue);
      if (newValue == aCurrentValue || newValue != null
        && newValue.equals(aCurrentValue))

        return false;
      else
        return true;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#setValue(java.lang
   * .Object, javax.swing.JComponent)
   */
  public void setValue(String aValue, JTextField aComponent) {
    String scriptValue = aValue;

    // Trimming here matches getValue, so a field set to "Ann " reads back as "Ann".
    if (scriptValue != null) {
      scriptValue = scriptValue.trim();
    }

    if (aComponent instanceof CharSheetComponent) {
      CharSheetComponent sheetComponent = (CharSheetComponent) aComponent;
      if (sheetComponent.executeOnSetValueScript(scriptValue)) {
        return;
      }
    }

    aComponent.setText(scriptValue);
  }
}
