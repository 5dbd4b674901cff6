package net.renrolor.chartool.model.property;

/**
 * Who can see a property, as bits of a bitmap. TODO: filled in by the model work.
 *
 */
public enum PropertyVisibility {
    BY_EVERYONE;

    public int getBit() {
        return 0;
    }

    public static String toString(int aBitmap) {
        return BY_EVERYONE.name();
    }

    public static int parseVisibility(String aText) {
        return 0;
    }
}
