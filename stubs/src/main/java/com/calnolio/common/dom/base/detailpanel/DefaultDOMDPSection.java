// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.detailpanel;

import java.awt.Component;

import javax.swing.JTabbedPane;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.help.HelpID;

/** A detail panel of tabs. */
public class DefaultDOMDPSection extends JTabbedPane implements DOMDPSection {

    private HelpID helpID;

    public DefaultDOMDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    }

    public void insertTab(int index, Component tab) {
        insertTab(tab.getName(), null, tab, null, index);
    }

    public void updateHelpID(HelpID helpID) {
        this.helpID = helpID;
    }
}
