// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe;

import javax.swing.JComponent;

/** The window area that a view lives in. */
public interface UIContainer {

    JComponent getJComponent();
}
