// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.web.client;

import java.time.Duration;

/** The client's timeouts. */
public final class Timeouts {

    public static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(30);

    private Timeouts() {
    }
}
