// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JOptionPane;

import com.calnolio.lisa.applicationframe.UIContainer;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;

public final class LNOptionPane {

    private LNOptionPane() {
    }

    public static boolean showYesNoDialog(UIContainer container, UIText title, UITextBlock message) {
        return JOptionPane.showConfirmDialog(container.getJComponent(), message.toString(), title.toString(), JOptionPane.YES_NO_OPTION)
               == JOptionPane.YES_OPTION;
    }
}
