// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.JComboBox;

/** Picks one entry of a list. */
@SuppressWarnings("rawtypes")
public class ListSelectionField extends JComboBox {
}
