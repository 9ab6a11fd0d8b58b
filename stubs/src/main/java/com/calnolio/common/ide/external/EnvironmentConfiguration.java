// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.external;

/** The outside environment a program runs in. */
public final class EnvironmentConfiguration {

    public static final EnvironmentConfiguration EMPTY = new EnvironmentConfiguration();

    private EnvironmentConfiguration() {
    }
}
