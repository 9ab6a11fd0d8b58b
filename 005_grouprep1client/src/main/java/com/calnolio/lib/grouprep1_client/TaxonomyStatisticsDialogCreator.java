/*
 * Extends a script's information dialog with an extra tab holding statistics for an instance
 * document collection. The constructor reads the taxonomy workspace type from the host panel
 * model. It then fetches the statistics reports for the given ID from the server and adds them as
 * a tab. show builds the creator and hands it to the inherited showDialog.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.script.elements.HelpTopicDescriptionElementWrapper;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.client.sections.script.dialogs.InformationDialogCreator;

import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

class TaxonomyStatisticsDialogCreator extends InformationDialogCreator {
    private final TaxonomyWorkspaceType workspaceType;

    private TaxonomyStatisticsDialogCreator(DialogBoundsConfig.Type dialogType, UIContext uiContext, PanelModel host, String scriptName, String taxonomyName, String taxonomyVersion, String iconName, @Nullable HelpTopicDescriptionElementWrapper helpDoc, long imdbID) {
        super(dialogType, uiContext, host, scriptName, taxonomyName, taxonomyVersion, iconName, helpDoc);
        // The host entry must hold a TaxonomyWorkspaceType, or the cast throws. It must be
        // assigned before createStatisticsPanel runs, because that method passes the field on to
        // the panel.
        this.workspaceType = (TaxonomyWorkspaceType) host.get("taxonomyWorkspaceType");
        // createStatisticsPanel returns null when the server call fails, and that null is passed
        // to addAdditionalTab as it is.
        addAdditionalTab(createStatisticsPanel(imdbID), UIText.DE("Statistik"));
    }

    static void show(DialogBoundsConfig.Type dialogType, UIContext uiContext, PanelModel host, String scriptName, String taxonomyName, String taxonomyVersion, String iconName, @Nullable HelpTopicDescriptionElementWrapper helpDoc, long imdbID) {
        TaxonomyStatisticsDialogCreator dialogCreator = new TaxonomyStatisticsDialogCreator(dialogType, uiContext, host, scriptName, taxonomyName, taxonomyVersion, iconName, helpDoc, imdbID);
        InformationDialogCreator.showDialog(uiContext, dialogCreator, false);
    }

    private TaxonomyStatisticsPanel createStatisticsPanel(long imdbID) {
        TaxonomyStatisticsPanel statisticsPanel = null;
        try {
            InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
            // Index 0 is the overview and the rest are details. With three reports, the details
            // are indices 1 and 2. An empty list makes get(0) throw IndexOutOfBoundsException,
            // which is not caught here.
            List<SimpleTableReport> reports = servlet.readStatistics(imdbID);
            // the first report is the overview, the remaining ones are the details
            statisticsPanel = new TaxonomyStatisticsPanel(workspaceType, reports.get(0), reports.subList(1, reports.size()));
        } catch (ServerAccessException ignored) {
        }
        // Still null if the server access failed with a ServerAccessException.
        return statisticsPanel;
    }
}
