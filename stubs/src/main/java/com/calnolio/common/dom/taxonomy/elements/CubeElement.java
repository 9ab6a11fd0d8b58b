// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A cube: its concepts have its dimensions. */
public class CubeElement extends AbstractTaxonomyDashboardComponentElement {

    private final List<DimensionElement> dimensionList = new ArrayList<>();

    public List<DimensionElement> getDimensionList() {
        return dimensionList;
    }

    /** The dimension whose elements the cube's rows drill down into, null for none. */
    public DimensionElement getRowDrillDownDimension() {
        return property("keyRowDrillDownDimension", null);
    }

    private final com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration layoutConfiguration = new com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration();

    public com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration getLayoutConfiguration() {
        return layoutConfiguration;
    }

    /** The dimension of the cube's columns, null for none. */
    public DimensionElement getColumnDimension() {
        return property("keyColumnDimension", null);
    }

    public com.calnolio.common.dom.taxonomy.sections.CubeWriteProtectionSupport getWriteProtectionSupport() {
        return new com.calnolio.common.dom.taxonomy.sections.CubeWriteProtectionSupport(this);
    }

    @Override
    public void fillHTTPOutputMap(java.util.Map<String, String> httpOutputMap) {
        putHttpOutput(httpOutputMap, "CubeColumnDimension", getColumnDimension(), "CubeRowDimension", getRowDrillDownDimension());
    }

    @Override
    public java.util.Iterator<java.util.Map<String, String>> getHttpOutputDimensionIterator() {
        return dimensionList.stream().map(dimension -> java.util.Map.of("CubeDimension", dimension.getIdentifier())).iterator();
    }
}
