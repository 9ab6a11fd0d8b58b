// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.detailpanel;

import java.awt.Component;

import javax.swing.JTabbedPane;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.help.HelpID;

/** A detail panel of tabs. */
public class DefaultDOMDPSection extends JTabbedPane implements DOMDPSection, ln.ui_x.XComponent {

    private HelpID helpID;

    public DefaultDOMDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        this.model = model;
    }

    /** The panel opens at its first tab. */
    public void insertTab(int index, Component tab) {
        insertTab(tab.getName(), null, tab, null, index);
        setSelectedIndex(0);
    }

    public void updateHelpID(HelpID helpID) {
        this.helpID = helpID;
    }

    private DOMDPSectionModel model;

    /** A panel with its help id. */
    public DefaultDOMDPSection(DOMUIContext context, DOMDPSectionModel model, HelpID helpID, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        this(context, model, mode, options);
        this.helpID = helpID;
    }

    @Override
    public DOMDPSectionModel getDPSectionModel() {
        return model;
    }

    @Override
    public ln.ui_x.XComponent getComponent() {
        return this;
    }
}
