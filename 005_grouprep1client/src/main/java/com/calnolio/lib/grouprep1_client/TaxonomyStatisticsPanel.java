/*
 * Shows taxonomy statistics as report tables in two titled form panels, one above the other inside
 * a scroll pane. The summary report fills the units panel, and each detail report gets its own
 * viewer in the structure panel. The structure panel's title depends on whether the workspace type
 * is E_BALANCE. All components are built once in the constructor, and nothing updates them
 * afterwards.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.util.List;

import ln.base_data.i18n.UIText;

/**
 * Zeigt die Taxonomy Statistiken an.
 */
public class TaxonomyStatisticsPanel extends LNPanel {

    private final SimpleTableReport summaryReport;
    private final List<SimpleTableReport> detailReports;

    private final FormPanel unitsPanel;
    private final FormPanel structurePanel;

    public TaxonomyStatisticsPanel(final TaxonomyWorkspaceType type, final SimpleTableReport summaryReport,
                                   final List<SimpleTableReport> detailReports) {

        this.summaryReport = summaryReport;
        this.detailReports = detailReports;

        unitsPanel = new FormPanel(UIText.DE("Statistik Berichtseinheiten"), true);
        // E_BALANCE workspaces get the taxonomy title; every other type gets the report structure
        // title.
        structurePanel = new FormPanel((type == TaxonomyWorkspaceType.E_BALANCE) ?
                UIText.DE("Statistik Taxonomie") : UIText.DE("Statistik Berichtsaufbau"), true);

        buildLayout();
    }

    private void buildLayout() {

        // Inner container that holds both form panels and is wrapped in the scroll pane below.
        // Turning off viewport width tracking lets the content grow wider than the view.
        final InnerFormPanel dummyPanel = new InnerFormPanel();
        dummyPanel.setScrollableTracksViewPortWidth(false);

        final FormLayout dummyLayout = FormLayout.createEmbeddedDefault(dummyPanel);

        //Units Panel
        final FormLayout unitsLayout = FormLayout.createDefault(unitsPanel);
        final SimpleTableReportViewer summaryTable = new SimpleTableReportViewer();
        summaryTable.setSimpleTable(summaryReport);
        unitsLayout.add(0, 0, summaryTable, FormLayout.NORTHWEST);

        //Structure Panel
        final FormLayout structureLayout = FormLayout.createDefault(structurePanel);
        // Each detail report gets its own viewer in cell (i, 0) in list order; an empty list
        // leaves the structure panel without tables.
        for (int i = 0; i < detailReports.size(); i++) {
            final SimpleTableReportViewer viewer = new SimpleTableReportViewer();
            final SimpleTableReport report = detailReports.get(i);
            viewer.setSimpleTable(report);
            structureLayout.add(i, 0, viewer, FormLayout.NORTHWEST);
        }

        //Dummy
        dummyLayout.add(0, 0, unitsPanel, FormLayout.BOTH_FILL);
        dummyLayout.add(0, 1, structurePanel, FormLayout.BOTH_FILL);

        final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, LNScrollPane.createForInnerFormPanel(dummyPanel), FormLayout.BOTH_FILL);
        // Column 0 and row 0 take any spare space, so the scroll pane grows with this panel.
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
    }

}
