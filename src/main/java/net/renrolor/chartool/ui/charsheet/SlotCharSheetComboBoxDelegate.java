package net.renrolor.chartool.ui.charsheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.SlotPropertyValue;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComboBox;

/**
 * Binds a slot property to a CharSheetComboBox whose rows come from a table. The slot holds the
 * chosen row, named from the model column.
 */
public class SlotCharSheetComboBoxDelegate extends
  ComponentDelegate<CharSheetComboBox, SlotPropertyValue> {

  private final static Logger LOGGER = Logger
    .getLogger(SlotCharSheetComboBoxDelegate.class.getName());

  SlotCharSheetComboBoxDelegate() {
    super(PropertyDescriptorType.SLOT, CharSheetComboBox.class);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getValue(javax.swing
   * . JComponent, java.lang.Object)
   */
  public SlotPropertyValue getValue(CharSheetComboBox aComponent,
    SlotPropertyValue aCurrentValue) {

    // No selected row yields null, not an empty slot.
    PropertyMap selectedRow = aComponent.getSelectedRow();

    if (selectedRow == null) {
      return null;
    }

    // We should never get a selected row that is a SlotPropertyValue but
    // it doesn't hurt to be safe.

    if (selectedRow instanceof SlotPropertyValue) {
      return (SlotPropertyValue) selectedRow;
    } else {
      // A new slot wraps the row with the combo box's table as its type and copies the model
      // column into its name. The cast assumes that column holds a String.
      SlotPropertyValue spv = new SlotPropertyValue(selectedRow, aComponent
        .getComboBoxModelTable());

      spv.setName((String) selectedRow.get(aComponent.getComboBoxModelColumn()));

      return spv;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#needsSave(javax.swing
   * . JComponent, java.lang.Object)
   */
  public boolean needsSave(CharSheetComboBox aComponent,
    SlotPropertyValue aCurrentValue) {

    // A change is judged only by the stored name against the selected row's model column. The rest
    // of the row is not compared.
    PropertyMap selectedRow = aComponent.getSelectedRow();

    // If these are both null then there is no need to save.
    if (selectedRow == null
      && (aCurrentValue == null || aCurrentValue.getName() == null)) {

      return false;
    }

    // Do we have two valid values that are not equal?

    if ((selectedRow != null) && (aCurrentValue != null)
      && (aCurrentValue.getName() != null)) {

      return (!aCurrentValue.getName().equals(
        selectedRow.get(aComponent.getComboBoxModelColumn())));
    } else {

      // Two values but one is null.
      return true;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#setValue(java.lang
   * .Object, javax.swing.JComponent)
   */
  public void setValue(SlotPropertyValue aValue, CharSheetComboBox aComponent) {

    Object scriptValue = null;

    // scriptValue stays null when there is no value, no name, or the slot's type differs from the
    // table the combo box has set. Otherwise it is the slot's name, its row's model column value.
    if (aValue == null || aValue.getName() == null) {
      scriptValue = null;

    } else {

      // Only set the selected item in the combo box if the combo box's table
      // is the selected table in the SlotPropertyValue

      if (aComponent.getComboBoxModelTable() != null
        && !aValue.getType().equals(aComponent.getComboBoxModelTable())) {

        LOGGER
          .warning("Updating a Slot value requires a CharSheetComboBox to have the comboBoxModelTable of "
            + aComponent.getComboBoxModelTable()
            + " to equal the data type for the slot which is "
            + aValue.getType() + ".");

        scriptValue = null;
      } else {
        scriptValue = aValue.getName();
      }
    }

    // A true result from the on-set-value script skips selecting the item.
    if (aComponent.executeOnSetValueScript(scriptValue)) {
      return;
    }

    // Based on the matching name selcted the item.
    aComponent.getModel().setSelectedItem(scriptValue);
  }

  /*
   * (non-Javadoc)
   * @see
   * net.renrolor.chartool.ui.charsheet.ComponentDelegate#getInstance(javax
   * .swing.JComponent, net.renrolor.chartool.ui.charsheet.CharSheetController)
   */
  public Delegate getInstance(final CharSheetComboBox aComponent,
    final CharSheetController aController) {

    // Every selection change pushes the value back through update.
    aComponent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aE) {
        update(aComponent, aController);
      }
    });
    return super.getInstance(aComponent, aController);
  }
}
