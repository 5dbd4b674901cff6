package net.renrolor.chartool.ui.charsheet;

/**
 * Binds a property of the char sheet's data to a component.
 */
public interface Delegate {
}
