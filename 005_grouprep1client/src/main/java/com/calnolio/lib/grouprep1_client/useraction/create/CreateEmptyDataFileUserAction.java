/*
 * Asks the servlet's createGroupReport to run with a null taxonomy and false as the second
 * argument, the same call CreateFilledDataFileUserAction makes with true. A ServerAccessException
 * is shown to the user as an error message rather than being propagated.
 */
package com.calnolio.lib.grouprep1_client.useraction.create;

import com.calnolio.lib.grouprep1_shared.servlet.imdb.CreateFilledDataFileDebugServlet;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.awt.event.ActionEvent;

import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

public class CreateEmptyDataFileUserAction extends ClientUserAction {

    public CreateEmptyDataFileUserAction(UIContext uiContext) {
        super(uiContext, Text.valueOf("Create Empty DataFile"), Symbol.RING_BLUE_16);
    }

    @Override
    protected void doExecute(ActionEvent e) {
        try {
            // Unlike CreateDataFileFromTaxFileUserAction, no taxonomy is loaded or passed here, so
            // the action needs no input from the user.
            ServletAccess.get(CreateFilledDataFileDebugServlet.class).createGroupReport(null, false);
        } catch (ServerAccessException e1) {
            ServerAccessUIUtil.showErrorMessage(getUIContext(), e1);
        }
    }

}
