package net.renrolor.chartool.model.property;

/**
 * Who can see a property. Each constant is a bit of the visibility bitmap of a
 * {@link PropertyDescriptor}; a bitmap of 0 is {@link #BY_EVERYONE}.
 *
 */
public enum PropertyVisibility {
    /** Seen by everyone: no restricting bit. */
    BY_EVERYONE(0);

    private final int bit;

    private PropertyVisibility(int aBit) {
        bit = aBit;
    }

    public int getBit() {
        return bit;
    }

    /**
     * Write a bitmap as text: the names of its set bits separated by ',' (bits without a name
     * as a number), or "BY_EVERYONE" for 0. {@link #parseVisibility(String)} reads it back.
     *
     * @param aBitmap the visibility bitmap.
     * @return the non-null text of the bitmap.
     */
    public static String toString(int aBitmap) {
        if (aBitmap == 0)
            return BY_EVERYONE.name();
        StringBuilder sb = new StringBuilder();
        int rest = aBitmap;
        for (PropertyVisibility v : values()) {
            if (v.bit != 0 && (aBitmap & v.bit) == v.bit) {
                sb.append(sb.length() == 0 ? "" : ",").append(v.name());
                rest &= ~v.bit;
            }
        }
        if (rest != 0)
            sb.append(sb.length() == 0 ? "" : ",").append(rest);
        return sb.toString();
    }

    /**
     * Read a bitmap written by {@link #toString(int)}.
     *
     * @param aText the text; null or blank gives 0 (BY_EVERYONE).
     * @return the bitmap.
     * @throws IllegalArgumentException if a part is neither a visibility name nor a number.
     */
    public static int parseVisibility(String aText) {
        int bitmap = 0;
        if (aText == null)
            return bitmap;
        for (String part : aText.split(",")) {
            part = part.trim();
            if (part.length() == 0)
                continue;
            if (part.matches("-?\\d+"))
                bitmap |= Integer.parseInt(part);
            else
                bitmap |= valueOf(part).getBit();
        }
        return bitmap;
    }
}
