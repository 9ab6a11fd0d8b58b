// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/** Shows a simple table report. */
public class SimpleTableReportViewer extends JScrollPane {

    public void setSimpleTable(SimpleTableReport report) {
        JTable table = new JTable(report.toRows(), report.getColumnNames());
        table.setEnabled(false);
        setViewportView(table);
    }
}
