// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.other.UUID;
import ln.base_data.text.NameData;

/** A node of a DOM section (and a row of a table node to select; -1 for none). */
public class DOMNavigationPoint extends InternalNavigationPoint {

    private final DOMNavigationController controller;
    private final UUID elementID;
    private final int rowToSelect;

    public DOMNavigationPoint(DOMNavigationController controller, NameData name, UUID elementID, int rowToSelect) {
        super(controller.getSection().getKey(), name);
        this.controller = controller;
        this.elementID = elementID;
        this.rowToSelect = rowToSelect;
    }

    public UUID getElementID() {
        return elementID;
    }

    public int getRowToSelect() {
        return rowToSelect;
    }

    @Override
    protected void navigate(UIContext context, NavigationObserver observer) {
        controller.navigateTo(this, observer);
    }

    @Override
    public InternalURL getInternalURL() {
        throw new UnsupportedOperationException("there is no internal url");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DOMNavigationPoint && ((DOMNavigationPoint) o).elementID.equals(elementID) && ((DOMNavigationPoint) o).rowToSelect == rowToSelect;
    }

    @Override
    public int hashCode() {
        return elementID.hashCode();
    }
}
