// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.help;

import java.awt.Component;

import javax.swing.JButton;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.layout.FormLayout;

/** Opens the help pages. */
public final class HelpManager {

    private HelpManager() {
    }

    /** A "?" button at the given cell that names the help page of the holder. */
    public static void addNewElementHelpButton(HelpIDHolder holder, UIContext context, FormLayout layout, Component owner, int column, int row) {
        HelpID id = holder.getHelpID();
        JButton button = new JButton("?");
        button.setToolTipText(id == null ? null : id.toString());
        button.setEnabled(id != null);
        layout.add(column, row, button);
    }
}
