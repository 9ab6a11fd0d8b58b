// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.i18n.UIText;

/** The tab that lists where the node is used; the stand-in's model keeps no usages, so it says none. */
public class UsagesTab extends DPSectionTab {

    public UsagesTab() {
        super(UIText.DE("Verwendungen"));
    }

    @Override
    protected void initDPSection(DPSection section) {
    }

    @Override
    protected void initUI() {
        add(0, 0, LNLabel.createCaption(UIText.DE("Keine Verwendungen.")));
    }
}
