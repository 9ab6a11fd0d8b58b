// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.proxy;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;

import ln.base_data.Data;

/** Shows a connection error with a hint to the proxy settings. */
public final class WebProxyDialogCreator {

    private WebProxyDialogCreator() {
    }

    public static void showErrorWithAppendedProxyLink(UIContext context, Data title, Data message, Throwable error) {
        LNExceptionDialogCreator.newDialog(context).withTitle(title).withMessage(message).withThrowable(error).show();
    }
}
