// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.navigation;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.text.NameData;

/** A place inside a window (a node of an explorer), kept in the history under its key. */
public abstract class InternalNavigationPoint {

    private final String historyKey;
    private final NameData name;

    protected InternalNavigationPoint(String historyKey, NameData name) {
        this.historyKey = historyKey;
        this.name = name;
    }

    public String getHistoryKey() {
        return historyKey;
    }

    public NameData getName() {
        return name;
    }

    protected abstract void navigate(UIContext context, NavigationObserver observer);

    public abstract InternalURL getInternalURL();
}
