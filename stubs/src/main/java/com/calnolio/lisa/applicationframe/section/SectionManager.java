// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section;

import javax.swing.JComponent;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;

/** The sections of a window; the current one is the section selected last, else the window itself. */
public final class SectionManager {

    private static volatile Section selected;

    private final UIContainer container;

    public SectionManager(UIContainer container) {
        this.container = container;
    }

    /** Stand-in internal: a section was selected. */
    static void setSelected(Section section) {
        selected = section;
    }

    public Section getCurrentSection() {
        Section section = selected;
        return section != null ? section : new Section() {
            @Override
            public JComponent getPanel() {
                return container.getJComponent();
            }

            @Override
            public String getKey() {
                return "";
            }

            @Override
            public UIContext getUIContext() {
                return container.getUIContext();
            }
        };
    }
}
