package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

/**
 * View model for the element tree. Shows the tree structure in the first column
 * and the export flag of each element in the second column.
 */
class ElementTreeViewModel extends AbstractLNTreeTableViewModel {
	/**
	 * The map is read once at construction. If the panel model gets a new map instance, it must be
	 * passed in through setExportValues.
	 */
	private final PanelModel panelModel;
	private Map<UUID, ExportValues> exportValuesMap;


	/**
	 * Build the tree model for a concept root element by following the children
	 * from one node to the next.
	 * @param root the root of the tree to model
	 * @param panel the model of panel
	 * @return the new view model
	 */
	public static ElementTreeViewModel createElementTreeModel(ConceptRootElement root, PanelModel panel) {
		DOMTreeNode rootNode = buildNodeTree(root);
		return new ElementTreeViewModel(rootNode, panel);
	}


	private static DOMTreeNode buildNodeTree(ConceptRootElement root) {
		DOMTreeNode rootNode = new DOMTreeNode(root);
		attachChildNodes(root, rootNode);
		return rootNode;
	}


	/**
	 * Attaches child nodes of an {@link AbstractDOMNode} to an existing EOM tree node by recursively
	 * calling itself over the complete child hierarchy.
	 * @param parentDOMNode a DOM node
	 * @param parentEOMNode the EOM node corresponding to {@code parentDOMNode}
	 */
	@SuppressWarnings("unchecked")
	private static void attachChildNodes(AbstractDOMNode parentDOMNode, DOMTreeNode parentEOMNode) {
		// Recurses once per tree level and builds the whole tree eagerly.
		for (AbstractDOMNode child : (List<AbstractDOMNode>) (List) parentDOMNode.getChildren()) {
			DOMTreeNode eomNode = new DOMTreeNode(child);
		  parentEOMNode.addChild(eomNode);
			attachChildNodes(child, eomNode);
		}
	}


	@SuppressWarnings("unchecked")
	ElementTreeViewModel(DOMTreeNode rootNode, PanelModel panelModel) {
		super(rootNode);
		this.panelModel = panelModel;
		exportValuesMap = (Map<UUID, ExportValues>) panelModel.getValue("exportValues");
	}


	@Override
	public Object getParent(Object treeNode) {
		return ((DOMTreeNode)treeNode).getParent();
	}


	/**
	 * Returns the child at the given index
	 *
	 * @param treeNode tree node to search for children
	 * @return the child node
	 * @see AbstractLNTreeTableViewModel#getChild(Object, int)
	 */
	@Override
	public Object getChild(Object treeNode, int childIndex) {
		return ((DOMTreeNode)treeNode).getChildren().get(childIndex);
	}


	@Override
	public int getChildCount(Object treeNode) {
		return ((DOMTreeNode)treeNode).getChildren().size();
	}


	@Override
	public int getIndexOfChild(Object treeNode, Object childNode) {
		// -1 when childNode is not a direct child.
		return ((DOMTreeNode)treeNode).getChildren().indexOf(childNode);
	}


	@Override
	public boolean isLeaf(Object treeNode) {
		return ((DOMTreeNode)treeNode).getChildren().isEmpty();
	}


	/**
	 * Returns dataItem at specified hierarchical position for view column.
	 *
	 * @param treeNode tree node that points to the requested data item
	 * @param viewColumn column that points to the requested data item
	 *
	 * @return dataItem at specified hierarchical position and view column
	 */
	public Object getDataItem(Object treeNode, int viewColumn) {
		switch(viewColumn) {
			case 0 : // navigation column
				return treeNode;
			case 1: // export flag
				return getExportFlag((DOMTreeNode)treeNode);
			default :
				throw new IllegalArgumentException("snh - unknown column index " + viewColumn);
		}
	}


	@Override
	public int getColumnCount() {
		return 2;
	}


	@Override
	public int getColumnLabelRowCount() {
		return 1;
	}


	@Override
	public Object getColumnLabel(int labelRow, int viewColumn) {
		switch (viewColumn) {
			case 0: {
				return UIText.DE("Element");
			}
			case 1: {
				return UIText.DE("Exportieren");
			}
			default:
				throw new IllegalArgumentException("snh - unknown column index " + viewColumn);
		}
	}


	/**
	 * Sets the map of export values, where the keys are UUIDs of Elements
	 *
	 * @param exportValuesMap The map with UUIDs and export values
	 */
	public void setExportValues(Map<UUID, ExportValues> exportValuesMap) {
		this.exportValuesMap = exportValuesMap;
	}


	/**
	 * Rebuilds the tree representation completely from the given concept root element.
	 * @param root the root of the concept tree to represent
	 */
	public void setModelRoot(ConceptRootElement root) {
		// Builds a new node tree and resets the view completely. The export values map stays as it
		// is.
		modelRoot = buildNodeTree(root);
		fireTreeTableTotalReset();
	}


	/**
	 * Called whenever the user edits data in the view. Only the export flag column is editable:
	 * the flag is stored for the node, and the export values of all descendants are either
	 * marked as exported or replaced by fresh export values.
	 *
	 * @return true if the model was really modified by the update, false otherwise
	 * @see AbstractLNTreeTableViewModel#setDataItem(Object, int, Object)
	 */
	@Override
	protected boolean setDataItem(Object treeNode, int viewColumn, Object value) {
		switch (viewColumn) {
			case 0: {
				// not editable / ignore
				return false;
			}
			case 1: {
				AbstractDOMNode node = ((DOMTreeNode)treeNode).getDomNode();
				boolean exportFlag = (Boolean) value;
				// The iterator also yields the node itself. It is skipped here and updated after
				// the loop.
				Iterator subTree = node.getTreeIterator();
				while (subTree.hasNext()) {
					// exclude the root node of the tree to set export flag
					AbstractDOMNode child = (AbstractDOMNode) subTree.next();
					if (child.equals(node)) continue;
					if (ExportValues.hasExportValues(child)) {
						// Checking marks existing descendant entries as exported. Unchecking
						// replaces them with fresh export values and drops their earlier settings.
						if (exportFlag) {
							ExportValues exportValues = exportValuesMap.get(child.getElementID());
							exportValues.setExportElement(true);
						}
						else {
							// create fresh export values for child node
							ExportValues childExportValues = new ExportValues((Boolean) panelModel.get("exportDetailOutlines"));
							// Cubes also get their dimension list, so the dimension editor has
							// rows to show.
							if(child instanceof CubeElement) {
                childExportValues.addDimensionElements(((CubeElement) child).getDimensionList());
              }
							exportValuesMap.put(child.getElementID(), childExportValues);
						}
					}
				}
				// Expects an entry for the edited node itself.
				exportValuesMap.get(node.getElementID()).setExportElement(exportFlag);
				// The map was changed in place, so the change is set and announced explicitly.
				panelModel.set("exportValues", exportValuesMap);
				panelModel.firePropertyChange("exportValues");
				break;
			}
			default: {
				return false;
			}
		}
		return true;
	}


	/**
	 * Null when the node has no entry. The format model shows such cells disabled.
	 */
	private Boolean getExportFlag(DOMTreeNode treeNode) {
		Boolean result;
		UUID uuid = treeNode.getElementUUID();
		if (exportValuesMap.containsKey(uuid)) {
			ExportValues exportValues = exportValuesMap.get(uuid);
			result = exportValues.isExportElement();
		}
		else {
			result = null;
		}
		return result;
	}
}
