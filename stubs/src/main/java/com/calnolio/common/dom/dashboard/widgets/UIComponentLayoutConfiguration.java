// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.widgets;

import java.io.Serializable;

import com.calnolio.common.dom.dashboard.elements.UIElement;

/** How a component lays out its content. */
public class UIComponentLayoutConfiguration implements Serializable {

    /** How a container shows its children. */
    public enum LayoutType {
        Vertical, Horizontal, Tabs
    }

    private UIElement.LookAndFeelType selectedLookAndFeelType = UIElement.LookAndFeelType.Strukturansicht;

    public void setSelectedLookAndFeelType(UIElement.LookAndFeelType lookAndFeelType) {
        this.selectedLookAndFeelType = lookAndFeelType;
    }
}
