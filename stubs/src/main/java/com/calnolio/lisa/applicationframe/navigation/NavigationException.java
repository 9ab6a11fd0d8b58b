// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.navigation;

import ln.base_data.Data;

/** A navigation that could not be done, with its reason. */
public class NavigationException extends Exception {

    private NavigationException(String message) {
        super(message);
    }

    public static NavigationException invalid(Data reason) {
        return new NavigationException(String.valueOf(reason));
    }
}
