// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.communication.framework;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;

public final class ServerAccessUIUtil {

    private ServerAccessUIUtil() {
    }

    public static void showErrorMessage(UIContext context, ServerAccessException e) {
        LNOptionPane.showErrorMessage(context, UIText.DE("Fehler bei der Server-Kommunikation"), LNException.getMessageDataFrom(e));
    }

    /** Runs the call while a please-wait message is shown. */
    public static void executeServerAccessLambdaDisplayingPleaseWaitDialog(UIContext context, UIText message, com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable call) throws ServerAccessException {
        call.run();
    }

    /** Runs the call while the user waits; its result. */
    public static <T> T executeServerAccessLambdaDisplayingPleaseWaitDialog(UIContext context, ln.base_data.Data message,
            com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall<T> call) throws ServerAccessException {
        return call.call();
    }
}
