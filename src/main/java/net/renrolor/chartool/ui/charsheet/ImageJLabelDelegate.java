package net.renrolor.chartool.ui.charsheet;

import javax.swing.JLabel;

import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.ui.charsheet.component.CharSheetComponent;
import net.renrolor.chartool.ui.component.RPIcon;
import net.renrolor.chartool.ui.component.RPIconFactory;

/**
 * Shows an image property as a label's icon, scaled to fit the label. It is display only: getValue
 * returns the stored value, and needsSave is always false.
 */
public class ImageJLabelDelegate extends ComponentDelegate<JLabel, Object> {

    ImageJLabelDelegate() {
        super(PropertyDescriptorType.IMAGE, JLabel.class);
    }

    public Object getValue(JLabel aComponent, Object aCurrentValue) {
        return aCurrentValue;
    }

    public boolean needsSave(JLabel aComponent, Object aCurrentValue) {
        return false;
    }

    public void setValue(Object aValue, JLabel aComponent) {
        if (aComponent instanceof CharSheetComponent && ((CharSheetComponent) aComponent).executeOnSetValueScript(aValue))
            return;
        setImageValue(aValue, aComponent);
    }

    /**
     * Shows an RPIcon as the label's icon, scaled to fit the label keeping its proportions (at its
     * own size while the label has none). Any other value clears the icon.
     */
    public static void setImageValue(Object aValue, JLabel aLabel) {
        if (!(aValue instanceof RPIcon)) {
            aLabel.setIcon(null);
            return;
        }
        String description = ((RPIcon) aValue).getDescription();
        RPIcon icon = RPIconFactory.getInstance().asyncGet(description, -1, -1);
        int width = aLabel.getWidth();
        int height = aLabel.getHeight();
        if (width > 0 && height > 0 && icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
            double scale = Math.min((double) width / icon.getIconWidth(), (double) height / icon.getIconHeight());
            icon = RPIconFactory.getInstance().asyncGet(description, Math.max(1, (int) (icon.getIconWidth() * scale)),
                    Math.max(1, (int) (icon.getIconHeight() * scale)));
        }
        aLabel.setIcon(icon);
    }
}
