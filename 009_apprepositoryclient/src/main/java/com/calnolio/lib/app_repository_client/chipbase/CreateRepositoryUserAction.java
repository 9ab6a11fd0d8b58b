/*
 * Creates a repository under the current parent node after asking the user in a dialog. The
 * repository is either empty, made through the repository servlet, or built from an uploaded app
 * or program file. doExecute shows the dialog, reads the name, mode and file entries from its
 * result map and branches on the mode. Server access errors in the empty branch are shown to the
 * user; those raised elsewhere in the method are rethrown unchanged through passThrough. The
 * access bridge used for the upload is fetched inside a privileged block.
 */
package com.calnolio.lib.app_repository_client.chipbase;

import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lib.app_repository_shared.IDERepositoryServlet;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.dialogs.AbstractCreateOKCancelDialogCreator;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.text.Name;
import ln.ui_x.dialog.result.ResultMap;

/**
 * Action called when a repository is supposed to be created. It prompts the
 * user for the type of repository.
 */
public class CreateRepositoryUserAction extends AbstractCreateNodeUserAction {

    /**
     * Constructor
     * @param context the UI Context
     * @param creationConfig the NodeCreationConfig
     */
    public CreateRepositoryUserAction(UIContext context, NodeCreationConfig creationConfig) {
        super(context, creationConfig);
    }

    @Override
    protected void doExecute(@SuppressWarnings("unused") ActionEvent e) {
        try {
            UIContext context = getUIContext();
            // The dialog with file content
            NewRepositoryDialogContent newRepositoryDialogContent = new NewRepositoryDialogContent(
                    context);
            // The OK-Cancel-Dialog
            ResultMap<String> result = AbstractCreateOKCancelDialogCreator.showDialog(getUIContext(), newRepositoryDialogContent);
            // A canceled dialog ends the action without creating anything.
            if (!result.wasDialogCanceled()) {
                final String name = (String) result.get("name");
                // The dialog content yields a null name, for example in file mode with no file
                // chosen, and the action then stops.
                if (name == null) {
                    return;
                }
                // The flag is cast and unboxed directly, so the result map must hold a Boolean
                // under this key; the dialog content sets it in updateResultMap.
                if ((boolean)result.get("isEmptyScriptMode")) {
                    IDERepositoryServlet ideRepositoryServlet = ServletAccess.get(IDERepositoryServlet.class);

                    try {
                        ideRepositoryServlet.createRepository(getParentNode().getObjectID(), Name.safeValueOf(name));
                    } catch (ServerAccessException ex) {
                        // Errors here are shown to the user and not rethrown, so the action ends
                        // normally.
                        ServerAccessUIUtil.showErrorMessage(context, ex);
                    }
                } else {
                    File fileToUpload = (File) result.get("fileToUpload");
                    // The upload blocks until finished and returns a key for the uploaded file; a
                    // null key means there is nothing to register, so no repository is created.
                    String uploadKey = getAccessBridge().getFileUploadService().uploadSynchronously(
                            new FileTransmissionContext(fileToUpload.toPath(),
                                    FileTransmissionType.Upload, FileContextType.LNApp), context);
                    if (uploadKey != null) {
                        RepositoryAccessor.createByUploadKey(context.getUiContainer(), uploadKey, name, getParentNode().getObjectID());
                    }
                }
            }
        } catch (ServerAccessException ex) {
            // passThrough returns the same exception, so this rethrows it unchanged.
            throw passThrough(ex);
        }
    }

    private static ServerAccessException passThrough(ServerAccessException ex) {
        return ex;
    }

    private static SarahAccessBridge getAccessBridge() {
        // getInstance runs inside AccessController.doPrivileged, so it executes with this class's
        // permissions rather than those of every caller on the stack.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

}
