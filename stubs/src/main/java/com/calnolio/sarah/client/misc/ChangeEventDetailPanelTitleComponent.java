// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.misc;

import javax.swing.JComponent;
import javax.swing.JLabel;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;

/** The title component that opens the change protocol of the panel's node. */
public class ChangeEventDetailPanelTitleComponent implements DetailPanelTitleComponent {

    private final DetailPanelContext<?> context;

    public ChangeEventDetailPanelTitleComponent(DetailPanelContext<?> context) {
        this.context = context;
    }

    @Override
    public JComponent getComponent() {
        return new JLabel("\u00c4nderungsprotokoll");
    }
}
