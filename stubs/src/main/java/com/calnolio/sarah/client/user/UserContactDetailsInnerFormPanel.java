// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.user;

import java.util.Map;

import javax.swing.JLabel;

import com.calnolio.lisa.widgets.FormPanel;

/** The contact details of a user, as label and value rows. */
public class UserContactDetailsInnerFormPanel extends FormPanel {

    public UserContactDetailsInnerFormPanel(boolean bordered) {
        super(false);
    }

    public void setUserContactDetails(Map<String, Object> details) {
        removeAll();
        int row = 0;
        for (Map.Entry<String, Object> entry : new java.util.TreeMap<>(details).entrySet()) {
            add(0, row, new JLabel(entry.getKey()));
            add(1, row++, new JLabel(String.valueOf(entry.getValue())));
        }
    }

    public void activate() {
    }

    public void deactivate() {
    }
}
