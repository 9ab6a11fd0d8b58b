// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

/** Follows the link of a report cell. */
public interface HyperlinkHandler {

    void handleHyperlink(String url);
}
