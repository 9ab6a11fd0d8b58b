// Stand-in for the host platform: only what this project calls.
package com.calnolio.http.client;

import java.net.ProxySelector;

/** Where requests go through: a proxy selector, or directly. */
public final class ProxySettings {

    public static final ProxySettings DIRECT = new ProxySettings(null);

    private final ProxySelector selector;

    public ProxySettings(ProxySelector selector) {
        this.selector = selector;
    }

    public ProxySelector getSelector() {
        return selector;
    }
}
