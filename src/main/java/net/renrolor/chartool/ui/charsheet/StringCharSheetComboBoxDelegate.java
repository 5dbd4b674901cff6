/*
 * Binds a STRING property to a CharSheetComboBox. getValue reads the selected item as trimmed
 * text, needsSave compares that text with the stored value, and setValue selects an item by text
 * unless the on-set script returns true. The listener added in getInstance calls the inherited
 * update on every action event of the combo box.
 */
package net.renrolor.chartool.ui.charsheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComboBox;

public class StringCharSheetComboBoxDelegate extends
  ComponentDelegate<CharSheetComboBox, String> {

  StringCharSheetComboBoxDelegate() {
    super(PropertyDescriptorType.STRING, CharSheetComboBox.class);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getValue(javax.swing
   * . JComponent, java.lang.Object)
   */
  public String getValue(CharSheetComboBox aComponent, String aCurrentValue) {
    Object selectedItem = aComponent.getSelectedItem();
    // The model's empty placeholder is matched by identity, not equals, and reads as "".
    if (selectedItem == null || selectedItem == aComponent.getComboBoxModelEmpty()) {
      return "";
    } else {
      String selectedItemString = selectedItem.toString();

      // Whitespace-only text such as "  " also becomes "", so the result is never null.
      if (selectedItemString == null
        || selectedItemString != null
        && (selectedItemString = selectedItemString.trim()).length() == 0) {
        selectedItemString = "";
      }

      return selectedItemString;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#needsSave(javax.swing
   * . JComponent, java.lang.Object)
   */
  public boolean needsSave(CharSheetComboBox aComponent, String aCurrentValue) {
    String newValue = getValue(aComponent, aCurrentValue);
    // Because getValue never returns null, a stored null always counts as changed: null against an
    // empty selection "" gives true.
    if (newValue == aCurrentValue || newValue != null
      && newValue.equals(aCurrentValue))
      return false;
    else
      return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#setValue(java.lang
   * .Object, javax.swing.JComponent)
   */
  public void setValue(String aValue, CharSheetComboBox aComponent) {
    String scriptValue = aValue;
    if (scriptValue == null) {
      scriptValue = null;
    } else {
      // Blank input is turned into null, so "  " selects null instead of looking for a blank item.
      scriptValue = (scriptValue = scriptValue.trim()).length() == 0 ? null
        : scriptValue;
    }

    if (aComponent.executeOnSetValueScript(scriptValue)) {
      return;
    }

    aComponent.setSelectedItem(scriptValue);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getInstance(javax
   * .swing.JComponent, net.renrolor.chartool.ui.charsheet.CharSheetController)
   */
  public Delegate getInstance(final CharSheetComboBox aComponent,
    final CharSheetController aController) {

    aComponent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aE) {
        update(aComponent, aController);
      }
    });

    Delegate delegate = super.getInstance(aComponent, aController);
    // Set on the same component only after the base getInstance has returned; the delegate handed
    // back is the one the base class built.
    aComponent.setComboBoxModel(false);
    return delegate;
  }
}
