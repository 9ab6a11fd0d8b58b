// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.lisa.util.FormattedNumber;
import java.util.Objects;

/** An amount in the local currency. */
public class LocalCurrencyValueEntry extends AbstractNumberValueEntry {


    public LocalCurrencyValueEntry(FormattedNumber value) {
        super(value);
    }
}
