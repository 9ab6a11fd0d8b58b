// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import java.io.Serializable;

import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;

/** Where a column takes its values from. */
public class ValueSourceConfiguration implements Serializable {

    private final ValueSourceCapable.ValueSource valueSource;

    public ValueSourceConfiguration(ValueSourceCapable.ValueSource valueSource) {
        this.valueSource = valueSource;
    }

    public ValueSourceCapable.ValueSource getValueSource() {
        return valueSource;
    }
    /** The FI category of the source; null outside the FI data model. */
    public calnolio.api.dashboard.fidataaccess.FICategory getFICategory() {
        return null;
    }
}
