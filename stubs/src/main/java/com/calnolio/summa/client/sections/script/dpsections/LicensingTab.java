// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.script.dpsections;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;

import ln.base_data.i18n.UIName;

/** The tab of a script's licence module; it only shows, it grants nothing. */
public class LicensingTab extends DPSectionTab {

    public LicensingTab() {
        super(UIName.DE("Lizenzierung"));
    }

    @Override
    protected void initDPSection(DPSection section) {
    }
}
