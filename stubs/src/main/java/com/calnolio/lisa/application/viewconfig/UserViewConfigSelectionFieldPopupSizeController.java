// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.application.viewconfig;

import com.calnolio.lisa.widgets.combobox.PreferredSizePopupSizeController;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/** A popup size that the user's view configuration keeps under a key; here: the popup's preferred size. */
public class UserViewConfigSelectionFieldPopupSizeController extends PreferredSizePopupSizeController {

    private final String key;

    public UserViewConfigSelectionFieldPopupSizeController(String key, UIScaleContext scaleContext) {
        super(null);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
