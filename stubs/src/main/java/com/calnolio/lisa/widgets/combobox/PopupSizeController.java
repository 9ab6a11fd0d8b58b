// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.JComboBox;

/** How wide a selection field's popup is. */
public interface PopupSizeController {

    int getPopupWidth(JComboBox<?> field);
}
