package net.renrolor.chartool.model.property;

import java.util.Map;

/**
 * The value of a SLOT property: the chosen row of a data type. It holds the row's values and is
 * named by the row's name (what is stored for the slot).
 *
 */
public class SlotPropertyValue extends PropertyMap {
    private String type;
    private String name;

    /** An empty slot of no data type. */
    public SlotPropertyValue() {
    }

    /**
     * An empty slot.
     *
     * @param aSlotDataType the data type of the rows it may hold.
     */
    public SlotPropertyValue(String aSlotDataType) {
        type = aSlotDataType;
    }

    /**
     * A slot naming its row.
     *
     * @param aSlotDataType the data type of the rows it may hold.
     * @param aValue the name of the row.
     */
    public SlotPropertyValue(String aSlotDataType, String aValue) {
        type = aSlotDataType;
        name = aValue;
    }

    /**
     * A slot holding a copy of a row: its values, key, descriptors and user extension flag.
     *
     * @param aRow the row.
     * @param aTableName the data type (table) of the row.
     */
    public SlotPropertyValue(PropertyMap aRow, String aTableName) {
        type = aTableName;
        setKey(aRow.getKey());
        setPropertyDescriptors(aRow.getPropertyDescriptors());
        setUserExtensionRecord(aRow.isUserExtensionRecord());
        for (Map.Entry<String, Object> entry : aRow.entrySet())
            put(entry.getKey(), entry.getValue());
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    /**
     * @return the data type of the row.
     */
    public String getType() {
        return type;
    }
}
