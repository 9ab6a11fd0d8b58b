// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;

/** A value source in the FI data model. */
public class FIValueSourceConfiguration extends ValueSourceConfiguration {

    private final FICategoryContainer fiCategoryContainer;

    public FIValueSourceConfiguration(ValueSourceCapable.ValueSource valueSource, FICategoryContainer fiCategoryContainer) {
        super(valueSource);
        this.fiCategoryContainer = fiCategoryContainer;
    }

    public FICategoryContainer getFiCategoryContainer() {
        return fiCategoryContainer;
    }
    @Override
    public calnolio.api.dashboard.fidataaccess.FICategory getFICategory() {
        return fiCategoryContainer == null ? null : fiCategoryContainer.getFICategory();
    }
}
