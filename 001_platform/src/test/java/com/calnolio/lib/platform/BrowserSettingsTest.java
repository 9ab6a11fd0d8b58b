/*
 * Checks BrowserSettings built directly through its constructor: which hosts bypass the proxy,
 * that each protocol side needs a host and a usable port, what the display string shows, when
 * validate throws, and that the base PlatformUtil offers neither shell execution nor browser
 * settings.
 */
package com.calnolio.lib.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import ln.base_util.exception.NotSupportedException;

import org.junit.jupiter.api.Test;

class BrowserSettingsTest {

    /**
     * Both sides have a host and a non-zero port, so only bypassLocal and the no-proxy list decide
     * the outcome.
     */
    private static BrowserSettings proxy(boolean bypassLocal, String... noProxyHosts) {
        return new BrowserSettings(true, true, "proxy.example.org", 8080, "secure.example.org", 8443, bypassLocal, noProxyHosts);
    }

    @Test
    void loopbackAndSiteLocalHostsBypassTheProxy() {
        BrowserSettings settings = proxy(true);
        assertFalse(settings.isProxyEnabledFor("localhost", false));
        assertFalse(settings.isProxyEnabledFor("127.0.0.1", true));
        assertFalse(settings.isProxyEnabledFor("192.168.1.20", false));
        assertFalse(settings.isProxyEnabledFor("10.1.2.3", false));
        // Site-local addresses use the proxy unless bypassLocal is set.
        assertTrue(proxy(false).isProxyEnabledFor("10.1.2.3", false));
        // A public address stays on the proxy even with bypassLocal set.
        assertTrue(settings.isProxyEnabledFor("8.8.8.8", false));
    }

    @Test
    void noProxyListMatchesPrefixesAndDomainPatterns() {
        // Three pattern kinds: a leading "*." matches the domain itself and subdomains at any
        // depth, a plain name matches regardless of case, and a trailing dot works as an address
        // prefix.
        BrowserSettings settings = proxy(false, "*.intern.example.com", "example.net", "172.20.");
        assertFalse(settings.isProxyEnabledFor("a.intern.example.com", false));
        assertFalse(settings.isProxyEnabledFor("b.a.intern.example.com", true));
        assertFalse(settings.isProxyEnabledFor("intern.example.com", false));
        assertFalse(settings.isProxyEnabledFor("EXAMPLE.NET", false));
        assertFalse(settings.isProxyEnabledFor("172.20.1.1", false));
        // Without a leading "*" the label count must match.
        assertTrue(settings.isProxyEnabledFor("www.example.net", false));
        assertTrue(settings.isProxyEnabledFor("intern.example.org", false));
    }

    @Test
    void eachSideNeedsHostAndValidPort() throws IOException {
        // The HTTPS side has an empty host and port 0, so only HTTP requests (second argument
        // false) use the proxy, and the display string leaves HTTPS out.
        BrowserSettings httpOnly = new BrowserSettings(true, true, "proxy", 3128, "", 0, false, null);
        assertTrue(httpOnly.isProxyEnabledFor("8.8.8.8", false));
        assertFalse(httpOnly.isProxyEnabledFor("8.8.8.8", true));
        assertEquals("HTTP: proxy:3128", httpOnly.getDisplayString());
        assertEquals("HTTP: proxy.example.org:8080, HTTPS: secure.example.org:8443", proxy(false).getDisplayString());

        assertFalse(new BrowserSettings(true, false, "proxy", 3128, "proxy", 3128, false, null).isProxyEnabledFor("8.8.8.8", false));
        // validate throws IOException for an enabled setup whose HTTP port is 0; NOT_AVAILABLE
        // passes without throwing.
        assertThrows(IOException.class, new BrowserSettings(true, true, "proxy", 0, "proxy", 443, false, null)::validate);
        BrowserSettings.NOT_AVAILABLE.validate();
    }

    @Test
    void otherSystemsGetTheBasePlatformWithoutShellExecution() {
        PlatformUtil platform = PlatformUtil.getInstance();
        // Asserting the exact class rules out any subclass of PlatformUtil on the system the test
        // runs on.
        assertEquals(PlatformUtil.class, platform.getClass());
        assertThrows(NotSupportedException.class, () -> platform.execViaShell(new File("report.pdf")));
        assertEquals(BrowserSettings.NOT_AVAILABLE, platform.currentBrowserSettings());
        // The description follows the file extension, matched regardless of case.
        assertEquals("PDF-Datei", platform.getFileDescriptionFor("report.PDF").toString());
    }
}
