// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

/** The cell formats of the data types. */
public final class DataTypeCellFormatFactory {

    /** Texts, left aligned. */
    public static final LNCellFormat STRING_FORMAT_LEFT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    private DataTypeCellFormatFactory() {
    }
}
