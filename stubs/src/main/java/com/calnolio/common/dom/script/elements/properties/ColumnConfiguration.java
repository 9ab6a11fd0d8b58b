// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.properties;

import java.io.Serializable;

import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;

/** A column: name and data type. */
public class ColumnConfiguration implements Serializable {

    private final String name;
    private final StaticDataTypeBuilder dataType;

    public ColumnConfiguration(String name, StaticDataTypeBuilder dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public StaticDataTypeBuilder getDataType() {
        return dataType;
    }

    private com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration valueSourceConfiguration;

    public ColumnConfiguration(String name, StaticDataTypeBuilder dataType,
                               com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration valueSourceConfiguration) {
        this(name, dataType);
        this.valueSourceConfiguration = valueSourceConfiguration;
    }

    /** Where the column takes its values from, null for none. */
    public com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration getValueSourceConfiguration() {
        return valueSourceConfiguration;
    }
}
