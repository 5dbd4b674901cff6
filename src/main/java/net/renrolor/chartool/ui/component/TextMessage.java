package net.renrolor.chartool.ui.component;

/**
 * A text message for a {@link Messenger}.
 *
 */
public class TextMessage {
    private final String text;

    /**
     * Creates a message.
     *
     * @param aChannel
     *            The channel of the message
     * @param aFrom
     *            Who sent the message, or null
     * @param aTo
     *            Who the message is for, or null
     * @param aText
     *            The text of the message
     */
    public TextMessage(int aChannel, Object aFrom, Object aTo, String aText) {
        text = aText;
    }

    /** The text of the message. */
    public String getText() {
        return text;
    }
}
