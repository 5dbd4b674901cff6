/*
 * Binds a STRING property to a JEditorPane. getValue and needsSave report the trimmed text and
 * whether it differs from the stored value, and setValue writes trimmed text unless the on-set
 * script returns true. A focus listener added in getInstance calls the inherited update whenever
 * the pane loses focus.
 */
package net.renrolor.chartool.ui.charsheet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JEditorPane;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComponent;

public class StringJEditorPaneDelegate extends
  ComponentDelegate<JEditorPane, String> {

  StringJEditorPaneDelegate() {
    super(PropertyDescriptorType.STRING, JEditorPane.class);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getValue(javax.swing
   * . JComponent, java.lang.Object)
   */
  public String getValue(JEditorPane aComponent, String aCurrentValue) {
    String value = aComponent.getText();
    // Trims the text; null or whitespace-only text becomes "", so the result is never null.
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
  public boolean needsSave(JEditorPane aComponent, String aCurrentValue) {
    // A read-only pane never asks for a save, whatever its text.
    if (!aComponent.isEditable()) {
      return false;
    } else {
      Object newValue = getValue(aComponent, aCurrentValue);
      // Trimming means "  Notes " matches a stored "Notes", so padding alone never triggers a
      // save. A stored null always differs from the "" read back.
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
  public void setValue(String aValue, JEditorPane aComponent) {
    String scriptValue = aValue;
    // Unlike the combo box delegates, blank text is kept here as "" rather than turned into null.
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

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getInstance(javax
   * .swing.JComponent, net.renrolor.chartool.ui.charsheet.CharSheetController)
   */
  public Delegate getInstance(final JEditorPane aComponent, final CharSheetController aController) {
    // Updates fire on focus loss, not on each keystroke.
    aComponent.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent aE) {
        update(aComponent, aController);
      }
    });
    return super.getInstance(aComponent, aController);
  }
}
