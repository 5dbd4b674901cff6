package net.renrolor.chartool.ui.charsheet.component;

import net.renrolor.chartool.ui.charsheet.CharSheetController;

/**
 * A component of the char sheet with load and set-value scripts, an indirection property and an
 * override data type.
 */
public interface CharSheetComponent {
    CharSheetController getCharSheetController();

    String getOnLoadScript();

    void setOnLoadScript(String aScript);

    String getOnSetValueScript();

    void setOnSetValueScript(String aScript);

    void setIndirectionProperty(String aProperty);

    String getIndirectionProperty();

    void setOverrideDataType(String aType);

    String getOverrideDataType();

    /** Runs the on-load script; true if it returned true. */
    boolean executeOnLoadScript();

    /** Runs the on-set-value script with the value; true if the default must not run. */
    boolean executeOnSetValueScript(Object aValue);
}
