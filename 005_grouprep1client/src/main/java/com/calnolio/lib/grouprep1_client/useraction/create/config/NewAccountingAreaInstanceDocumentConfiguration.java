/*
 * Configures creating instance documents for accounting areas selected in a tree. Each dialog's
 * panel model is kept in lastPanelModel, and isPostCheckValid later reads the selected element
 * list from it. isPostCheckValid replaces the selected trees with deep copies, asks the instance
 * document data model which selected accounting areas already have documents, and lets the user
 * drop those duplicates or cancel. getServerAccessRunnable sends the element list and the three
 * user containers from the result's panel model to InstanceDocumentCollectionServlet. createDialog
 * must run before isPostCheckValid, because only createDialog sets lastPanelModel.
 */
package com.calnolio.lib.grouprep1_client.useraction.create.config;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.AbstractTaxonomyConfigurationGeneralPanel;
import com.calnolio.lib.grouprep1_client.AccountingAreaInstanceDocumentCreationGeneralPanel;
import com.calnolio.lib.grouprep1_client.RedundantDocumentsDialogCreator;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.ui_x.dialog.result.ResultMap;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the panel model of the most recent dialog. Its element selection is what isPostCheckValid
 * checks.
 */
public class NewAccountingAreaInstanceDocumentConfiguration<T extends ResultMap<String>>
        extends AbstractInstanceDocumentConfiguration<T> {

    /**
     * Starts as null and is set on each call to createDialog. isPostCheckValid reads it without a
     * null check.
     */
    @Nullable
    private PanelModel lastPanelModel;

    public NewAccountingAreaInstanceDocumentConfiguration(UIContext uiContext,
                                                          TaxonomyElementTreeDataNode taxonomyElementTreeDataNode) {
        super(UIName.DE("Berichtseinheit - Buchungskreis"), uiContext, taxonomyElementTreeDataNode);
    }

    @Override
    public AbstractTaxonomyConfigurationGeneralPanel createTaxonomyConfigurationGeneralPanel(UIContext uiContext, IdentifiableView identifiableView) {
        return new AccountingAreaInstanceDocumentCreationGeneralPanel(uiContext, getWorkspaceType());
    }

    @Override
    public void setDefaultProperties(PanelModel panelModel) {
        // Each of the three user containers is a separate instance, so data collection, approval
        // and sending users are kept apart.
        panelModel.set("key_type", getUIName());
        // The new element list is empty, so validateSettings rejects the dialog until at least one
        // accounting area is selected.
        panelModel.set(AccountingAreaInstanceDocumentCreationGeneralPanel.ELEMENT_LIST, new FastList<>());
        panelModel.set("keyDataCollectionUsers", new InstanceDocumentTaskUsersContainer());
        panelModel.set("keyApproveUsers", new InstanceDocumentTaskUsersContainer());
        panelModel.set("keySendUsers", new InstanceDocumentTaskUsersContainer());
        panelModel.set("keyTaskType", loadTaskType());
    }

    @Override
    public boolean validateSettings(UIContext uiContext, PanelModel panelModel) {
        final List<TreeDataNode> elementList = panelModel.get(AccountingAreaInstanceDocumentCreationGeneralPanel.ELEMENT_LIST);
        // An empty selection shows an error and returns false. Any non-empty list is accepted
        // here, and duplicates are dealt with later in isPostCheckValid.
        if (elementList.isEmpty()) {
            LNOptionPane.showErrorMessage(uiContext.getXWindow(), UIText.DE("Element anlegen"), UIText.DE("Bitte w\u00e4hlen Sie einen Buchungskreis aus!"));
            return false;
        }

        return true;
    }

    @Override
    public ServerAccessRunnable getServerAccessRunnable(@NotNull IdentifiableView parentNodeView, @NotNull T dialogResultMap) {
        // The list and the containers are read now, when the runnable is built. The lambda holds
        // these objects and calls the servlet only when the runnable is executed.
        final PanelModel panelModel = dialogResultMap.get("panelModel");
        final List<TreeDataNode> elementList = panelModel.get(AccountingAreaInstanceDocumentCreationGeneralPanel.ELEMENT_LIST);
        final InstanceDocumentTaskUsersContainer dataCollectionUsers = panelModel.get("keyDataCollectionUsers");
        final InstanceDocumentTaskUsersContainer approvalUsers = panelModel.get("keyApproveUsers");
        final InstanceDocumentTaskUsersContainer sendUsers = panelModel.get("keySendUsers");
        return () -> {
            final InstanceDocumentCollectionServlet instanceDocumentCollectionServlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
            instanceDocumentCollectionServlet.createAccountingAreaInstanceDocumentOrInstanceDocumentFolder(elementList,
                            parentNodeView.getObjectID(),
                            getWorkspaceType(),
                            dataCollectionUsers,
                            approvalUsers,
                            sendUsers);

        };
    }

    @Override
    public boolean isPostCheckValid(final IdentifiableView parentNodeView, final UIContext uiContext) {
        final List<TreeDataNode> elementList = lastPanelModel.getValue(AccountingAreaInstanceDocumentCreationGeneralPanel.ELEMENT_LIST);

        // The size is taken before the loop because the list is changed inside it. Each pass
        // removes the head and appends its copy at the tail, so order is kept: [A, B] becomes [B,
        // A'] and then [A', B'].
        final int size = elementList.size();
        for (int i = 0; i < size; i++) {
            elementList.add(copyTree(elementList.remove(0)));
        }
        final InstanceDocumentDataModel dataModel = DataModelAccess.get(InstanceDocumentDelegatingDataModelGenerator.class);
        // The map is passed in empty and read afterwards in applyDuplicateResolution as a lookup
        // from referenced OID to tree node.
        final Map<OID, TreeDataNode> map = new HashMap<>();
        final List<InstanceDocumentTreeDataNode> duplicateAccountingAreas = dataModel
                .getDuplicateAccountingAreas((TaxonomyElementTreeDataNode) parentNodeView, elementList, map);
        if (!duplicateAccountingAreas.isEmpty()) {
            final ResultMap<String> dialogResult = RedundantDocumentsDialogCreator.showDialog(uiContext, duplicateAccountingAreas);
            // Cancelling the duplicates dialog, or choosing NO_ELEMENTS, returns false, and the
            // creation does not go ahead.
            if (dialogResult.wasDialogCanceled()) {
                return false;
            }
            final RedundantDocumentsDialogCreator.DuplicateCreationResult creationResult = dialogResult.get("creationResult");
            if (creationResult == RedundantDocumentsDialogCreator.DuplicateCreationResult.NO_ELEMENTS) {
                return false;
            } else {
                // Any other choice changes elementList in place, and the method then returns true.
                applyDuplicateResolution(elementList, map, duplicateAccountingAreas, creationResult);
            }
        }

        return true;
    }

    @Override
    public ResultMap<String> createDialog(UIContext uiContext, IdentifiableView identifiableView) {
        // The super call shows the dialog. If an earlier dialog exists, the new dialog's element list
        // is copied into a new FastList, so the two panel models never share one list object.
        final ResultMap<String> resultMap = super.createDialog(uiContext, identifiableView);

        final PanelModel panelModel = resultMap.get("panelModel");

        if(lastPanelModel!=null) {
            panelModel.set(AccountingAreaInstanceDocumentCreationGeneralPanel.ELEMENT_LIST, new FastList<>(panelModel.get(AccountingAreaInstanceDocumentCreationGeneralPanel.ELEMENT_LIST)));
        }

        // The panel model is stored so that the next isPostCheckValid call checks this dialog's
        // selection.
        this.lastPanelModel = panelModel;

        return resultMap;
    }

    /**
     * Copies the tree recursively: each new node gets the source's object ID, name data, delegate
     * class and URI path, plus copies of all its children. Other node state is not carried over,
     * and the recursion goes as deep as the tree.
     */
    private TreeDataNode copyTree(final TreeDataNode source) {
        final TreeDataNode newRoot = new TreeDataNode(source.getObjectID(),
                source.getNameData(),
                source.getDelegateClass(),
                source.getUriPath());

        source.getChildren().forEach(child -> newRoot.addChild(copyTree(child)));

        return newRoot;
    }

    private void applyDuplicateResolution(List<TreeDataNode> elementList,
                                          Map<OID, TreeDataNode> refIDToNodeMap,
                                          List<InstanceDocumentTreeDataNode> duplicateAccountingAreas,
                                          RedundantDocumentsDialogCreator.DuplicateCreationResult creationResult) {
        switch (creationResult) {
            case ALL_ELEMENTS_BUT_SHOWN:
                // Each duplicate's referenced ID is first matched against the top-level entries,
                // which are removed together with their subtrees. If no top-level entry matches,
                // the node is looked up in the map and cut from its parent. For example, with X(5)
                // holding child Y(7), a duplicate that references 7 removes Y from X.
                for (TreeDataNode duplicateAccountingArea : duplicateAccountingAreas) {
                    final long refId = ((InstanceDocumentTreeDataNode) duplicateAccountingArea).getReferencedObjectID();
                    if (!elementList.removeIf(element -> element.getObjectID() == refId)) {
                        // remove the referenced node together with its descendants from its parent
                        final OID oid = OID.valueOf(refId);
                        final TreeDataNode refNode = refIDToNodeMap.get(oid);
                        // A node that is missing from the map, or that has no parent, stays where
                        // it is.
                        if (refNode != null && refNode.getParent() != null) {
                            refNode.getParent().removeChild(refNode);
                            refIDToNodeMap.remove(oid);
                        }
                    }
                }
                break;
            case NO_ELEMENTS:
                elementList.clear();
                break;
            // For any other result the list is left unchanged.
            default:
                break;
        }
    }
}
