/*
 * Feeds WindowsBrowserSettingsReader.parse registry-style strings directly, without touching the
 * registry, and checks the resulting BrowserSettings.
 */
package com.calnolio.lib.platform.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lib.platform.BrowserSettings;

import org.junit.jupiter.api.Test;

class WindowsBrowserSettingsReaderTest {

    @Test
    void readsPerProtocolServersAndTheOverrideList() {
        // Per-protocol servers plus an override list with a wildcard domain and "<local>"; the
        // private 192.168 address is then bypassed for HTTPS as well.
        BrowserSettings settings = WindowsBrowserSettingsReader.parse(true, "http=web:80;https=safe:443",
            "*.corp.example;<local>");
        assertEquals("web", settings.getProxyServer(false));
        assertEquals(443, settings.getProxyPort(true));
        assertFalse(settings.isProxyEnabledFor("a.corp.example", false));
        assertFalse(settings.isProxyEnabledFor("192.168.0.1", true));
        assertTrue(settings.isProxyEnabledFor("8.8.8.8", true));
    }

    @Test
    void oneServerServesBothProtocolsAndDisabledMeansNoProxy() {
        BrowserSettings settings = WindowsBrowserSettingsReader.parse(true, "proxy:3128", null);
        // One server serves both sides, and the display string then names it once, without
        // protocol labels.
        assertEquals("proxy:3128", settings.getDisplayString());
        assertFalse(WindowsBrowserSettingsReader.parse(false, "proxy:3128", null).isProxyEnabledFor("8.8.8.8", false));
        // A port that is not a number becomes 0, which leaves the proxy unused.
        assertFalse(WindowsBrowserSettingsReader.parse(true, "proxy:none", null).isProxyEnabledFor("8.8.8.8", false));
    }
}
