// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JPanel;

import ln.ui_x.XComponent;

public class LNPanel extends JPanel implements XComponent {

    /** Inside a dialog, the dialog. */
    @Override
    public ln.ui_x.XWindow getXWindowOrNull() {
        ln.ui_x.dialog.XDialog dialog = com.calnolio.lisa.widgets.util.LNSwingUtilities.getXDialogAncestor(this);
        return dialog != null ? dialog : XComponent.super.getXWindowOrNull();
    }

    /** Inside a dialog, the dialog. */
    @Override
    public ln.ui_x.XWindow getXWindow() {
        ln.ui_x.dialog.XDialog dialog = com.calnolio.lisa.widgets.util.LNSwingUtilities.getXDialogAncestor(this);
        return dialog != null ? dialog : XComponent.super.getXWindow();
    }
}
