// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.navigation;

/** Told how a navigation ended. */
public interface NavigationObserver {

    void navigationSucceeded();

    void navigationExceptionOccurred(NavigationException exception);
}
