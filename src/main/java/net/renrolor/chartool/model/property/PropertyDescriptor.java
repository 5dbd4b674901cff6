package net.renrolor.chartool.model.property;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.renrolor.chartool.model.xml.ConverterSupport;

/**
 * PropertyDescriptors hold the meta data about a property. This includes its name, column name,
 * display name, type and how the property is to be used. See the enum {@link PropertyDescriptorType}
 * for more information.
 *
 */
@XStreamAlias("property")
@XStreamConverter(PropertyDescriptor.PropertyDescriptorConverter.class)
public class PropertyDescriptor implements Cloneable {

    /** The name of the property as used through out the character template. */
    private String propertyName;

    /** The name to be displayed in the characters editor */
    private String displayName;

    /** The default name of the column in the characters SQL database. */
    private String columnName;

    /** An open descrition of this property */
    private String description;

    /** The script of the property. */
    private String script;

    /** The type of the property. */
    private PropertyDescriptorType type;

    /** A bitmap for the various roles that can see and/or modify this property */
    private int visibility;

    /** The child property descriptors of a MAP or SLOT type property. */
    private PropertyDescriptorMap mapProperties;

    /** The name of the property set this property was loaded from. */
    private String propertySetName;

    /** If type = MAP, then the mapProperties will inherit from this propertySetName. */
    private String extendingPropertySetName;

    /** The group within the ownership page that this property should list within. */
    private String group;

    /**
     * If this property represents a LIST, this is the PropertyDescriptor for an individual item
     * in the list.
     */
    private PropertyDescriptor listValueDescriptor;

    /** If PropertyType.SLOT, then this is the data type used to resolve the child properties */
    private String slotDataType;

    /** If PropertyType.SLOT, then this flags the slot as being modifiable (true) or read-only (false) */
    private boolean slotModifiable;

    /** The custom game property name of this property. */
    private String gamePropertyName;

    /** Default value */
    private Object defaultValue;

    /** Whether the values of the script may be cached. Default is to cache values. */
    private boolean cacheableScriptValue = true;

    /** The script type used when a script doesn't name one. */
    public static final String DEFAULT_SCRIPT_TYPE = "RPScript";

    /** A cache for the scripts. */
    private static final Map<String, ScriptCacheValue> SCRIPT_CACHE = new HashMap<String, ScriptCacheValue>();

    /** The logger. */
    private static final Logger LOGGER = Logger.getLogger(PropertyDescriptor.class.getName());

    /**
     * Create a basic string property
     *
     * @param aPropertyName a non-null, non-blank string for the name of the property.
     */
    public PropertyDescriptor(String aPropertyName) {
        this(aPropertyName, PropertyDescriptorType.STRING, null, null, null);
    }

    /**
     * Create a basic typed property
     *
     * @param aPropertyName a non-null, non-blank string for the name of the property.
     * @param aType a non-null PropertyDescriptorType.
     */
    public PropertyDescriptor(String aPropertyName, PropertyDescriptorType aType) {
        this(aPropertyName, aType, null, null, null);
    }

    /**
     * Create a basic string property
     *
     * @param aPropertyName a non-null, non-blank string for the name of the property.
     * @param aDisplayName A possible null/blank string for the name to display in the character editor.
     * @param aColumnName A possible null/blank string for the name of the column in the database.
     * @param aDescription A open description of this property.
     */
    public PropertyDescriptor(String aPropertyName, String aDisplayName, String aColumnName, String aDescription) {
        this(aPropertyName, PropertyDescriptorType.STRING, aDisplayName, aColumnName, aDescription);
    }

