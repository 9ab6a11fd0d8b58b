// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.locale.legacy;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/** Reads German texts of older files and servers as data. */
public final class GermanStringToDataLegacy {

    private GermanStringToDataLegacy() {
    }

    public static UIText getUITextByImport(LNElement element, String attribute) {
        return UIText.DE(XMLUtil.getString(element, attribute));
    }

    public static UITextBlock getCascadingUITextBlock(String text) {
        return UITextBlock.DE(text);
    }
}
