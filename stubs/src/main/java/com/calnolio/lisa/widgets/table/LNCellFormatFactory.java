// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

public final class LNCellFormatFactory {

    public static final LNCellFormat FORMAT_TRAVERSABLE_LEFT = new LNCellFormat();

    private LNCellFormatFactory() {
    }
}
