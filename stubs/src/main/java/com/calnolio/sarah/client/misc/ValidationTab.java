// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;

import ln.base_data.i18n.UIName;

/** The tab of a script's validation messages. */
public class ValidationTab extends DPSectionTab {

    public ValidationTab() {
        super(UIName.DE("Validierung"));
    }

    @Override
    protected void initDPSection(DPSection section) {
    }
}
