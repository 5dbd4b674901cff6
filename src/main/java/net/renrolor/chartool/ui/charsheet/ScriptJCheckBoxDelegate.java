/*
 * Shows a SCRIPT property on a JCheckBox for display only. getValue hands back the current value
 * unchanged and needsSave is always false, so the check box never writes anything back. setValue
 * turns the incoming value into a selected state unless the component's on-set script returns
 * true.
 */
package net.renrolor.chartool.ui.charsheet;

import java.math.BigDecimal;

import javax.swing.JCheckBox;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComponent;

public class ScriptJCheckBoxDelegate extends
  ComponentDelegate<JCheckBox, Object> {

  ScriptJCheckBoxDelegate() {
    super(PropertyDescriptorType.SCRIPT, JCheckBox.class);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getValue(javax.swing
   * . JComponent, java.lang.Object)
   */
  public Object getValue(JCheckBox aComponent, Object aCurrentValue) {
    return aCurrentValue;
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#needsSave(javax.swing
   * . JComponent, java.lang.Object)
   */
  public boolean needsSave(JCheckBox aComponent, Object aCurrentValue) {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#setValue(java.lang
   * .Object, javax.swing.JComponent)
   */
  public void setValue(Object aValue, JCheckBox aComponent) {
    if (aComponent instanceof CharSheetComponent) {
      CharSheetComponent sheetComponent = (CharSheetComponent) aComponent;
      if (sheetComponent.executeOnSetValueScript(aValue)) {
        return;
      }
    }

    // A null value clears the box. A BigDecimal selects it when non-zero, so 0.00 clears it and
    // 2.5 selects it. Anything else goes through Boolean parsing of its text, so "TRUE" selects
    // the box and "yes" does not.
    if (aValue == null) {
      aComponent.setSelected(false);
    } else {
      if (aValue instanceof BigDecimal)
        aComponent.setSelected(((BigDecimal) aValue).doubleValue() != 0);
      else if (aValue instanceof Boolean)
        aComponent.setSelected(((Boolean) aValue).booleanValue());
      else
        aComponent.setSelected(new Boolean(aValue.toString()));
    }
  }
}