    /**
     * Create a new property. If the property name is not valid (see {@link #validatePropertyName(String)})
     * then an {@link IllegalArgumentException} is thrown.
     *
     * @param aPropertyName a non-null, non-blank string for the name of the property.
     * @param aType The PropertyDescriptorType (a non-null) for this property.
     * @param aDisplayName the name to be displayed in the character editor. If null or blank then
     *            {@link #propertyToDisplayName(String)} is used to make it from the property name.
     * @param aColumnName the name of the column in the database where this property will be saved. If null or blank then
     *            {@link #propertyToColumnName(String)} is used to make it from the property name.
     * @param aDescription The comments about this property.
     *
     * @see #PropertyDescriptor(String)
     */
    public PropertyDescriptor(String aPropertyName, PropertyDescriptorType aType, String aDisplayName, String aColumnName, String aDescription) {
        assert aPropertyName != null : "A property name is required but null was passed";
        assert aType != null : "A property type is required but null was passed";

        // The asserts only run with -ea. An invalid name still fails here with an
        // IllegalArgumentException from the validation.
        setPropertyName(aPropertyName);
        setType(aType);

        // Blank names are trimmed, and a trimmed non-blank value is the one stored. A null or
        // blank name falls back to the name derived from the property name.
        if (aColumnName == null || (aColumnName = aColumnName.trim()).length() == 0) {
            columnName = PropertyDescriptor.propertyToColumnName(aPropertyName);
        } else {
            columnName = aColumnName;
        }

        if (aDisplayName == null || (aDisplayName = aDisplayName.trim()).length() == 0) {
            displayName = PropertyDescriptor.propertyToDisplayName(aPropertyName);
        } else {
            displayName = aDisplayName;
        }

        // A non-blank description is stored as given, untrimmed. A blank one leaves description
        // null.
        if (aDescription != null && aDescription.trim().length() > 0) {
            description = aDescription;
        }
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String aColumnName) {
        columnName = aColumnName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String aDisplayName) {
        displayName = aDisplayName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Set the property name to a number. This skips the property name validation. The property name is made a string
     * of the value, and both the columnName and the displayName are the same as the property name.
     *
     * @param name the number to store.
     *
     */
    void setPropertyName(int name) {
        // Numeric names would fail validatePropertyName, because they must start with a letter.
        // For example, 3 gives "3" as the property, display and column name.
        propertyName = Integer.toString(name);
        displayName = propertyName;
        columnName = propertyName;
    }

    /**
     * Set the name of this property. See {@link #validatePropertyName(String)} for the rules.
     *
     * @param aPropertyName the non-null, non-blank name of the property.
     * @throws IllegalArgumentException if the name is not a valid property name.
     * @see #validatePropertyName(String)
     */
    public void setPropertyName(String aPropertyName) {
        String error = PropertyDescriptor.validatePropertyName(aPropertyName);
        if (error != null)
            throw new IllegalArgumentException(error);

        propertyName = aPropertyName;
    }

    /**
     * Get the custom code fragment for this property.
     *
     * @return the code used to create this property or null if there is none.
     */
    public String getScript() {
        return script;
    }

    /**
     * Set the custom code fragment used to create this property. A blank script is stored as null.
     *
     * @param aScript the code to be used.
     */
    public void setScript(String aScript) {
        // Surrounding white space is removed from the stored script.
        if (aScript != null && (aScript = aScript.trim()).length() == 0)
            aScript = null;
        script = aScript;
    }

    /**
     * What type of property is this? See {@link PropertyDescriptorType} for the available types.
     *
     * @return the non-null type of this property.
     */
    public PropertyDescriptorType getType() {
        return type;
    }

    /**
     * Set the property type of this property and change its inheriting map if necessary. If the type
     * changes then internal data about that type will be removed (the set of named keys for a MAP type property or
     * the named value of a SLOT type property, etc).
     *
     * @param aType the non-null new type for this property.
     */
    public void setType(PropertyDescriptorType aType) {
        if (aType == null)
            throw new IllegalArgumentException("A type is required but null was passed.");
        // Setting the same type returns early, so a MAP keeps its children and a SLOT keeps its
        // data type.
        if (aType == type)
            return;

        // Data that belongs to the old type is dropped so it can't leak into the new type. The
        // type is null only during construction, so nothing is cleared then.
        if (type != null) {
            switch (type) {
                case SCRIPT:
                    script = null;
                    break;
                case SLOT:
                    slotDataType = null;
                    // A SLOT's children are loaded lazily from its data type (see
                    // getMapProperties), so they are cleared along with the data type.
                    mapProperties = null;
                    script = null;
                    break;
                case MAP:
                    mapProperties = null;
                    break;
                case LIST:
                    listValueDescriptor = null;
                    break;
            }
        }

        type = aType;
        switch (aType) {
            // A MAP always starts with a fresh, empty child map. unmarshal relies on this to
            // extend it and to add "properties" children.
            case MAP:
                mapProperties = new PropertyDescriptorMap();
                break;
        }
    }

    /**
     * Get the child property descriptors of this property. For a SLOT property with a slot data type
     * (see {@link #getSlotDataType()}) they are looked up from the database data mapping of the
     * {@link PropertySettings} the first time they are needed.
     *
     * Note: if the slot data type is not found, a warning is logged, null is returned and the lookup is
     * repeated on the next call.
     *
     * @return the child properties of this property or null if there are none.
     */
    public PropertyDescriptorMap getMapProperties() {
        // The lookup runs only while mapProperties is null. A successful lookup is kept, so later
        // calls skip PropertySettings.
        if (type == PropertyDescriptorType.SLOT && slotDataType != null && mapProperties == null) {
            PropertyDescriptorSet set = PropertySettings.getInstance().getDatabaseDataMapping().get(slotDataType);
            if (set == null) {
                LOGGER.log(Level.WARNING,
                        new StringBuilder("The type '").append(slotDataType).append("' is not a valid data type for the game ")
                                .append(PropertySettings.getInstance().getGameName()).toString());
                return null;
            }

            // This stores the set's own map object as this slot's children.
            mapProperties = set.getProperties();
        }
        return mapProperties;
    }

    /**
     * Set the properties associated with this property. This should only be on the parsing side of our world.
     *
     * @param aMapProperties the new set of properties for this property (or null)
     * @see #getMapProperties()
     */
    public void setMapProperties(PropertyDescriptorMap aMapProperties) {
        mapProperties = aMapProperties;
    }

    /**
     * Creates a ScriptPropertyValue. The
     * script is either {@link #getScript()} or the script passed in. If the
     * resolved script is null or blank then null is returned.
     *
     * A script may start with a script type and optional properties followed by '::',
     * for example <code>type(cacheable=false)::script</code>. Without it the
     * {@link #DEFAULT_SCRIPT_TYPE} is used.
     *
     * For the default script type, a script of 'true' or 'false', a number, or a string
     * between single or double quotes returns a {@link ConstantScriptPropertyValue}.
     * Anything else returns a DefaultScriptPropertyValue whose script instance is cached
     * by the script text.
     *
     * @param script the script to use to create the value from. If this is null then
     *            {@link #getScript()} is resolved.
     *
     * @return the ScriptPropertyValue to use to resolve this property. If there is
     *         no possible value, null is returned.
     *
     * @throws IllegalStateException if this is not a calculated property ({@link #getType()} != {@link PropertyDescriptorType#SCRIPT}.
     *
     * @see PropertyValue
     * @see PropertyDescriptor
     * @see PropertyDescriptorSet
     */
    public Object createScriptValue(String script) {
        if (getType() != PropertyDescriptorType.SCRIPT)
            throw new IllegalStateException("This is not a calculated property: " + this);

        // isData is true only when the caller passed the script in. It is false when the script
        // comes from this descriptor.
        boolean isData = true;
        if (script == null) {
            script = getScript();
            isData = false;
        }

        if (script != null && (script = script.trim()).length() == 0)
            script = null;
        if (script == null)
            return null;

        // The cache key is the whole trimmed text, including any "type(...)::" prefix. The same
        // script with different prefixes gets separate entries.
        String key = script;
        ScriptCacheValue scriptInstance = SCRIPT_CACHE.get(key);
        // On a hit the stored script instance is reused. As on a miss, a cacheable value forced by
        // the prefix wins when isData is true, and otherwise this descriptor's own
        // cacheableScriptValue is used.
        if (scriptInstance != null) {
            return new DefaultScriptPropertyValue(
                    scriptInstance.script,
                    isData,
                    !isData || scriptInstance.forcedCacheable == null ? cacheableScriptValue : scriptInstance.forcedCacheable.booleanValue());
        }

        String scriptType = DEFAULT_SCRIPT_TYPE;
        Boolean cacheable = null;
        int index = script.indexOf("::");
        // Only a "::" after the first character splits off a type. For
        // "type(cacheable=false)::x+1" this gives scriptType "type(cacheable=false)" and script
        // "x+1". A script that starts with "::" is left whole and uses the default type.
        if (index > 0) {
            scriptType = script.substring(0, index).trim();
            script = script.substring(index + 2).trim();

            index = scriptType.indexOf('(');
            // The text after '(' holds ';'-separated name=value pairs. For "type(cacheable=false)"
            // the props are "cacheable=false" once the ')' is removed. Only the "cacheable" pair
            // is read, and any other name is skipped.
            if (index > 0) {
                String props = scriptType.substring(index + 1);
                scriptType = scriptType.substring(0, index).trim();
                props = props.replace(")", "");

                String siBits[] = props.split(";");
                for (String pair : siBits) {
                    String pvBits[] = pair.split("=");
                    pvBits[0] = pvBits[0].trim();
                    if (pvBits[0].equals("cacheable")) {
                        cacheable = Boolean.valueOf(pvBits[1].trim());
                    }
                }
            }
        }

        // Constants are returned before the cache is touched, so SCRIPT_CACHE only ever holds
        // non-constant scripts.
        if (scriptType.equals(DEFAULT_SCRIPT_TYPE)) {
            if (script.equalsIgnoreCase("true")) {
                return new ConstantScriptPropertyValue(Boolean.TRUE, isData);
            } else if (script.equalsIgnoreCase("false")) {
                return new ConstantScriptPropertyValue(Boolean.FALSE, isData);
            } else if ((script.startsWith("'") && script.indexOf("'", 1) == script.length() - 1)
                    || (script.startsWith("\"") && script.indexOf("\"", 1) == script.length() - 1)) {
                return new ConstantScriptPropertyValue(script.substring(1, script.length() - 1), isData);
            } else {
                try {
                    // Any text BigDecimal accepts, such as "12", "-3.5" or "1e3", becomes a
                    // numeric constant. Anything else falls through to a real script.
                    return new ConstantScriptPropertyValue(new BigDecimal(script), isData);
                } catch (NumberFormatException nfe) {
                    // Oh well, keep going...
                }
            }
        }

        // The cacheable value from the prefix is used only when isData is true. Otherwise the
        // descriptor's flag decides.
        DefaultScriptPropertyValue value = new DefaultScriptPropertyValue(script, scriptType, isData, isData && cacheable != null ? cacheable : cacheableScriptValue);

        // The cache entry keeps the prefix's cacheable value, or null when none was given. Later
        // hits can then tell a forced value from "use the descriptor flag".
        scriptInstance = new ScriptCacheValue(value.getScriptInstance(), cacheable);
        SCRIPT_CACHE.put(key, scriptInstance);

        return value;
    }

    /**
     * If this property was loaded from a PropertySet, then get the name of that property set
     *
     * @return the name string where this property was loaded from.
     */
    public String getPropertySetName() {
        return propertySetName;
    }

    /**
     * Set the name of the property set this property was loaded from.
     *
     * @param aPropertySetName the name of the property set where this property came from.
     */
    void setPropertySetName(String aPropertySetName) {
        propertySetName = aPropertySetName;
    }

    /**
     * If this property represents a list, then this returns the property descriptor to use
     * for each individual element in that list.
     *
     * @return the Property descriptor for the element values in the list or null
     *         if this is not a list ({@link #getType()} != {@link PropertyDescriptorType#LIST}).
     * @see PropertyDescriptorType#LIST
     */
    public PropertyDescriptor getListValueDescriptor() {
        return listValueDescriptor;
    }

    /**
     * Set the property descriptor to be used for each element of the list.
     *
     * @param aListValueDescriptor the PropertyDescriptor (a non-null descriptor) for each element
     *            of the list.
     */
    public void setListValueDescriptor(PropertyDescriptor aListValueDescriptor) {
        listValueDescriptor = aListValueDescriptor;
    }

    /**
     * Get the group this property is to appear in the ownership page.
     *
     * @return the group or null if not set.
     */
    public String getGroup() {
        return group;
    }

    /**
     * Set the group this property should be displayed in on the ownership page.
     *
     * @param aGroup the group to use.
     */
    public void setGroup(String aGroup) {
        group = aGroup;
    }

    /**
     * If this is a slot, then this is the name of the data type that represents this value. The child
     * properties of the slot are taken from this data type.
     * 
     * @return the name of the data mapped type or null if this is not a slot.
     * @see PropertySettings
     * @see #getMapProperties()
     */
    public String getSlotDataType() {
        return slotDataType;
    }

    /**
     * Set the name of the data type that will provide the data for this slot.
     * 
     * @param aSlotDataType the name of the data type; a blank name is stored as null.
     */
    public void setSlotDataType(String aSlotDataType) {
        // The equality check runs on the untrimmed value. A blank name is then stored as null.
        if (slotDataType == aSlotDataType || (slotDataType != null && slotDataType.equals(aSlotDataType))) {
            return;
        }
        slotDataType = aSlotDataType;
        if (slotDataType != null && (slotDataType = slotDataType.trim()).length() == 0) {
            slotDataType = null;
        }

    }

    /**
     * If this is SLOT, then this property determines whether or not it is modifiable (true) or
     * is complete data (false).
     * 
     * @return true if this is a slot that can be modified (ie. set a value) or false if this is a slot that keeps its data.
     */
    public boolean isSlotModifiable() {
        return slotModifiable;
    }

    /**
     * Set the slot to be modifiable or not.
     * 
     * @param aSlotModifiable a false if this is a slot that only has final data or true if this can be modified.
     */
    public void setSlotModifiable(boolean aSlotModifiable) {
        slotModifiable = aSlotModifiable;
    }

    /**
     * If this property extends a named property set, then this returns the name
     * of that set. The properties of that set are used as the
     * initial set of properties of this property value.
     *
     * @return the name of the extended property set or null.
     * @see PropertyDescriptorMap
     */
    public String getExtendingPropertySetName() {
        return extendingPropertySetName;
    }

    /**
     * Set the name of the property set to be used as this descriptors extension properties.
     *
     * @param aExtendingPropertySetName the name of the property set
     */
    public void setExtendingPropertySetName(String aExtendingPropertySetName) {
        extendingPropertySetName = aExtendingPropertySetName;
    }

    /**
     * Get the custom game prop name for the property.
     *
     * @return the name or null if not set yet.
     */
    public String getGamePropertyName() {
        return gamePropertyName;
    }

    /**
     * Set the custom game definition name. A null or blank name is stored as null.
     *
     * @param aGamePropertyName the name to use
     */
    public void setGamePropertyName(String aGamePropertyName) {
        if (aGamePropertyName == null || (aGamePropertyName = aGamePropertyName.trim()).length() == 0) {
            aGamePropertyName = null;
        }
        gamePropertyName = aGamePropertyName;
    }

    /**
     * If this is a script property, is the script cacheable (true) or not (false). This only
     * applies to script types.
     *
     * @return true if cacheable (default) or false if it's never cached. If not a script type, this is meaningless.
     */
    public boolean isCacheableScriptValue() {
        return cacheableScriptValue;
    }

    /**
     * Set the whether or not this name value is cacheable.
     *
     * @param aCacheableScriptValue true if cacheable.
     * @see #isCacheableScriptValue()
     */
    public void setCacheableScriptValue(boolean aCacheableScriptValue) {
        cacheableScriptValue = aCacheableScriptValue;
    }

    /**
     * Render this property descriptor as a readable string.
     *
     * @return the string describing this property.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("property name='");
        sb.append(propertyName);
        sb.append("'");
        // The column and display names are shown only when they differ from the names derived from
        // the property name, matching what marshal writes.
        if (!columnName.equals(PropertyDescriptor.propertyToColumnName(getPropertyName()))) {
            sb.append(" column='");
            sb.append(columnName);
            sb.append("'");
        }
        if (!displayName.equals(PropertyDescriptor.propertyToDisplayName(getPropertyName()))) {
            sb.append(" display='");
            sb.append(displayName);
            sb.append("'");
        }
        sb.append(" type='");
        sb.append(type);
        sb.append("'");
        if (extendingPropertySetName != null) {
            sb.append(" extending='");
            sb.append(extendingPropertySetName);
            sb.append("'");
        }
        if (propertySetName != null) {
            sb.append(" from='");
            sb.append(propertySetName);
            sb.append("'");
        }
        if (!PropertyVisibility.toString(visibility).equals(PropertyVisibility.BY_EVERYONE.name())) {
            sb.append(" visibility=");
            sb.append(PropertyVisibility.toString(visibility));
        }
        if (group != null) {
            sb.append(" group='");
            sb.append(group);
            sb.append("'");
        }
        if (slotDataType != null) {
            sb.append(" slot-data-type='");
            sb.append(slotDataType);
            sb.append("'");
        }
        if (gamePropertyName != null) {
            sb.append(" game-property='");
            sb.append(gamePropertyName);
            sb.append("'");
        }
        if (mapProperties != null && !mapProperties.isEmpty()) {
            sb.append(" children=");
            sb.append(mapProperties.size());
        }
        if (description != null) {
            sb.append(" description='");
            sb.append(description);
            sb.append("'");
        }
        if (listValueDescriptor != null) {
            sb.append("\n   list-value=");
            sb.append(listValueDescriptor.toString());
        }
        // Multi-line scripts are left out so the description stays readable.
        if (script != null && !script.contains("\n")) {
            sb.append("\n   script");
            if (!cacheableScriptValue) {
                sb.append("(not cacheable)");
            }
            sb.append("='");
            sb.append(script);
            sb.append("'");
        }
        return sb.toString();
    }

    /**
     * Clone this instance.
     *
     * @return a non-null cloned instance of this object.
     */
    @Override
    public Object clone() {
        try {
            // Object.clone copies field references, so the clone shares mapProperties,
            // listValueDescriptor and defaultValue with this instance.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Can't clone?");
        }
    }

    /**
     * Make a column name from the given camel case name
     * (it is uppercase with underscores).
     *
     * @param propertyName the non-null property name to turnin into a column name.
     * @return the non-null column name for the given raw name.
     */
    public static String propertyToColumnName(String propertyName) {
        // An uppercase letter gets a '_' before it unless it is the first or last character or
        // sits inside a run of capitals. In a run, only the capital that starts a new word is
        // split. Examples: "fooBar" gives "FOO_BAR", "fooBarBAM" gives "FOO_BAR_BAM", and
        // "XMLFile" gives "XML_FILE".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < propertyName.length(); i++) {
            if (Character.isUpperCase(propertyName.charAt(i))) {
                if (i != 0 && i != propertyName.length() - 1) {
                    if (!Character.isUpperCase(propertyName.charAt(i + 1)) || Character.isLowerCase(propertyName.charAt(i - 1))) {
                        sb.append('_');
                    }
                }
            }
            sb.append(Character.toUpperCase(propertyName.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Make a suitable display name with proper spacing between the words of the given property
     * name. A space is inserted before an uppercase character, but if there are more than two capitol
     * letters in a row, the last letter is still kept with the word it's ahead of.
     *
     * @param propertyName the non-null property name to turn into a display name.
     * @return the non-null display name for the given raw name.
     *         <PRE>
     *    fooBar -> Foo Bar
     *    FooBar -> Foo Bar
     *    fooBarBAM -> Foo Bar BAM
     *         </PRE>
     */
    public static String propertyToDisplayName(String propertyName) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < propertyName.length(); i++) {
            char c = propertyName.charAt(i);
            // This uses the same word-break rule as propertyToColumnName, with a space instead of
            // '_'. Only the first character is uppercased. For example, "XMLFile" gives "XML
            // File".
            if (Character.isUpperCase(c) && i != 0 && i != propertyName.length() - 1
                    && (!Character.isUpperCase(propertyName.charAt(i + 1)) || Character.isLowerCase(propertyName.charAt(i - 1)))) {
                sb.append(' ');
            } else if (i == 0) {
                c = Character.toUpperCase(c);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Determine if the given name is a valid property name. Names may not contain white space,
     * must begin with a letter and may only contain letters, digits and dashes.
     * 
     * @param aName the name to validate.
     * @return null if ok or a user-readable string stating the problem.
     */
    public static String validatePropertyName(String aName) {
        // The checks run in this order, so a name gets the message for the first rule it breaks.
        // "foo-bar2" passes, "2foo" fails the second check and "foo.bar" fails the third. A null
        // name throws a NullPointerException.
        if (aName.matches(".*?\\s.*")) {
            return "Custom property names may not contain white space";
        }

        if (!aName.matches("[A-Za-z].*")) {
            return "The first character of a custom property name may only be an alphabetic character or an underscore '_'";
        }

        if (!aName.matches("[A-Za-z0-9\\-]*")) {
            return "Custom property names may only contain alphanumeric characters, underscores '_', and dash '-'";
        }
        return null;
    }

    /**
     * Get the visibility bitmap. See {@link PropertyVisibility} for more.
     *
     * @return the bitmap.
     */
    public int getVisibility() {
        return visibility;
    }

    /**
     * Set all the visibility flags as a bitmap.
     *
     * @param aVisibility the new flags.
     */
    public void setVisibility(int aVisibility) {
        visibility = aVisibility;
    }

    /**
     * Set the visibility flags.
     *
     * @param theVisibilities the list of flags to set.
     */
    public void setVisibility(PropertyVisibility... theVisibilities) {
        // The bitmap is replaced, not merged. An empty argument list leaves visibility at 0.
        visibility = 0;
        for (PropertyVisibility aVisibility : theVisibilities) {
            visibility |= aVisibility.getBit();
        }
    }

    /**
     * Get the default value for this property
     *
     * @return the default value of the property.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Set the default value for this property. This value needs to be of the proper type. So for a STRING, this
     * should not return a BigDecimal value.
     *
     * @param aDefaultValue the new default value.
     */
    public void setDefaultValue(Object aDefaultValue) {
        defaultValue = aDefaultValue;
    }

    /**
     * XStream converter for reading and writing property descriptors as XML.
     *
     */
    public static class PropertyDescriptorConverter extends ConverterSupport implements Converter {

        public PropertyDescriptorConverter() {
        }

        /**
         * Write the given property descriptor as attributes and child nodes.
         *
         * @param aSource the non-null property descriptor to be marshalled.
         * @param aWriter the writer to write to.
         * @param aContext the non-null context container
         */
        public void marshal(Object aSource, HierarchicalStreamWriter aWriter, MarshallingContext aContext) {
            PropertyDescriptor pd = (PropertyDescriptor) aSource;
            aWriter.addAttribute("name", pd.getPropertyName());
            // Column and display names are written only when they differ from the derived ones.
            // unmarshal derives them again when the attribute is missing, so the round trip keeps
            // the same values.
            if (!pd.getColumnName().equals(PropertyDescriptor.propertyToColumnName(pd.getPropertyName()))) {
                aWriter.addAttribute("column", pd.getColumnName());
            }
            if (!pd.getDisplayName().equals(PropertyDescriptor.propertyToDisplayName(pd.getPropertyName()))) {
                aWriter.addAttribute("display", pd.getDisplayName());
            }
            // STRING is the default type on read, so it is never written.
            if (!pd.getType().equals(PropertyDescriptorType.STRING)) {
                aWriter.addAttribute("type", pd.getType().toString());
            }
            if (pd.extendingPropertySetName != null) {
                aWriter.addAttribute("extends", pd.extendingPropertySetName);
            }
            if (pd.group != null) {
                aWriter.addAttribute("group", pd.group);
            }
            if (pd.slotDataType != null) {
                aWriter.addAttribute("data", pd.slotDataType);
            }
            String visible = PropertyVisibility.toString(pd.visibility);
            if (!visible.equals(PropertyVisibility.BY_EVERYONE.name())) {
                aWriter.addAttribute("visibility", visible);
            }
            if (pd.isSlotModifiable()) {
                aWriter.addAttribute("slot", "modifiable");
            }
            if (pd.getGamePropertyName() != null) {
                aWriter.addAttribute("game-prop", pd.getGamePropertyName());
            }
            if (pd.getDefaultValue() != null) {
                // The default value is turned into text by the property's own type, and unmarshal
                // reads it back with the same type.
                aWriter.addAttribute("default", pd.getType().propertyToString(pd.getDefaultValue(), null));
            }

            if (pd.getDescription() != null && pd.getDescription().trim().length() > 0) {
                writeNode(aWriter, "description", pd.getDescription().trim());
            }

            String script = pd.getScript();
            // A blank script counts as no script.
            if (script == null || (script = script.trim()).length() == 0)
                script = null;

            // A SCRIPT property always gets a script node, even an empty one. Other types get one
            // only when they have a script.
            if (script != null || pd.getType() == PropertyDescriptorType.SCRIPT) {
                writeCDATANode(aWriter, "script", script, "cacheable", pd.isCacheableScriptValue() ? null : "false");
            }

            switch (pd.getType()) {
                case MAP:
                    // For MAP, getMapProperties returns the stored map, so no data type lookup
                    // happens here.
                    if (pd.getMapProperties() != null) {
                        writeNode(aWriter, aContext, "properties", pd.getMapProperties());
                    }
                    break;
                case LIST:
                    if (pd.getListValueDescriptor() != null) {
                        writeNode(aWriter, aContext, "property", pd.getListValueDescriptor());
                    }
                    break;
            }
        }

        /**
         * A {@link PropertyDescriptor} object is unmarshalled from the reader.
         *
         * @param aReader the reader positioned on a property node.
         * @param aContext the non-null context container
         * @return the non-null property descriptor read.
         * @throws ConversionException if the property has no name, has an invalid default value,
         *             extension or child node.
         */
        @SuppressWarnings("unchecked")
        public Object unmarshal(HierarchicalStreamReader aReader, UnmarshallingContext aContext) {
            assert "property".equals(aReader.getNodeName()) : "Expecting property but got " + aReader.getNodeName();

            PropertyDescriptor pd;
            // With no target object a fresh descriptor is made. "name" is a placeholder that
            // passes name validation and is replaced below.
            if (aContext.currentObject() == null) {
                pd = new PropertyDescriptor("name");
            } else {
                pd = (PropertyDescriptor) aContext.currentObject();
            }

            String nm = aReader.getAttribute("name");
            // The name is checked and stored in trimmed form.
            if (nm == null || (nm = nm.trim()).length() == 0) {
                throw new ConversionException("A property descriptor must have a name");
            }
            pd.setPropertyName(nm);

            nm = aReader.getAttribute("column");
            pd.setColumnName(nm == null || (nm = nm.trim()).length() == 0 ? PropertyDescriptor.propertyToColumnName(pd.getPropertyName())
                    : nm);

            nm = aReader.getAttribute("display");
            pd.setDisplayName(nm == null || (nm = nm.trim()).length() == 0 ? PropertyDescriptor.propertyToDisplayName(pd.getPropertyName())
                    : nm);

            nm = aReader.getAttribute("type");
            // An unknown type name makes Enum.valueOf throw IllegalArgumentException. The type is
            // set before the default, extends and child nodes, because those checks and the MAP
            // child map depend on it.
            pd.setType(nm == null || (nm = nm.trim()).length() == 0 ? PropertyDescriptorType.STRING : PropertyDescriptorType
                    .valueOf(nm.toUpperCase()));

            nm = aReader.getAttribute("extends");
            pd.extendingPropertySetName = nm == null || (nm = nm.trim()).length() == 0 ? null : nm;

            nm = aReader.getAttribute("group");
            pd.group = nm == null || (nm = nm.trim()).length() == 0 ? null : nm;

            nm = aReader.getAttribute("data");
            pd.setSlotDataType(nm == null || (nm = nm.trim()).length() == 0 ? null : nm);

            nm = aReader.getAttribute("visibility");
            pd.setVisibility(PropertyVisibility.parseVisibility(nm == null || (nm = nm.trim()).length() == 0 ? null : nm));

            nm = aReader.getAttribute("slot");
            // Any value containing "modifiable" marks the slot modifiable. Nothing here sets it
            // back to false.
            if (nm != null && (nm = nm.trim()).length() > 0) {
                if (nm.contains("modifiable"))
                    pd.setSlotModifiable(true);
            }

            nm = aReader.getAttribute("game-prop");
            pd.gamePropertyName = nm == null || (nm = nm.trim()).length() == 0 ? null : nm;

            nm = aReader.getAttribute("default");
            nm = nm == null || (nm = nm.trim()).length() == 0 ? null : nm;
            if (nm != null) {
                // Only scalar types may carry a default, and it is parsed with that type.
                if (pd.getType() == PropertyDescriptorType.SCRIPT || pd.getType() == PropertyDescriptorType.LIST || pd.getType() == PropertyDescriptorType.MAP
                        || pd.getType() == PropertyDescriptorType.SLOT) {
                    throw new ConversionException(new StringBuilder("A '").append(pd.getType()).append("' property can not have a default value.").toString());
                }
                pd.defaultValue = pd.type.propertyFromString(nm, null);
            }

            // Extending needs the empty map that setType(MAP) made. Without a property set map in
            // the context, the extension is skipped and the children stay empty.
            if (pd.extendingPropertySetName != null) {
                if (pd.getType() != PropertyDescriptorType.MAP) {
                    throw new ConversionException(
                            new StringBuilder("Property '").append(pd.getPropertyName()).append("' can only extend '").append(pd.extendingPropertySetName)
                                    .append("' if it was a MAP type, but it is a ").append(pd.getType()).append(" type.").toString());
                }

                Map<String, PropertyDescriptorMap> propertySetMap = (Map<String, PropertyDescriptorMap>) aContext.get(PropertyDescriptorSet.PropertyDescriptorSetConverter.PROPERTY_SET_MAP);
                if (propertySetMap != null) {
                    pd.getMapProperties().extend(pd.extendingPropertySetName, propertySetMap, pd);
                }
            }

            while (aReader.hasMoreChildren()) {
                aReader.moveDown();

                // Child node names are matched without regard to case. Any name not listed here
                // throws a ConversionException.
                if (aReader.getNodeName().equalsIgnoreCase("description")) {
                    pd.setDescription(aReader.getValue());
                } else if (aReader.getNodeName().equalsIgnoreCase("default-value")) {
                    // Ignored
                } else if (aReader.getNodeName().equalsIgnoreCase("script")) {
                    nm = aReader.getAttribute("cacheable");
                    // A missing or blank cacheable attribute means true. Any value other than
                    // "true", in any case, gives false.
                    pd.setCacheableScriptValue(Boolean.valueOf(nm == null || (nm = nm.trim()).length() == 0 ? "true" : nm));
                    pd.setScript(aReader.getValue());
                } else if (aReader.getNodeName().equalsIgnoreCase("property")) {
                    if (pd.getType() != PropertyDescriptorType.LIST) {
                        throw new ConversionException("Single property values are only avaialable to a LIST property");
                    }
                    // This node is allowed only for LIST, so the LIST check must come after the
                    // type has been set.
                    pd.setListValueDescriptor((PropertyDescriptor) aContext.convertAnother(null, PropertyDescriptor.class));
                } else if (aReader.getNodeName().equalsIgnoreCase("properties")) {
                    // New children are added to the existing map, so properties from the extended
                    // set stay. The parsed map's default property name replaces the current one.
                    PropertyDescriptorMap child = pd.getMapProperties();
                    PropertyDescriptorMap newChildren = (PropertyDescriptorMap) aContext.convertAnother(null, PropertyDescriptorMap.class);
                    child.setDefaultPropertyName(newChildren.getDefaultPropertyName());
                    for (PropertyDescriptor descriptor : newChildren) {
                        child.put(descriptor);
                    }
                } else {
                    throw new ConversionException("Unknown node '" + aReader.getNodeName() + "' name in property descriptor");
                }
                aReader.moveUp();
            }

            return pd;
        }

        /**
         * Make sure this converter can marshal this kind of object.
         *
         * @param aType the class type to compare
         * @return true if the types match, otherwise false.
         */
        @SuppressWarnings("unchecked")
        public boolean canConvert(Class aType) {
            // Only the exact class matches, not subclasses.
            if (aType.equals(PropertyDescriptor.class))
                return true;
            return false;
        }
    }

    /**
     * The cache of the scripts. Each script is cached using the script string as a key. This
     * means that duplicate scripts will reuse the same script instance.
     *
     */
    private static class ScriptCacheValue {
        /** The script instance */
        private Script script;
        /** The optional forced cacheable value */
        private Boolean forcedCacheable;

        public ScriptCacheValue(Script aScript, Boolean isForcedCacheable) {
            script = aScript;
            forcedCacheable = isForcedCacheable;
        }
    }
}
