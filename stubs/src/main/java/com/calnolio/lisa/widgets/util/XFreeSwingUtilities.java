// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/** Window helpers. */
public final class XFreeSwingUtilities {

    private XFreeSwingUtilities() {
    }

    /** The frame or dialog the component lies in; null for none. */
    public static Window getFrameOrDialogAncestorOrNull(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof Frame || c instanceof Dialog) {
                return (Window) c;
            }
        }
        return null;
    }
}
