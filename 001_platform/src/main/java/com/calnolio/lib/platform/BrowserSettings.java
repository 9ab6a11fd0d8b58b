/*
 * Holds a snapshot of browser proxy settings and decides, per host and per plain or secure
 * connection, whether a request should go through a proxy. isProxyEnabledFor first requires a
 * usable host and port for the chosen kind. It then excludes loopback hosts, site-local hosts when
 * bypassLocal is set, and hosts listed in noProxyHosts by prefix or domain pattern.
 * getDisplayString and getNoProxyHostsLabel turn the same fields into UI text.
 */
package com.calnolio.lib.platform;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BrowserSettings implements Serializable {

    /**
     * Only available is set; every other field keeps its default of false, null or 0, so no proxy
     * counts as enabled.
     */
    public static final BrowserSettings NOT_AVAILABLE = new BrowserSettings(false);

    private boolean available;
    private boolean proxyEnabled;
    private String proxyHost;
    private int proxyPort;
    private String secureProxyHost;
    private int securePort;
    private boolean bypassLocal;
    private String[] noProxyHosts;

    private BrowserSettings(boolean available) {
        this.available = available;
    }

    public BrowserSettings(boolean available, boolean proxyEnabled, String proxyHost, int proxyPort, String secureProxyHost, int securePort, boolean bypassLocal, String[] noProxyHosts) {

        this.available = available;
        this.proxyEnabled = proxyEnabled;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.secureProxyHost = secureProxyHost;
        this.securePort = securePort;
        this.bypassLocal = bypassLocal;
        // The array is copied so later changes to the caller's array don't alter these settings;
        // null stays null and means no exclusion list.
        this.noProxyHosts = noProxyHosts == null ? noProxyHosts : Arrays.copyOf(noProxyHosts, noProxyHosts.length);
    }

    /**
     * Checks only the plain proxy host and port, and only when settings are available and at least
     * one kind of proxy is usable. A missing host or a port outside 1..65535 raises an
     * LNIOException.
     */
    public void validate() throws IOException {

        if (isAvailable() && isAnyProxyEnabled()) {
            if (proxyHost == null || proxyHost.length() == 0) {
                throw new LNIOException(UIText.DE("Kein Proxy-Host gesetzt!"));
            }
            if (proxyPort < 1 || proxyPort > 65535) {
                throw new LNIOException(UIText.textDE("Ungültiger Proxy-Port: %1").param("%1", proxyPort).build());
            }
        }
    }

    public boolean isAvailable() {
        return available;
    }

    @Deprecated(forRemoval = true)
    public boolean isProxyEnabled() {
        return isAnyProxyEnabled();
    }

    public boolean isProxyEnabled(boolean secure) {
        String host = secure ? this.secureProxyHost : this.proxyHost;
        int port = secure ? this.securePort : this.proxyPort;
        // A kind of proxy counts as enabled only with the global flag, a non-empty host and a port
        // from 1 to 65535.
        return this.proxyEnabled && host != null && host.length() > 0 && port > 0 && port < 65536;
    }

    @Deprecated(forRemoval = true)
    public boolean isProxyEnabledFor(String host) {
        return isProxyEnabledFor(host, false) || isProxyEnabledFor(host, true);
    }

    public boolean isProxyEnabledFor(String host, boolean secure) {

        if (!isProxyEnabled(secure)) {
            return false;
        }

        // Only the host is lowercased; noProxyHosts entries are compared as stored.
        String lowerCaseHost = host.toLowerCase();
        // Loopback is tested first, so such hosts never use the proxy, even when there is no
        // exclusion list; a name that doesn't resolve counts as not loopback.
        if (isLoopbackHost(lowerCaseHost)) {
            return false;
        }

        if (bypassLocal && isSiteLocalHost(lowerCaseHost)) {
            return false;
        }

        if (noProxyHosts == null) {
            return true;
        }
        for (String noProxyHost : noProxyHosts) {
            // An entry excludes the host when it is a prefix of the host or matches it as a domain
            // pattern, e.g. "*.example.org" excludes "a.b.example.org".
            if (lowerCaseHost.startsWith(noProxyHost) || matchesDomain(noProxyHost, lowerCaseHost)) {
                return false;
            }
        }
        return true;
    }

    @Deprecated(forRemoval = true)
    public String getProxyServer() {
        return getProxyServer(false);
    }

    public String getProxyServer(boolean secure) {
        return secure ? secureProxyHost : proxyHost;
    }

    @Deprecated(forRemoval = true)
    public int getProxyPort() {
        return getProxyPort(false);
    }

    public int getProxyPort(boolean secure) {
        return secure ? securePort : proxyPort;
    }

    @Nullable
    public String getDisplayString() {

        if (!isAnyProxyEnabled()) {
            return null;
        }
        
        String httpServer = null;
        String httpsServer = null;
        if (isProxyEnabled(false)) {
            httpServer = getProxyServer(false) + ":" + getProxyPort(false);
        }
        if (isProxyEnabled(true)) {
            httpsServer= getProxyServer(true) + ":" + getProxyPort(true);
        }
        // At least one address is set here because isAnyProxyEnabled was true, so equal values
        // can't both be null. For example, "proxy:8080" for both yields just "proxy:8080", and
        // only a secure one yields "HTTPS: host:443".
        if (Objects.equals(httpServer, httpsServer)) {
            assert httpServer != null;
            return httpServer;
        }
        if (httpServer == null || httpsServer == null) {
            return httpServer == null ? "HTTPS: " + httpsServer : "HTTP: " + httpServer;
        }
        return String.join(", ", "HTTP: " + httpServer, "HTTPS: " + httpsServer);
    }

    @Override
    public String toString() {
        return "enabled=" + proxyEnabled + 
                    ";server=" + proxyHost + 
                    ";port=" + proxyPort + 
                    ";noproxyHost=" + Arrays.toString(noProxyHosts);
    }

    @NotNull
    public Data getNoProxyHostsLabel() {

        // Returns Text.NIL when there is nothing to list; otherwise the local-addresses label
        // comes first, followed by the entries separated by commas.
        if (noProxyHosts == null && !bypassLocal) {
            return Text.NIL;
        }

        boolean first = true;
        UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();

        if (bypassLocal) {
            builder.append(UIText.DE("lokale Adressen"));
            first = false;
        }

        for (int i = 0; noProxyHosts != null && i < noProxyHosts.length; i++) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append(Text.safeValueOf(noProxyHosts[i]));
        }
        return builder.toUITextBlock();
    }

    // Compares the domain labels from the right; a "*" label in the pattern matches any label.
    private boolean matchesDomain(String pattern, String host) {

        String[] domainElements = host.split("\\.");
        String[] patternElements = pattern.split("\\.");

        // Only as many labels as the shorter name has are compared, so a pattern with more labels
        // than the host is checked only against the host's labels.
        int min = Math.min(domainElements.length, patternElements.length);

        int hostIndex = domainElements.length - 1;
        int patternIndex = patternElements.length - 1;

        for (int i = 0; i < min; i++) {

            String domainElement = domainElements[hostIndex - i];
            String patternElement = patternElements[patternIndex - i];

            if (!patternElement.equals("*") && !patternElement.equals(domainElement)) {
                return false;
            }
        }

        String firstPatternElement = patternElements[0];
        if (firstPatternElement.equals("*")) {
            return true;
        }

        return hostIndex == patternIndex;
    }

    private boolean isSiteLocalHost(String host) {
        try {
            // Resolves every address of the name and counts it as site-local if any one of them
            // is; an unknown host is logged and treated as not local.
            return Arrays.stream(InetAddress.getAllByName(host)).anyMatch(InetAddress::isSiteLocalAddress);
        } catch (UnknownHostException e) {
            Logger.info("Proxy", LNException.getMessageDataFrom(e), e);
            return false;
        }
    }

    private boolean isLoopbackHost(String host) {
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (UnknownHostException e) {
            Logger.info("Proxy", LNException.getMessageDataFrom(e), e);
            return false;
        }
    }

    private boolean isAnyProxyEnabled() {
        return isProxyEnabled(true) || isProxyEnabled(false);
    }
}
