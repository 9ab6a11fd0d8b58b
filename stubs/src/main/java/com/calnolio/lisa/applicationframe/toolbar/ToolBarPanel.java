// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.toolbar;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/** Shows a tool bar's groups in a row. */
public class ToolBarPanel extends JPanel {

    public ToolBarPanel(ToolBar toolBar) {
        super(new FlowLayout(FlowLayout.LEADING, 2, 0));
        boolean first = true;
        for (ToolBarGroup group : toolBar.getGroups()) {
            if (!first && !group.getComponents().isEmpty()) {
                add(new JSeparator(SwingConstants.VERTICAL));
            }
            group.getComponents().forEach(this::add);
            first &= group.getComponents().isEmpty();
        }
    }
}
