package net.renrolor.chartool.ui.component;

/**
 * A text message for a {@link Messenger}. TODO: filled in by the scripts work.
 *
 */
public class TextMessage {
    private final String text;

    public TextMessage(int aChannel, Object aFrom, Object aTo, String aText) {
        text = aText;
    }

    public String getText() {
        return text;
    }
}
