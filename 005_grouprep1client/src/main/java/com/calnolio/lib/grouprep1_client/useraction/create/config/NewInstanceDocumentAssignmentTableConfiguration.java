/*
 * Configures creating an assignment table under a taxonomy element. createDialog does not use the
 * shared dialog creator: it builds a plain new-element OK/Cancel dialog and returns that dialog's
 * result map. The runnable takes the table name from the result map's "newElementName" entry, and
 * the workspace type from the parent node.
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
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

public class NewInstanceDocumentAssignmentTableConfiguration extends AbstractNewTaxonomyElementConfiguration<ResultMap<String>> {

    public NewInstanceDocumentAssignmentTableConfiguration() {
        super(UIName.DE("Zuordnungstabelle"));
    }

    @Override
    public AbstractTaxonomyConfigurationGeneralPanel createTaxonomyConfigurationGeneralPanel(UIContext uiContext, IdentifiableView identifiableView) {
        // The overriding createDialog builds its own dialog and never asks for a general panel
        // here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDefaultProperties(PanelModel panelModel) {
        // not needed
    }

    @Override
    public boolean validateSettings(UIContext uiContext, PanelModel panelModel) {
        // No check is made at this point, so every input is accepted.
        return true;
    }

    @Override
    public ServerAccessRunnable getServerAccessRunnable(@NotNull IdentifiableView parentNodeView, @NotNull ResultMap<String> dialogResultMap) {
        return () -> {
            final InstanceDocumentCollectionServlet instanceDocumentCollectionServlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
            // The parent view is cast to TaxonomyElementTreeDataNode to get its workspace type, so
            // any other view type fails when the runnable runs.
            instanceDocumentCollectionServlet.createInstanceDocumentAssignmentTable(parentNodeView.getObjectID(), ((TaxonomyElementTreeDataNode) parentNodeView).getWorkspaceType(),
                    dialogResultMap.get("newElementName"));
        };
    }

    @Override
    public ResultMap<String> createDialog(final UIContext uiContext, final IdentifiableView identifiableView) {

        // The builder sets the type text, an internal attributable dimension type and a help ID
        // delegate that returns null. createAndShow then shows the dialog and returns its result.
        return new AbstractNewElementOKCancelDialogCreator.Builder()
                .setUiContext(uiContext)
                .setTypeText(UIText.DE("Zuordnungstabelle"))
                .setAttributableDimensionType(AttributableDimensionType.UITYPE_INTERN)
                .setHelpIDDelegate(() -> null)
                .createAndShow();
    }
}
