// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc;

import com.calnolio.lisa.ui.UIContext;

/** Follows the links of a document. */
public interface MediaDocumentSourceHyperlinkHandler {

    boolean isHyperlinkNavigationAvailable();

    void handleHyperlink(UIContext context, String hyperlink);
}
