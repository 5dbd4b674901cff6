package net.renrolor.chartool.model.property;

/**
 * The value of a SLOT property: the chosen row of a data type. TODO: filled in by the model work.
 *
 */
public class SlotPropertyValue extends PropertyMap {
    private String type;
    private String name;

    public SlotPropertyValue() {
    }

    public SlotPropertyValue(String aSlotDataType) {
        type = aSlotDataType;
    }

    public SlotPropertyValue(String aSlotDataType, String aValue) {
        type = aSlotDataType;
        name = aValue;
    }

    public SlotPropertyValue(PropertyMap aRow, String aTableName) {
        type = aTableName;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getType() {
        return type;
    }
}
