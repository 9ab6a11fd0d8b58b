// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.lisa.util.FormattedNumber;
import java.util.Objects;

/** A decimal number. */
public class DecimalValueEntry extends AbstractNumberValueEntry {


    public DecimalValueEntry(FormattedNumber value) {
        super(value);
    }
}
