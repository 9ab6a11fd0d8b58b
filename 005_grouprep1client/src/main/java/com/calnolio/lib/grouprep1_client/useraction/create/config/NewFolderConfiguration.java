/*
 * Configures the dialog and server call that create a named taxonomy folder under a parent node.
 * The default name is NIL, and validateSettings rejects it until the user enters a name. The
 * folder type comes from the node ID given to the constructor, and the workspace type is used both
 * for the panel and for the server call.
 */
package com.calnolio.lib.grouprep1_client.useraction.create.config;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.AbstractTaxonomyConfigurationGeneralPanel;
import com.calnolio.lib.grouprep1_client.DefaultTaxonomyConfigurationGeneralPanel;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

public class NewFolderConfiguration extends AbstractNewTaxonomyElementConfiguration<ResultMap<String>> {

    /**
     * This ID is turned into a folder type through TaxonomyFolderType.fromNodeID only when the
     * runnable executes.
     */
    private final NodeID nodeID;
    private final TaxonomyWorkspaceType workspaceType;

    public NewFolderConfiguration(NodeID nodeID,
                                  TaxonomyWorkspaceType workspaceType) {
        super(UIName.DE("Ordner"));
        this.nodeID = nodeID;
        this.workspaceType = workspaceType;
    }

    @Override
    public AbstractTaxonomyConfigurationGeneralPanel createTaxonomyConfigurationGeneralPanel(final UIContext uiContext,
                                                                                             final IdentifiableView identifiableView) {
        return new DefaultTaxonomyConfigurationGeneralPanel(uiContext,
                false,
                this.workspaceType);
    }

    @Override
    public void setDefaultProperties(final PanelModel panelModel) {
        // With Name.NIL as the default, validateSettings rejects the dialog until the user enters
        // a name.
        panelModel.set("name", Name.NIL);
        panelModel.set("key_type", getUIName());
    }

    @Override
    public boolean validateSettings(UIContext uiContext, PanelModel panelModel) {
        final NameData nameData = panelModel.get("name");
        // A NIL name shows an error and returns false, so the dialog cannot create a folder that
        // has no name.
        if (nameData.isNIL()) {
            LNOptionPane.showErrorMessage(uiContext.getXWindow(),
                    UIText.DE("Element anlegen"),
                    UIText.DE("Bitte geben Sie einen Namen ein!"));
            return false;
        }

        return true;
    }

    @Override
    public ServerAccessRunnable getServerAccessRunnable(@NotNull IdentifiableView parentNodeView, @NotNull ResultMap<String> dialogResultMap) {
        // Only the panel model is captured when the runnable is built. The name is read from it
        // when the runnable executes, so any later change to the model is sent.
        final PanelModel panelModel = dialogResultMap.get("panelModel");
        return () -> {
            final InstanceDocumentCollectionServlet instanceDocumentCollectionServlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
            instanceDocumentCollectionServlet.createTaxonomyFolder(panelModel.get("name"), parentNodeView.getObjectID(), workspaceType, InstanceDocumentCollectionServlet.TaxonomyFolderType.fromNodeID(nodeID));
        };
    }
}
