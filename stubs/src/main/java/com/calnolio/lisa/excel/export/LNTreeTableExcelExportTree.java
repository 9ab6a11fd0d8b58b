// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.excel.export;

import java.util.List;

import javax.swing.tree.TreePath;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import ln.base_data.Data;

/** The rows a tree table shows (or its selected ones), with the texts of their cells; the first column indented by level. */
public class LNTreeTableExcelExportTree implements ExcelExportTable {

    private final LNTreeTable table;
    private final boolean selectedNodes;
    private final Data sheetName;
    private List<TreePath> rows;

    public LNTreeTableExcelExportTree(LNTreeTable table, boolean selectedNodes, Data sheetName) {
        this.table = table;
        this.selectedNodes = selectedNodes;
        this.sheetName = sheetName;
    }

    @Override
    public void prepareExport() {
        rows = null;
    }

    private List<TreePath> rows() {
        if (rows == null) {
            rows = new java.util.ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                TreePath path = table.getTreePath(row);
                if (!selectedNodes || java.util.Arrays.asList(table.getSelectionModel().getSelection().getSelectedPaths()).contains(path)) {
                    rows.add(path);
                }
            }
        }
        return rows;
    }

    @Override
    public Data getSheetName() {
        return sheetName;
    }

    @Override
    public int getColumnCount() {
        return table.getModel().getColumnCount();
    }

    @Override
    public int getRowCount() {
        return rows().size();
    }

    @Override
    public int getColumnLabelRowCount() {
        return table.getModel().getColumnLabelRowCount();
    }

    @Override
    public int getColumnSpanning(int row, int column) {
        return 1;
    }

    @Override
    public Object getDataItem(int row, int column) {
        TreePath path = rows().get(row);
        String text = table.cellText(path, column);
        return column == 0 ? "  ".repeat(Math.max(0, path.getPathCount() - 2)) + text : text;
    }

    @Override
    public Object getColumnLabel(int row, int column) {
        return table.getModel().getColumnLabel(row, column);
    }

    @Override
    public int getRowLabelColumnCount() {
        return 0;
    }

    @Override
    public Object getRowLabel(int row, int column) {
        return null;
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        return null;
    }

    @Override
    public int getColumnWidth(int column) {
        return 0;
    }

    @Override
    public int getRowHeight(int row) {
        return 0;
    }
}
