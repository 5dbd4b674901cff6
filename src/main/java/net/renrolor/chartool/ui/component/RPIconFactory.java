package net.renrolor.chartool.ui.component;

/**
 * Makes icons for descriptions. TODO: filled in by the table-model work.
 *
 */
public class RPIconFactory {
    private static final RPIconFactory INSTANCE = new RPIconFactory();

    public static RPIconFactory getInstance() {
        return INSTANCE;
    }

    public RPIcon asyncGet(String aDescription, int aWidth, int aHeight) {
        return new RPIcon(aDescription);
    }
}
