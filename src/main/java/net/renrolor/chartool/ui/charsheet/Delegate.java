package net.renrolor.chartool.ui.charsheet;

/**
 * Binds a property of the char sheet's data to a component. The controller keeps one for each
 * bound component, as given by {@link ComponentDelegate#getInstance}.
 */
public interface Delegate {
}
