/*
 * Exports a tree table to Excel with every node expanded and then restores the user's expansion
 * state. prepareExport records the currently expanded paths before expanding everything, and
 * postExportOperation collapses all nodes and re-expands the recorded paths, so it has to run
 * after prepareExport.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.lisa.excel.export.LNTreeTableExcelExportTree;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;

import java.util.List;

import javax.swing.tree.TreePath;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public final class ReconciliationTreeTableExcelExport extends LNTreeTableExcelExportTree
{
	private final LNTreeTable treeTable;
	private List<TreePath> expandedPaths;

	public ReconciliationTreeTableExcelExport(final LNTreeTable table, final boolean selectedNodes, final @NotNull Data data)
	{
		super(table, selectedNodes, data);
		treeTable = table;
	}

	@Override
	public void prepareExport()
	{
		super.prepareExport();
		expandedPaths = treeTable.getPaths();
		treeTable.expandAll();
	}

	public void postExportOperation()
	{
		treeTable.expandPathes(new LNTreeTableExpansionController.CollapseAll());
		treeTable.expandAllNodesOnPaths(expandedPaths);
	}
}
