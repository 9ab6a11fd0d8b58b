// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.dom.taxonomy.elements.DimensionReconciliationRestrictionContainer;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import ln.base_data.other.UUID;

/** The pivot table of a cube; its background dimensions fix elements not shown as rows or columns. */
public class PivotCubeElementPanel implements ActivatableDashboardComponent {

    private PartnerDimensionNode partnerDimension;
    private final List<DimensionReconciliationRestrictionContainer> restrictions = new ArrayList<>();

    public void updateBackgroundDimensions(PartnerDimensionNode partnerDimension, UUID partner, List<DimensionReconciliationRestrictionContainer> restrictions) {
        this.partnerDimension = partnerDimension;
        this.restrictions.clear();
        this.restrictions.addAll(restrictions);
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }
}
