// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.elements;

/** The options of a dashboard element's look. */
public final class UIElement {

    private UIElement() {
    }

    /** How a cube shows its values. */
    public enum LookAndFeelType {
        Strukturansicht, Pivottabelle
    }

    /** What an element's caption or tooltip shows. */
    public enum TitleType {
        None, ElementName, Custom
    }
}
