package net.renrolor.chartool.ui.component;

import javax.swing.ImageIcon;

/**
 * An icon with its description. The description names where the image comes from (an image
 * file path, a URL or a class-path resource) and is what gets saved; the image itself is loaded
 * by {@link RPIconFactory}. An icon whose image could not be loaded has just its description.
 *
 */
public class RPIcon extends ImageIcon {

    /**
     * @param aDescription the image file path, URL or class-path resource of the image.
     */
    public RPIcon(String aDescription) {
        setDescription(aDescription);
    }
}
