// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.locale.legacy;

import ln.base_data.i18n.UITextBlock;

/** Turns German text of older servers into data. */
public final class GermanStringToDataLegacy {

    private GermanStringToDataLegacy() {
    }

    public static UITextBlock getCascadingUITextBlock(String text) {
        return UITextBlock.DE(text);
    }
}
