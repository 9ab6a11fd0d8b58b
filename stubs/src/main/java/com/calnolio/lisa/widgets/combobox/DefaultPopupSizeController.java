// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.JComboBox;

/** The popup is as wide as the field. */
public class DefaultPopupSizeController implements PopupSizeController {

    @Override
    public int getPopupWidth(JComboBox<?> field) {
        return field.getWidth();
    }
}
