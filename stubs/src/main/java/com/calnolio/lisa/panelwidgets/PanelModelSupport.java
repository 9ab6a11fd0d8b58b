// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

/** Helps a class to be a panel model. */
public class PanelModelSupport extends MapPanelModel {

    private final Object owner;

    public PanelModelSupport(Object owner) {
        this.owner = owner;
    }
}
