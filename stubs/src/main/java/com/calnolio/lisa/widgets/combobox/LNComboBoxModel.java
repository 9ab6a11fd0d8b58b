// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.ComboBoxModel;

/** The choices of a combo box. */
public interface LNComboBoxModel<E> extends ComboBoxModel<E> {

    com.calnolio.lisa.beans.PropertyChangeFacade getPropertyChangeFacade();
}
