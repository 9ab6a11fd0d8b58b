/*
 * Builds a read-only preview of the session's assignment table. createReport turns every entry of
 * every dimension container into a three-column row, resolving each assigned target through the
 * dimension manager to its representative. showPreview puts that report into a viewer below a
 * caption inside a dialog with an OK button only.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.dialog.OKCancelDialogBuilder;

/**
 * Shows the assignments the import will use before its data are checked: for each dimension of the
 * session, every source of the imported rows with the target it is assigned to.
 */
class AssignmentPreviewDialog {

    private final UIContext uiContext;
    private final AssignmentImportSession session;
    private final DimensionManager dimensionManager;

    AssignmentPreviewDialog(UIContext uiContext, AssignmentImportSession session, DimensionManager dimensionManager) {
        this.uiContext = uiContext;
        this.session = session;
        this.dimensionManager = dimensionManager;
    }

    /**
     * Only informs; there is nothing to choose, so the dialog has an OK button only.
     */
    void showPreview() {
        SimpleTableReportViewer viewer = new SimpleTableReportViewer();
        // The report is rebuilt on each call, so it shows the session's containers as they are
        // when the preview opens.
        viewer.setSimpleTable(createReport());
        FormPanel panel = new FormPanel(true);
        panel.add(0, 0, LNLabel.createCaption(UIText.DE("Die Datens\u00e4tze werden mit diesen Zuordnungen importiert:")));
        panel.add(0, 1, viewer, FormAlignment.BOTH_FILL);
        // Column 0 and row 1, the viewer's row, take the spare space, so the table grows with the
        // dialog.
        panel.addColToFillIfSpaceAvailable(0);
        panel.addRowToFillIfSpaceAvailable(1);
        OKCancelDialogBuilder.forOKCancel(uiContext).owner(uiContext.getXWindow()).title(UIText.DE("Zuordnungen"))
                .content(panel).cancelButtonHidden().create().show();
    }

    /**
     * One row per entry of the session's containers: dimension, source and the target's
     * representative (empty where the entry is not assigned).
     */
    SimpleTableReport createReport() {
        SimpleTableReport report = new SimpleTableReport();
        report.addColumn((byte) 1, new Data[]{UIText.DE("Dimension")}, false);
        report.addColumn((byte) 1, new Data[]{UIText.DE("Datenquelle")}, false);
        report.addColumn((byte) 1, new Data[]{UIText.DE("Ziel")}, false);
        for (DimensionContainer container : session.getAssignmentTableContainer().getDimensionContainerList()) {
            for (Iterator<AssignmentEntry> it = container.getAllAssignmentEntries(); it.hasNext(); ) {
                AssignmentEntry entry = it.next();
                // An unassigned entry skips the lookup. Either a null target or a null
                // representative leaves the cell as Text.NIL.
                Object target = entry.getTarget() == null ? null
                        : dimensionManager.getRepresentative(container.getDimensionType(), container.getName(), entry.getTarget());
                SimpleTableReport.Row row = report.addRow();
                row.addValue(session.displayString(container.getName()));
                // The source is added as the entry returns it, with no conversion.
                row.addValue(entry.getSource());
                row.addValue(target == null ? Text.NIL : Text.valueOf(target.toString()));
            }
        }
        return report;
    }
}
