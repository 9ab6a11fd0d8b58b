// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

/** A currency of an instance document collection with its conversion rates into the group currency. */
public interface InstanceDocumentCurrency extends Serializable {

    UUID getCurrencyID();

    Name getCurrencyName();

    int getDecimalDigits();

    double getInstantCurrencyConversionRate();

    double getDurationCurrencyConversionRate();

    boolean isGroupCurrency();
}
