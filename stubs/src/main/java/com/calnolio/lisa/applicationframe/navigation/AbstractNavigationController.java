// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.navigation;

import ln.ui_x.XComponent;

/** Navigates a component (an explorer) to its points and tells the history where it is. */
public abstract class AbstractNavigationController {

    private final XComponent owner;

    protected AbstractNavigationController(XComponent owner) {
        this.owner = owner;
    }

    public XComponent getOwner() {
        return owner;
    }

    public abstract void navigateTo(InternalNavigationPoint point, NavigationObserver observer);

    public abstract InternalNavigationPoint getCurrentNavigationPoint();

    /** Records the current point in the history. */
    public void fireNavigationPerformed() {
        InternalNavigationPoint point = getCurrentNavigationPoint();
        if (point != null) {
            NavigationManager.getInstance().navigationPerformed(point);
        }
    }
}
