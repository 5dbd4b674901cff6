package net.renrolor.chartool.model.property;

import java.beans.PropertyChangeEvent;
import java.util.Map;

/**
 * Helpers of the property model. TODO: filled in by the model work.
 *
 */
public class Utils {
    public static void replaceModifierSet(PropertyChangeEvent anEvent, Map<String, Object> theHints) {
    }
}
