package net.renrolor.chartool.model.property;

import java.math.BigDecimal;

import net.renrolor.chartool.ui.component.RPIcon;

/**
 * The types of a property. Each type turns its values into text (to store them in XML or a
 * database column) and back.
 *
 */
public enum PropertyDescriptorType {
    /** Text, kept as a String. */
    STRING,
    /** A BigDecimal, written in plain notation (no exponent). */
    NUMBER,
    /** A Boolean. */
    BOOLEAN,
    /** An {@link RPIcon}, written as its description. */
    IMAGE,
    /** A script; the text is the script (with an optional "type::" prefix). */
    SCRIPT,
    /** The chosen row of a data type ({@link SlotPropertyValue}), written as the row's name. */
    SLOT,
    /** A map of child properties (not stored in a column). */
    MAP,
    /** A list of values (not stored in a column). */
    LIST;

    /**
     * Turn a value of this type into text.
     *
     * @param aValue the value, or null to use the default value.
     * @param aDefaultValue the value used when aValue is null.
     * @return the text of the value or null when both are null.
     */
    public String propertyToString(Object aValue, Object aDefaultValue) {
        Object value = (aValue == null ? aDefaultValue : aValue);
        if (value == null)
            return null;
        switch (this) {
            case NUMBER:
                if (value instanceof BigDecimal)
                    return ((BigDecimal) value).toPlainString();
                break;
            case IMAGE:
                if (value instanceof RPIcon)
                    return ((RPIcon) value).getDescription();
                break;
            case SCRIPT:
                // A String constant is written quoted, so that it reads back as the same String.
                Object constant = (value instanceof ConstantScriptPropertyValue ? ((ConstantScriptPropertyValue) value).execute(null) : null);
                if (constant instanceof String) {
                    String text = (String) constant;
                    String quote = (text.indexOf('\'') < 0 ? "'" : "\"");
                    return quote + text + quote;
                }
                if (value instanceof ScriptPropertyValue)
                    return AbstractScript.scriptString(((ScriptPropertyValue) value).getScript(), ((ScriptPropertyValue) value).getScriptType());
                if (value instanceof Script)
                    return AbstractScript.scriptString((Script) value);
                break;
            case SLOT:
                if (value instanceof SlotPropertyValue)
                    return ((SlotPropertyValue) value).getName();
                break;
        }
        return value.toString();
    }

    /**
     * Turn text into a value of this type.
     *
     * @param aText the text; null or blank gives the default value.
     * @param aDefaultValue the value for null or blank text.
     * @return the value of the text.
     * @throws NumberFormatException if a NUMBER's text is not a number.
     */
    public Object propertyFromString(String aText, Object aDefaultValue) {
        if (aText == null || aText.trim().length() == 0)
            return aDefaultValue;
        switch (this) {
            case NUMBER:
                return new BigDecimal(aText.trim());
            case BOOLEAN:
                return Boolean.valueOf(aText.trim());
            case IMAGE:
                return new RPIcon(aText.trim());
            case SLOT:
                return new SlotPropertyValue((String) null, aText);
            default:
                return aText;
        }
    }

    /**
     * Is a value of this type stored in a column of its own?
     *
     * @return false for MAP and LIST, true for the others.
     */
    public boolean isStored() {
        return this != MAP && this != LIST;
    }
}
