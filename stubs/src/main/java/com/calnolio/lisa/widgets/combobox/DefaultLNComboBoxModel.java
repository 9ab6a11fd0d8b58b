// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.DefaultComboBoxModel;

public class DefaultLNComboBoxModel<E> extends DefaultComboBoxModel<E> {

    public DefaultLNComboBoxModel(E[] items) {
        super(items);
    }
}
