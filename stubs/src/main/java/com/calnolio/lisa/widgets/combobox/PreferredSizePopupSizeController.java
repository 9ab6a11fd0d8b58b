// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.JComboBox;

/** The popup is as wide as its entries need, at least as wide as the field. */
public class PreferredSizePopupSizeController implements PopupSizeController {

    public PreferredSizePopupSizeController(JComboBox<?> field) {
    }

    @Override
    public int getPopupWidth(JComboBox<?> field) {
        return Math.max(field.getWidth(), field.getPreferredSize().width);
    }
}
