// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import javax.swing.JComponent;

/** A component a section shows in the title of the detail panel. */
public interface DetailPanelTitleComponent {

    JComponent getComponent();
}
