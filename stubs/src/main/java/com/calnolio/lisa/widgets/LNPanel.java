// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JPanel;

import ln.ui_x.XComponent;

public class LNPanel extends JPanel implements XComponent {
}
