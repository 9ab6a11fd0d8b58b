/*
 * User action that creates a branch. It opens CreateBranchDialogCreator, checks that a valid
 * revision was chosen, locks the chosen repository, and pulls the selected revision and modules
 * into a new node under the parent node. The lock is taken through lockView and released in the
 * finally block through unlockView, which accepts a lock that failed.
 */
package com.calnolio.lib.app_repository_client.branch;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_client.RepositoryAccessor;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import java.awt.event.ActionEvent;
import java.util.Set;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.imdb.util.LockingException;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.Nullable;

public class CreateBranchUserAction extends AbstractCreateNodeUserAction {

    public CreateBranchUserAction(UIContext context, NodeCreationConfig nodeCreationConfig) {
        super(context, nodeCreationConfig);
    }

    @Override
    protected void doExecute(ActionEvent e) {
        UIContext context = getUIContext();
        ResultMap<String> result = CreateBranchDialogCreator.openDialog(context, getName());
        if (result.wasDialogCanceled()) {
            return;
        }

        Name         checkoutName = (Name) result.get("newElementName");
        IdentifiableView repository = (IdentifiableView) result.get("selectedRepository");
        RevisionID      revision = (RevisionID) result.get("selectedRevisionID");

        // A revision whose number is NIL is rejected before any lock is taken.
        if (revision.getRevisionNumber().isNIL()) {
            LNOptionPane.showErrorMessage(context.getXWindow(),
                    UIText.DE("Fehler beim Erstellen des Checkouts."),
                    UIText.DE("Revision ist ungültig. Bitte wählen Sie eine Revision!")
            );
            return;
        }

        // Unchecked cast; the dialog stores the dependency closure under this key.
        Set<ModuleContainer> modules = (Set<ModuleContainer>) result.get("selectedModules");
        Lock viewLock = lockView(repository);
        try {
            // A null lock means locking failed and the user has already seen the error, so the
            // pull is skipped.
            if (viewLock != null) {
                RepositoryAccessor.pull(context.getUiContainer(), repository, revision, modules, checkoutName, getParentNode().getObjectID());
            }
        } finally {
            // Runs even if pull throws, so the repository is not left locked.
            unlockView(repository.getObjectID(), viewLock);
        }
    }

    /**
     * Returns the held lock, or null after reporting a LockingException in an exception dialog.
     */
    @Nullable
    private Lock lockView(IdentifiableView repository) {
        Lock lock = new Lock();
        try {
            lock.lockObject(repository.getObjectID());
            return lock;
        } catch (LockingException e) {
            LNExceptionDialogCreator.newDialog(getUIContext())
                    .withTitle(UIText.DE("Locking fehlgeschlagen!"))
                    .withMessage(LNException.getMessageDataFrom(e))
                    .withThrowable(e)
                    .show();
            return null;
        }
    }

    private void unlockView(long viewID, @Nullable Lock lock) {
        // Unlocks only a lock that was obtained and still holds this object, so a failed or
        // already released lock is left alone.
        if (lock != null && lock.isHoldingLock(viewID)) {
            lock.unlockObject(viewID);
        }
    }
}
