// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.borders;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

import ln.base_data.Data;

/** A titled line around a form. */
public class DefaultFormPanelBorder extends TitledBorder {

    private DefaultFormPanelBorder(String title) {
        super(title);
    }

    public static DefaultFormPanelBorder create(Data title, Component component) {
        return new DefaultFormPanelBorder(title.toString());
    }

    public void setBorderColor(Color color) {
        setBorder(BorderFactory.createLineBorder(color));
    }
}
