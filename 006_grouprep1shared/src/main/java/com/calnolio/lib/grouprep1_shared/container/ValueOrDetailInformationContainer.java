/*
 * Holds the options for how much instance document content is transferred. The level comes from
 * the nested enum and runs from no values up to detail information with values and comments. Two
 * further flags cover assignment tables and data sources. The object is filled only by its
 * constructor and read through getters.
 */
package com.calnolio.lib.grouprep1_shared.container;

import java.io.Serializable;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public class ValueOrDetailInformationContainer implements Serializable {

    public enum ValueOrDetailInformationEnum {
        WITHOUT_VALUES(UIText.DE("Ohne Werte")),
        WITH_DETAIL_INFORMATION(UIText.DE("Mit Detailinformationen")),
        WITH_DETAIL_INFORMATION_AND_VALUES(UIText.DE("Mit Detailinformationen und Werten")),
        WITH_DETAIL_INFORMATION_VALUES_AND_COMMENTS(UIText.DE("Mit Detailinformationen, Werten und Kommentaren"));

        private final UIText displayText;

        ValueOrDetailInformationEnum(@NotNull UIText displayText) {
            this.displayText = displayText;
        }

        /**
         * Returns the localized display text rather than the constant name, so code that needs the
         * identifier must use name().
         */
        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(displayText);
        }
    }

    private ValueOrDetailInformationEnum valueOrDetailInformationEnum;

    /**
     * Boxed Boolean, so it may hold null; unboxing a null result of the getter throws a
     * NullPointerException.
     */
    private Boolean transferAssignmentTables;

    private Boolean transferDataSources;

    public ValueOrDetailInformationContainer(ValueOrDetailInformationEnum valueOrDetailInformationEnum, Boolean transferAssignmentTables, Boolean transferDataSources) {
        this.valueOrDetailInformationEnum = valueOrDetailInformationEnum;
        this.transferAssignmentTables = transferAssignmentTables;
        this.transferDataSources = transferDataSources;
    }

    public ValueOrDetailInformationEnum getValueOrDetailInformationEnum() {
        return valueOrDetailInformationEnum;
    }

    public Boolean isTransferAssignmentTables() {
        return transferAssignmentTables;
    }

    public Boolean isTransferDataSources() {
        return transferDataSources;
    }

}
