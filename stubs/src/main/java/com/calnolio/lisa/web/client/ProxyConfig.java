// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.web.client;

import com.calnolio.http.client.ProxySettings;

/** A proxy configuration of the client: the system's proxies or none. */
public final class ProxyConfig {

    private final boolean useSystemProxies;

    public ProxyConfig(boolean useSystemProxies) {
        this.useSystemProxies = useSystemProxies;
    }

    public ProxySettings toProxySettings() {
        return useSystemProxies ? new ProxySettings(java.net.ProxySelector.getDefault()) : ProxySettings.DIRECT;
    }
}
