// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.config;

import com.calnolio.lisa.web.client.ProxyConfig;

/** The client's configuration: its proxies (the web's: the system's; the host's own: none). */
public final class SarahClientConfig {

    private static final SarahClientConfig INSTANCE = new SarahClientConfig();

    public static SarahClientConfig getSarahClientConfigInstance() {
        return INSTANCE;
    }

    public ProxyConfig getLnProxyConfig() {
        return new ProxyConfig(false);
    }

    public ProxyConfig getWebProxyConfig() {
        return new ProxyConfig(true);
    }
}
