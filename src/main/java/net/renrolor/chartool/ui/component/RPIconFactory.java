package net.renrolor.chartool.ui.component;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Makes icons for descriptions. A description is a class-path resource, an image file path or a
 * URL, tried in that order. Icons are kept by description and size, so a table asking for the
 * same cell again gets the same icon.
 *
 */
public class RPIconFactory {
    private static final RPIconFactory INSTANCE = new RPIconFactory();

    private final Map<String, RPIcon> icons = new HashMap<String, RPIcon>();

    public static RPIconFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the icon for a description. The image is loaded at once (the name is kept for its
     * callers) and scaled to the size when both are greater than 0. A description that can't be
     * loaded gives an icon with just the description.
     *
     * @param aDescription the class-path resource, image file path or URL of the image.
     * @param aWidth the width to scale to, or 0 or less for the image's own size.
     * @param aHeight the height to scale to, or 0 or less for the image's own size.
     * @return the icon, never null.
     */
    public synchronized RPIcon asyncGet(String aDescription, int aWidth, int aHeight) {
        String key = aWidth + "x" + aHeight + ":" + aDescription;
        RPIcon icon = icons.get(key);
        if (icon == null) {
            icon = new RPIcon(aDescription);
            BufferedImage image = readImage(aDescription);
            if (image != null) {
                if ((aWidth > 0) && (aHeight > 0)) {
                    BufferedImage scaled = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = scaled.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(image, 0, 0, aWidth, aHeight, null);
                    g.dispose();
                    image = scaled;
                }
                icon.setImage(image);
            }
            icons.put(key, icon);
        }
        return icon;
    }

    /**
     * Reads the image named by a description, or null if it can't be read.
     */
    private BufferedImage readImage(String aDescription) {
        if ((aDescription == null) || (aDescription.trim().length() == 0)) {
            return null;
        }
        try {
            URL url = RPIconFactory.class.getResource(aDescription.startsWith("/") ? aDescription : "/" + aDescription);
            if (url == null) {
                File file = new File(aDescription);
                url = (file.isFile() ? file.toURI().toURL() : new URL(aDescription));
            }
            return ImageIO.read(url);
        } catch (IOException e) {
            return null;
        }
    }
}
