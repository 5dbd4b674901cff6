/*
 * Binds a STRING property to a JComboBox whose items are ListItemProperty entries. getValue takes
 * the selected item's label, trimmed; needsSave compares it with the stored text; setValue selects
 * the entry matching a given text. getInstance registers an action listener that calls the
 * inherited update on each event, then returns the base delegate.
 */
package net.renrolor.chartool.ui.charsheet;

import com.jeta.forms.store.properties.ListItemProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComponent;

public class StringComboBoxDelegate extends ComponentDelegate<JComboBox, String> {

  StringComboBoxDelegate() {
    super(PropertyDescriptorType.STRING, JComboBox.class);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getValue(javax.swing
   * . JComponent, java.lang.Object)
   */
  public String getValue(JComboBox aComponent, String aCurrentValue) {
    // The selected item is cast to ListItemProperty, so any other item type in the combo box
    // throws ClassCastException here.
    ListItemProperty item = (ListItemProperty) aComponent.getSelectedItem();

    if (item == null) {
      return "";
    } else {
      String returnValue;
      String value = item.getLabel();

      // A null or blank label yields "", so the result is never null.
      if (value == null || value != null
        && (value = value.trim()).length() == 0) {
        returnValue = "";
      } else {
        returnValue = value;
      }

      return returnValue;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#needsSave(javax.swing
   * . JComponent, java.lang.Object)
   */
  public boolean needsSave(JComboBox aComponent, String aCurrentValue) {
    String newValue = getValue(aComponent, aCurrentValue);
    // A stored null therefore always counts as changed, while "Ace" against "Ace" does not.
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
  public void setValue(String aValue, JComboBox aComponent) {

    String scriptValue = aValue;
    if (scriptValue == null) {
      scriptValue = null;
    } else {
      scriptValue = (scriptValue = scriptValue.trim()).length() == 0 ? null
        : scriptValue;
    }

    // Only CharSheetComponent subclasses get the script hook; a plain JComboBox goes straight to
    // selection.
    if (aComponent instanceof CharSheetComponent) {
      CharSheetComponent sheetComponent = (CharSheetComponent) aComponent;
      if (sheetComponent.executeOnSetValueScript(scriptValue)) {
        return;
      }
    }

    // The text is wrapped in a new ListItemProperty, so finding the matching entry depends on
    // ListItemProperty equality. A null text is wrapped as well rather than clearing the
    // selection.
    aComponent.setSelectedItem(new ListItemProperty(scriptValue));
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getInstance(javax
   * .swing.JComponent, net.renrolor.chartool.ui.charsheet.CharSheetController)
   */
  public Delegate getInstance(final JComboBox aComponent,
    final CharSheetController aController) {

    aComponent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aE) {
        update(aComponent, aController);
      }
    });
    return super.getInstance(aComponent, aController);
  }
}
