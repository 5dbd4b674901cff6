package net.renrolor.chartool.ui.component;

/**
 * Shows messages to the user.
 *
 */
public interface Messenger {
    void addMessage(TextMessage aMessage);
}
