// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.field;

import javax.swing.JTextField;

import com.calnolio.lisa.widgets.Usable;

public class StringField extends JTextField implements Usable {

    public StringField() {
        super(24);
    }

    public void setValue(String value) {
        setText(value);
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }
}
