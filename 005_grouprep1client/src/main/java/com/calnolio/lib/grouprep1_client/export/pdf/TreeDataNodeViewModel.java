/*
 * Exposes a tree of TreeDataNode objects as a read-only tree table with one column. Every
 * navigation method casts the node to TreeDataNode and delegates to it, so each node handed in
 * must be of that type. Column 0 yields the node itself and edits are refused. setModelRoot swaps
 * the root and fires a total reset so that views rebuild.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import ln.base_data.i18n.UIText;

class TreeDataNodeViewModel extends AbstractLNTreeTableViewModel {
	TreeDataNodeViewModel(Object modelRoot) {
		super(modelRoot);
	}


	@Override
	public Object getParent(Object treeNode) {
		return ((TreeDataNode) treeNode).getParent();
	}


	@Override
	public Object getChild(Object treeNode, int index) {
		return ((TreeDataNode) treeNode).getChild(index);
	}


	@Override
	public int getChildCount(Object treeNode) {
		return ((TreeDataNode) treeNode).getChildCount();
	}


	@Override
	public int getIndexOfChild(Object treeNode, Object childNode) {
		// The child is cast as well, so a node of any other type throws a ClassCastException.
		return ((TreeDataNode) treeNode).getIndexOfChild((TreeDataNode) childNode);
	}


	@Override
	public boolean isLeaf(Object treeNode) {
		// A node counts as a leaf exactly when it has no children.
		return ((TreeDataNode) treeNode).getChildCount() == 0;
	}


	@Override
	public Object getDataItem(Object treeNode, int viewColumn) {
		// The node itself is the data item for column 0; any other column yields null.
		if (viewColumn == 0)
			return treeNode;
		else
			return null;
	}


	@Override
	public int getColumnCount() {
		return 1;
	}


	@Override
	public int getColumnLabelRowCount() {
		return 1;
	}


	/**
	 * Returns the column label in the first row
	 *
	 * @param viewColumn Column of the table
	 * @return Localized name of the first cell in the first row
	 */
	@Override
	public Object getColumnLabel(int labelRow, int viewColumn) {
		// The same label is returned for every label row and every column.
		return UIText.DE("Element");
	}


	@Override
	protected boolean setDataItem(Object treeNode, int viewColumn, Object value) {
		// Returning false tells the base class that no edit was applied.
		return false;
	}


	protected void setModelRoot(ExportTreeNode modelRoot) {
		this.modelRoot = modelRoot;
		// The reset makes the views rebuild from the new root instead of keeping rows from the old
		// tree.
		fireTreeTableTotalReset();
	}
}
