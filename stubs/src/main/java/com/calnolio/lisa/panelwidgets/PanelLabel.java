// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import javax.swing.JLabel;

/** A label that shows a value of a panel model. */
public class PanelLabel extends JLabel {
}
