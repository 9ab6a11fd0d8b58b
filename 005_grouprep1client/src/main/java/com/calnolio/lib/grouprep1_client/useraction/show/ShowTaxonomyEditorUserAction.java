/*
 * Decides on each run which taxonomy to show, opens it in DOMEditorDialog, and uploads the result
 * only when the dialog was editable and committed. Editability comes from the collection state
 * passed at construction, not read again from the server, together with the current user's write
 * permission on the tree. Saving takes its own lock on the collection just for the upload and
 * always releases it afterwards.
 */
package com.calnolio.lib.grouprep1_client.useraction.show;

import com.calnolio.common.dom.base.DOMEditorDialog;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.TaxonomyElementUploadServlet;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState;

import java.awt.event.ActionEvent;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.Nullable;

/**
 * Opens the taxonomy (report structure) of a collection in the taxonomy editor. The structure can be
 * changed only while the collection is open and the user may write its tree; then the edited
 * taxonomy replaces the collection's one on OK. Without a given taxonomy the collection's one is
 * read from the server.
 */
public class ShowTaxonomyEditorUserAction extends ClientUserAction {

    private final IdentifiableView collection;
    private final TaxonomyWorkspaceType workspaceType;
    private final Long treeOID;
    private final InstanceDocumentCollectionState collectionState;
    /**
     * Null means the collection's taxonomy is read from the server on every run.
     */
    private final Taxonomy taxonomy;

    public ShowTaxonomyEditorUserAction(UIContext context, IdentifiableView collection, TaxonomyWorkspaceType workspaceType, Long treeOID,
                                        InstanceDocumentCollectionState collectionState, @Nullable Taxonomy taxonomy) {
        // E-balance workspaces get the first name; group reporting, and a null workspace type, get
        // the second.
        super(context, workspaceType != null && workspaceType.isEBalance() ? UIText.DE("Taxonomie bearbeiten") : UIText.DE("Berichtsaufbau bearbeiten"));
        this.collection = collection;
        this.workspaceType = workspaceType;
        this.treeOID = treeOID;
        this.collectionState = collectionState;
        this.taxonomy = taxonomy;
    }

    /**
     * The structure may be changed while the collection is open and the user may write the tree.
     */
    public boolean isEditable() {
        // The state is checked first, so the permission is only asked for collections that are
        // open.
        return collectionState == InstanceDocumentCollectionState.Open
                && com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.TreePermissions.create(treeOID, true));
    }

    @Override
    protected void doExecute(ActionEvent e) {
        Taxonomy shown = taxonomy != null ? taxonomy : TaxonomyUserActionUtil.getTaxonomy(getUIContext(), collection.getObjectID(), workspaceType);
        if (shown == null) {
            // the failure was shown by getTaxonomy
            return;
        }
        // Computed once so the dialog mode and the save decision rest on the same answer.
        boolean editable = isEditable();
        // Shown read-only when not editable; a commit in that mode saves nothing.
        boolean committed = DOMEditorDialog.show(getUIContext(), shown, editable, getName());
        if (editable && committed) {
            save(shown);
        }
    }

    /**
     * The edited taxonomy replaces the collection's one; the collection is locked for the call.
     */
    private void save(Taxonomy edited) {
        Lock lock = new Lock();
        try {
            // A LockingException here skips the upload, and the finally block still releases
            // whatever this lock holds.
            lock.lockObject(collection.getObjectID());
            // The servlet is obtained with the lock so the upload runs under it; the edited
            // taxonomy is sent zipped.
            ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(), UIText.DE("Speichern..."),
                    () -> ServletAccess.get(TaxonomyElementUploadServlet.class, lock, true)
                            .executeWritingUploadTaxonomyElementFile(collection.getObjectID(), new ZippedTaxonomy(edited)));
        } catch (ServerAccessException ex) {
            ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
        } catch (LockingException ex) {
            // another user edits the collection
            LNOptionPane.showErrorMessage(getUIContext(), getName(), LNException.getMessageDataFrom(ex));
        } finally {
            lock.unlockAllObjects();
        }
    }
}
