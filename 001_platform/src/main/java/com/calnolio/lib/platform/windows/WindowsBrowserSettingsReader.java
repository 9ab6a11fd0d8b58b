/*
 * Reads the current user's proxy setup from the Windows registry and turns it into
 * BrowserSettings. read checks that the Internet Settings key exists, takes its ProxyEnable,
 * ProxyServer and ProxyOverride values and hands them to parse, which the tests call directly with
 * plain strings. parse splits the server string into an HTTP and an HTTPS host/port pair through
 * hostAndPort and toPort, and the override string into a bypass-local flag and a host list. Any
 * registry or runtime failure along the way ends in NOT_AVAILABLE.
 */
package com.calnolio.lib.platform.windows;

import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lib.platform.registry.LNRegistry;
import com.calnolio.lib.platform.registry.LNRegistryException;
import com.calnolio.lib.platform.registry.LNRegistryKey;
import com.calnolio.lib.platform.registry.LNRegistryValue;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.exception.LNException;
import ln.base_log.Logger;

/**
 * Liest die Proxy-Einstellungen des Browsers aus den Windows Internet Settings der Registry.
 */
public class WindowsBrowserSettingsReader {

   /**
    * Looked up below RegistryRoot.CURRENT_USER, so only the current user's settings are read.
    */
   static final String INTERNET_SETTINGS = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

   /** Steht in der Ausnahmeliste für "lokale Adressen umgehen". */
   private static final String LOCAL = "<local>";

   /**
    * Without the key, or when it cannot be read, the settings are NOT_AVAILABLE.
    */
   public BrowserSettings read() {
      try {
         if (!LNRegistry.keyExists(LNRegistry.RegistryRoot.CURRENT_USER, INTERNET_SETTINGS)) {
            return BrowserSettings.NOT_AVAILABLE;
         }
         LNRegistryKey key = LNRegistry.getKey(LNRegistry.RegistryRoot.CURRENT_USER, INTERNET_SETTINGS, false);
         LNRegistryValue enable = key.getValue("ProxyEnable");
         LNRegistryValue server = key.getValue("ProxyServer");
         LNRegistryValue override = key.getValue("ProxyOverride");
         // The proxy counts as enabled only when ProxyEnable holds a Number other than 0; a
         // missing value or one of another type reads as disabled. A ProxyServer or ProxyOverride
         // value that is not a String makes the cast throw ClassCastException, which the catch
         // below turns into NOT_AVAILABLE.
         return parse(enable != null && enable.getValue() instanceof Number && ((Number)enable.getValue()).intValue() != 0,
            server == null ? null : (String)server.getValue(),
            override == null ? null : (String)override.getValue());
      } catch (LNRegistryException | RuntimeException e) {
         Logger.info("Proxy", LNException.getMessageDataFrom(e), e);
         return BrowserSettings.NOT_AVAILABLE;
      }
   }

   /**
    * ProxyServer is either "host:port" for every protocol or per protocol, e.g.
    * "http=host:80;https=host:443". ProxyOverride lists hosts separated by ';', "<local>" standing
    * for the local addresses.
    */
   static BrowserSettings parse(boolean enabled, String proxyServer, String proxyOverride) {
      String[] http = {null, "0"};
      String[] https = {null, "0"};
      if (proxyServer != null && !proxyServer.isBlank()) {
         // A single '=' anywhere selects the per-protocol form; entries without '=' are skipped
         // and protocols other than http and https are ignored, so an unlisted protocol keeps host
         // null and port 0.
         if (proxyServer.contains("=")) {
            for (String entry : proxyServer.split(";")) {
               String[] protocolAndServer = entry.trim().split("=", 2);
               if (protocolAndServer.length != 2) {
                  continue;
               }
               if (protocolAndServer[0].equalsIgnoreCase("http")) {
                  http = hostAndPort(protocolAndServer[1]);
               } else if (protocolAndServer[0].equalsIgnoreCase("https")) {
                  https = hostAndPort(protocolAndServer[1]);
               }
            }
         } else {
            http = hostAndPort(proxyServer.trim());
            https = http;
         }
      }

      boolean bypassLocal = false;
      List<String> noProxyHosts = new ArrayList<>();
      if (proxyOverride != null) {
         for (String host : proxyOverride.split(";")) {
            // Lowercasing before the comparison makes "<LOCAL>" match as well; empty entries, such
            // as after a trailing ';', are dropped.
            String trimmed = host.trim().toLowerCase();
            if (trimmed.equals(LOCAL)) {
               bypassLocal = true;
            } else if (!trimmed.isEmpty()) {
               noProxyHosts.add(trimmed);
            }
         }
      }

      // An empty host list is passed as null rather than as an empty array.
      return new BrowserSettings(true, enabled, http[0], toPort(http[1]), https[0], toPort(https[1]), bypassLocal,
         noProxyHosts.isEmpty() ? null : noProxyHosts.toArray(new String[0]));
   }

   private static String[] hostAndPort(String server) {
      // The last colon splits host from port: "proxy:3128" gives {"proxy", "3128"}, while "proxy"
      // alone gives {"proxy", "0"}.
      int colon = server.lastIndexOf(':');
      if (colon < 0) {
         return new String[] {server, "0"};
      }
      return new String[] {server.substring(0, colon), server.substring(colon + 1)};
   }

   /** An unreadable port gives 0, which BrowserSettings treats as no proxy. */
   private static int toPort(String port) {
      try {
         return Integer.parseInt(port.trim());
      } catch (NumberFormatException e) {
         return 0;
      }
   }
}
