// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section;

import javax.swing.JComponent;

/** A part of the application window made by a section generator. */
public interface Section {

    JComponent getPanel();

    String getKey();

    /** The context of what the section shows. */
    com.calnolio.lisa.ui.UIContext getUIContext();
}
