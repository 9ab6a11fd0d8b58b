// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;

/** Follows a link to an object of the model: navigates to it. */
public class DefaultOIDNavigationHyperlinkHandler {

    private final UIContext context;

    public DefaultOIDNavigationHyperlinkHandler(UIContext context) {
        this.context = context;
    }

    public void handleHyperlink(String hyperlink) {
        context.navigateTo(new NavigationPoint(InternalURL.parse(hyperlink).getObjectID()));
    }
}
