/*
 * Binds a STRING property to a JTextArea. getValue returns the trimmed text or "", needsSave
 * reports a difference only while the area is editable, and setValue writes trimmed text. A focus
 * listener added in getInstance calls the inherited update whenever the area loses focus.
 */
package net.renrolor.chartool.ui.charsheet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComponent;

public class StringJTextAreaDelegate extends
  ComponentDelegate<JTextArea, String> {

  StringJTextAreaDelegate() {
    super(PropertyDescriptorType.STRING, JTextArea.class);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getValue(javax.swing
   * . JComponent, java.lang.Object)
   */
  public String getValue(JTextArea aComponent, String aCurrentValue) {
    String value = aComponent.getText();
    // Null or whitespace-only text becomes "", so getValue never returns null.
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
  public boolean needsSave(JTextArea aComponent, String aCurrentValue) {
    // Read-only areas never report a save.
    if (!aComponent.isEditable()) {
      return false;
    } else {
      Object newValue = getValue(aComponent, aCurrentValue);
      // A stored null always differs from the "" read back, while "Notes\n" matches a stored
      // "Notes" after trimming.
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
  public void setValue(String aValue, JTextArea aComponent) {
    String scriptValue = aValue;

    if (scriptValue != null) {
      scriptValue = scriptValue.trim();
    }

    if (aComponent instanceof CharSheetComponent) {
      CharSheetComponent sheetComponent = (CharSheetComponent) aComponent;
      if (sheetComponent.executeOnSetValueScript(scriptValue)) {
        return;
      }
    }

    // Text is replaced only when it differs, so an unchanged value leaves the document and caret
    // alone. A null value never equals the text, so it always clears the area.
    if (!aComponent.getText().equals(scriptValue))
      aComponent.setText(scriptValue);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getInstance(javax
   * .swing.JComponent, net.renrolor.chartool.ui.charsheet.CharSheetController)
   */
  public Delegate getInstance(final JTextArea aComponent, final CharSheetController aController) {
    aComponent.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent aE) {
        update(aComponent, aController);
      }
    });
    return super.getInstance(aComponent, aController);
  }
}
