/*
 * Configures creating an instance document collection, which can be copied from a template
 * collection. The UI name comes from the workspace type. The panel model starts with a NIL name,
 * IC adjustment off, task type Collect and no template. validateSettings requires a name, and when
 * templates are on it also requires a chosen template collection. getServerAccessRunnable builds a
 * template info container only when templates are on and a collection is set, and then passes the
 * name, parent ID, task type, workspace type, the "keyEricVersion" value, the container and the
 * template collection to createAndInitElement.
 */
package com.calnolio.lib.grouprep1_client.useraction.create.config;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.AbstractTaxonomyConfigurationGeneralPanel;
import com.calnolio.lib.grouprep1_client.InstanceDocumentCollectionGeneralPanel;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyTemplateInfoContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.summa.shared.SummaKeys;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

public class NewInstanceDocumentCollectionConfiguration extends AbstractNewTaxonomyElementConfiguration<ResultMap<String>> {

    private final TaxonomyWorkspaceType workspaceType;

    public NewInstanceDocumentCollectionConfiguration(TaxonomyWorkspaceType workspaceType) {
        // The workspace type decides which collection type name is shown and stored under
        // "key_type".
        super(workspaceType.getInstanceDocumentCollectionType());
        this.workspaceType = workspaceType;
    }

    @Override
    public AbstractTaxonomyConfigurationGeneralPanel createTaxonomyConfigurationGeneralPanel(final UIContext uiContext,
                                                                                             final IdentifiableView identifiableView) {
        return InstanceDocumentCollectionGeneralPanel.createForDialog(uiContext, this.workspaceType);
    }

    @Override
    public void setDefaultProperties(final PanelModel panelModel) {
        panelModel.set("key_type", getUIName());
        panelModel.set("name", Name.NIL);
        // The boxed Boolean.FALSE and the primitive false are both stored as Boolean objects. The
        // code reading "useTemplate" also treats null as false.
        panelModel.set("keyIsICAdjustmentActivated", Boolean.FALSE);
        panelModel.set("keyTaskType", SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType.Collect);
        panelModel.set("useTemplate", false);
    }

    @Override
    public boolean validateSettings(UIContext uiContext, PanelModel panelModel) {
        final NameData nameData = panelModel.get("name");
        if (nameData.isNIL()) {
            LNOptionPane.showErrorMessage(uiContext.getXWindow(),
                    UIText.DE("Element anlegen"),
                    UIText.DE("Bitte geben Sie einen Namen ein!"));
            return false;
        }

        final Boolean useTemplate = panelModel.get("useTemplate");
        // A null "useTemplate" counts as not using a template. The template check only applies
        // when the flag is true, so unticking it removes the need to choose a collection.
        if (useTemplate != null && useTemplate && panelModel.get("templateCollection") == null) {
            // no template selected
            LNOptionPane.showErrorMessage(uiContext.getXWindow(),
                    UIText.DE("Element anlegen"),
                    UIText.DE("Bitte w\u00e4hlen Sie eine Vorlage aus!"));
            return false;
        }

        return true;
    }

    @Override
    public ServerAccessRunnable getServerAccessRunnable(@NotNull IdentifiableView parentNodeView, @NotNull ResultMap<String> dialogResultMap) {
        final PanelModel panelModel = dialogResultMap.get("panelModel");
        // The task type, template flag and template collection are read when the runnable is
        // built. The name and "keyEricVersion" are read only when it executes.
        final SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType taskType = panelModel.get("keyTaskType");
        final Boolean useTemplate = panelModel.get("useTemplate");
        final IdentifiableView templateCollection = panelModel.get("templateCollection");
        final TaxonomyTemplateInfoContainer taxonomyTemplateInfoContainer;
        // For example, with the flag true and a collection selected, the container holds the
        // assignment table, data source and report unit choices. If the flag is false or no
        // collection is set, the container is null.
        if (useTemplate != null && useTemplate && templateCollection != null) {
            taxonomyTemplateInfoContainer = TaxonomyTemplateInfoContainer.TaxonomyTemplateInfoContainerBuilder.create()
                    .setTransferTemplateAssignmentTables(panelModel.get("templateAssignmentTables"))
                    .setTransferTemplateDataSources(panelModel.get("templateDataSources"))
                    .setValueOrDetailInformationEnum(panelModel.get("templateReportUnitData"))
                    .build();
        } else {
            taxonomyTemplateInfoContainer = null;
        }
        return () -> {
            final InstanceDocumentCollectionServlet instanceDocumentCollectionServlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
            // With templates off, the container passed here is null. The template collection is
            // passed as whatever the model holds, even when the template flag is off.
            instanceDocumentCollectionServlet.createAndInitElement(
                    panelModel.get("name"),
                    parentNodeView.getObjectID(),
                    taskType,
                    workspaceType,
                    panelModel.get("keyEricVersion"),
                    taxonomyTemplateInfoContainer,
                    templateCollection);
        };
    }
}
