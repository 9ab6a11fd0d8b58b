package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.assignmentTable.TargetPanel;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;

import javax.swing.tree.TreePath;

/**
 * Abstraction from unspecified dimension.<p>
 * 
 * <em>target</em> is an object referred to by an AssignmentEntry
 * <em>targetRepresentative</em> is an object representing <em>target</em> in the dimension
 */
public interface DimensionProvider {

	/**
	 * Builds the tree model shown in the assignment table. Implementations may be called more than
	 * once for the same table or document.
	 */
	public abstract AbstractExplorerViewModel createExplorerTreeViewModel(UIContext uiContext, LNTreeTable tree, IdentifiableView instanceDocument);

	/**
	 * Adds dimension-specific actions; targetPanel is passed so that actions can refresh it.
	 */
	public abstract void fillToolbar(UIContext uiContext, ToolBar toolBar, LNTreeTable assignmentTable, AbstractExplorerViewModel explorerViewModel, TargetPanel targetPanel);

	/**
	 * Get the UUID identifying the domain object backing this element.
	 * @param obj any object managed by the NodeFormatModel
	 * @return element id
	 */
	public abstract Object getTarget(Object obj);

	/**
	 * Get the object (Node) representing the domain object with given Id
	 * @param target
	 * @return Node representing the target
	 */
	public abstract Object getTargetRepresentative(Object target);

	/**
	 * Path from the displayed root to the node for the entry's target, used to locate that entry
	 * in the tree.
	 */
	public abstract TreePath getTreePath(final AssignmentEntry assignmentEntry);

	/**
	 * Supplies symbol, row height and cell format for the objects in this dimension's tree.
	 */
	public abstract NodeFormatModel getNodeFormatModel();

	/**
	 * Load view config
	 * 
	 * @param uiContext the uiContext of the application.
	 * @param assignmentTableDocument the assignmentTable.
	 */
	public abstract void loadViewConfig(UIContext uiContext, IdentifiableView assignmentTableDocument);

	/**
	 * Store view config
	 * 
	 * @param uiContext the uiContext of the application.
	 * @param assignmentTableDocument the assignmentTable.
	 */
	public abstract void storeViewConfigurationProperties(UIContext uiContext, IdentifiableView assignmentTableDocument);

	/**
	 * Provides a hint to user to enable/disable auto assignment.
	 */
	public abstract boolean isAutoAssignable();

}
