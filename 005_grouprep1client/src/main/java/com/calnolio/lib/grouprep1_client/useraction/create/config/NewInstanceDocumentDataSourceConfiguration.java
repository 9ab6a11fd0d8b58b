/*
 * Creates a new instance document data source, asking the user only for a name. createDialog
 * replaces the general-panel flow, so the panel, default and validation hooks do nothing. The
 * runnable sends the entered name to the server.
 */
package com.calnolio.lib.grouprep1_client.useraction.create.config;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.AbstractTaxonomyConfigurationGeneralPanel;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.dialogs.AbstractNewElementOKCancelDialogCreator;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration for the creation of new instance document datasources.
 */
public class NewInstanceDocumentDataSourceConfiguration extends AbstractNewTaxonomyElementConfiguration<ResultMap<String>> {

    public NewInstanceDocumentDataSourceConfiguration() {
        super(UIName.DE("Datenquelle"));
    }

    /**
     * Never called in this flow because createDialog is overridden; a call fails at once.
     */
    @Override
    public AbstractTaxonomyConfigurationGeneralPanel createTaxonomyConfigurationGeneralPanel(UIContext context,
                                                                                             IdentifiableView context_) {
        // We use the much simpler AbstractNewElementOKCancelDialogCreator, see #createDialog below
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDefaultProperties(PanelModel pm) {
    }

    /**
     * No checks; the name dialog decides whether the user may confirm.
     */
    @Override
    public boolean validateSettings(UIContext context, PanelModel pm) {
        return true;
    }

    @Override
    public ServerAccessRunnable getServerAccessRunnable(@NotNull IdentifiableView context, @NotNull ResultMap<String> dialogResult) {
        // When the runnable runs, it casts the view to TaxonomyElementTreeDataNode to get the
        // workspace type. A view of any other type makes the call fail with a ClassCastException.
        // The name is read from the dialog result under "newElementName".
        return () -> {
            InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
            servlet.createInstanceDocumentDataSource(context.getObjectID(),
                    ((TaxonomyElementTreeDataNode) context).getWorkspaceType(),
                    (Name) dialogResult.get("newElementName"));
        };
    }

    @Override
    public ResultMap<String> createDialog(UIContext uiContext, IdentifiableView context) {
        // The builder shows the dialog and returns its result map. The help id delegate gives
        // null, so no help topic is linked.
        return new AbstractNewElementOKCancelDialogCreator.Builder()
                .setUiContext(uiContext)
                .setTypeText(UIText.DE("Datenquelle"))
                .setAttributableDimensionType(AttributableDimensionType.UITYPE_INTERN)
                .setHelpIDDelegate(() -> null)
                .createAndShow();
    }
}
