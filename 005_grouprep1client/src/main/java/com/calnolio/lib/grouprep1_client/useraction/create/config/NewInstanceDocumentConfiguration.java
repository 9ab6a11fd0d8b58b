/*
 * Collects the settings for one or more new instance documents under a taxonomy node and turns
 * them into a single server call. setDefaultProperties seeds the panel model with the keys the
 * creation panel works on, validateSettings checks each report element row, and
 * getServerAccessRunnable reads the same keys back to build one container per row. The panel
 * itself comes from createTaxonomyConfigurationGeneralPanel and is given the node's workspace
 * type.
 */
package com.calnolio.lib.grouprep1_client.useraction.create.config;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.AbstractTaxonomyConfigurationGeneralPanel;
import com.calnolio.lib.grouprep1_client.InstanceDocumentCreationGeneralPanel;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration for the creation of new instance documents.
 */
public class NewInstanceDocumentConfiguration extends AbstractInstanceDocumentConfiguration<ResultMap<String>> {

    public NewInstanceDocumentConfiguration(UIContext context, TaxonomyElementTreeDataNode node) {
        // The UI name becomes the "key_type" value in the panel model.
        super(UIName.DE("Berichtseinheit"), context, node);
    }

    @Override
    public AbstractTaxonomyConfigurationGeneralPanel createTaxonomyConfigurationGeneralPanel(UIContext context,
                                                                                             IdentifiableView context_) {
        return new InstanceDocumentCreationGeneralPanel(context, context_, getWorkspaceType());
    }

    @Override
    public void setDefaultProperties(PanelModel pm) {
        pm.set("key_type", getUIName());
        pm.set("keyReportElements", new ArrayList<>());
        pm.set("keyDataCollectionUsers", new InstanceDocumentTaskUsersContainer());
        pm.set("keyApproveUsers", new InstanceDocumentTaskUsersContainer());
        // Can trigger the two server calls in loadTaskType; if they fail, the key is set to null.
        pm.set("keyTaskType", loadTaskType());
        pm.set("keySendUsers", new InstanceDocumentTaskUsersContainer());
    }

    @Override
    public boolean validateSettings(UIContext context, PanelModel pm) {
        // The list stored under this key starts empty and is filled by the creation panel, one
        // container per row.
        List<InstanceDocumentCreationGeneralPanel.ReportElementContainer> reportElements =
                (List<InstanceDocumentCreationGeneralPanel.ReportElementContainer>) pm.get("keyReportElements");

        // An empty list is rejected before any row is checked.
        if (reportElements.isEmpty()) {
            LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Element anlegen"),
                    UIText.DE("Bitte erstellen Sie mindestens eine Berichtseinheit!"));
            return false;
        } else {
            // Stops at the first bad row; row numbers in the messages are 1-based, so index 1 is
            // reported as row 2.
            for (int i = 0; i < reportElements.size(); i++) {
                InstanceDocumentCreationGeneralPanel.ReportElementContainer reportElementContainer = reportElements.get(i);
                // A missing name is checked before a missing currency, so a row with both problems
                // only reports the name.
                if (StringUtil.isEmpty(reportElementContainer.getReportElementName())) {
                    LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Element anlegen"),
                            UIText.textDE("Bitte geben Sie einen Namen für die Berichtseinheit in Zeile %1 ein!")
                                    .param("%1", i + 1).build());
                    return false;
                } else if (reportElementContainer.getCurrencyName().isNIL()) {
                    LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Element anlegen"),
                            UIText.textDE("Bitte geben Sie eine Berichtswährung für die Berichtseinheit in Zeile %1 ein!")
                                    .param("%1", i + 1).build());
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ServerAccessRunnable getServerAccessRunnable(@NotNull IdentifiableView context, @NotNull ResultMap<String> dialogResult) {
        PanelModel panelModel = dialogResult.get("panelModel");
        // Reads the rows left in the panel model after the dialog was confirmed, under the same
        // key that validateSettings checked.
        List<InstanceDocumentCreationGeneralPanel.ReportElementContainer> reportElements =
                ((List<InstanceDocumentCreationGeneralPanel.ReportElementContainer>) panelModel.get("keyReportElements"));

        // Maps each row to one container, in row order. Every container gets the same three user
        // containers read from the panel model, and only the report element name, currency and
        // decimal digits differ per row.
        List<InstanceDocumentContainer> instanceDocuments = reportElements.stream().map(element -> {
            InstanceDocumentTaskUsersContainer datacollectionusers = panelModel.get("keyDataCollectionUsers");
            InstanceDocumentTaskUsersContainer approveusers = panelModel.get("keyApproveUsers");
            InstanceDocumentTaskUsersContainer sendusers = panelModel.get("keySendUsers");

            return InstanceDocumentContainer.InstanceDocumentContainerBuilder.create()
                    .setDataCollectionUsersContainer(datacollectionusers).setApproveUsersContainer(approveusers).setSendUsersContainer(sendusers)
                    .setCurrencyContainer(InstanceDocumentCollectionCurrencyContainer
                            .createNewCurrencyContainer(element.getCurrencyName(), element.getDecimalDigits()))
                    .setReportElementName(element.getReportElementName()).build();
        }).collect(Collectors.toList());

        // The container list is built now, on the calling thread. The runnable only sends it in
        // one call, with the object id of the given view as the parent and the node's workspace
        // type.
        return () -> {
            InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
            servlet.createInstanceDocuments(context.getObjectID(), instanceDocuments, getWorkspaceType());
        };
    }

}
