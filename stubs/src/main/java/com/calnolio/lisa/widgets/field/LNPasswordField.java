// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.field;

import javax.swing.JPasswordField;

/** A field whose text is not shown. */
public class LNPasswordField extends JPasswordField {

    /** The entered password, null where none is entered. */
    public String getPasswordString() {
        char[] password = getPassword();
        return password.length == 0 ? null : new String(password);
    }
}
