// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.locale;

import ln.base_data.locale.DataFormatContext;
import ln.base_locale.BaseLocaleManager;

public final class UILocaleManager {

    private UILocaleManager() {
    }

    public static DataFormatContext getUILocale() {
        return BaseLocaleManager.getDataFormatContext();
    }
}
