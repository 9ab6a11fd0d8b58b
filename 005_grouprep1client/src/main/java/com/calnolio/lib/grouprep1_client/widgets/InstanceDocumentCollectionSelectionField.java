/*
 * Presents a drop-down tree picker over a TreeDMG tree loaded for an object ID. The tree is
 * narrowed to a partial root and, when a list of OIDs is given, filtered to the branches that lead
 * to and lie below those OIDs. The constructor loads the tree and builds the inner tree-table
 * model. initSelectionField must then be called to install the selection model and validator.
 * activate and deactivate keep the inner model and the field in step, and setNewAncestor reloads
 * the tree between a deactivate and an activate. Each non-empty selection is checked against the
 * owner ID, then the OID list or folder depth, and finally the config's checkSelection.
 */
package com.calnolio.lib.grouprep1_client.widgets;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.selection.DefaultSelectionModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.selection.SelectionModel;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.treetable.SortedLNTreeTableModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;

public class InstanceDocumentCollectionSelectionField extends TreeSelectionField {

	/**
	 * Placeholder root used when objectID is 0; RootButtonController compares rootNode against
	 * this node to decide whether the root is shown.
	 */
	private static final TreeDataNode EMPTY_ROOT = new TreeDataNode(
			0, Name.NIL, "", URIPath.NIL);

	private final InstanceDocumentCollectionSelectionFieldConfig config;

	/**
	 * Built once in the constructor; setModelRoot swaps its root whenever rootNode changes.
	 */
	private InstanceDocumentTreeTableModel treeModel;

	/**
	 * Root of the displayed tree: first the loaded tree's root, then possibly narrowed by
	 * replaceRoot to a descendant.
	 */
	private TreeDataNode rootNode;

	/**
	 * Records whether activate ran last, so setNewAncestor can restore the same state after
	 * reloading.
	 */
	private boolean selectionActive = false;

	public InstanceDocumentCollectionSelectionField(
			InstanceDocumentCollectionSelectionFieldConfig config,
			long rootFilter,
			long objectID,
			List<OID> elements) {
		// rootNode must be set before the tree model is created, because the model takes it as its
		// root.
		loadRootNode(objectID);
		this.config = config;
		treeModel=new InstanceDocumentTreeTableModel(rootNode, elements);
		setShowRootButtonController(new RootButtonController());
		// With objectID 0 the root is EMPTY_ROOT, so there is nothing to narrow.
		if (objectID != 0) {
			searchInstanceDocumentFolderToOIDAndSetAsNewPartialRoot(rootFilter);
		}
	}

	public void initSelectionField(long ownerId) {
		configureSelection(new DefaultSelectionModel(), ownerId);
	}

	/**
	 * Reloads the tree for objectID and narrows it to rootFilter. Deactivating around the reload
	 * lets activate rebuild the model's index maps for the new root.
	 */
	public void setNewAncestor(long rootFilter,long objectID) {
		boolean wasActive = selectionActive;
		if (wasActive) {
			deactivate();
		}
		loadRootNode(objectID);
		searchInstanceDocumentFolderToOIDAndSetAsNewPartialRoot(rootFilter);
		if (wasActive) {
			activate();
		}
	}

	public void setSelectedTarget(long id) {
		// The node is searched under the current root; an ID that is not found leaves the
		// selection unchanged.
		TreeDataNode target = rootNode.searchFirstRepresentant(id);
		if(target == null) {
			return;
		}
		setSelectedItem(getTreeSelectionFieldModel().toTreePath(target));
	}

	@Override
	public void activate() {
		// The model is activated first, so its visible-children maps exist before the field itself
		// activates.
		treeModel.activate();
		super.activate();
		selectionActive = true;
	}

	@Override
	public void deactivate() {
		super.deactivate();
		treeModel.deactivate();
		selectionActive = false;
	}

	/**
	 * Remembers the selected node and moves the root to the node with the given ID. It then
	 * descends once more into the first child whose delegate class is InstanceDocumentFolder,
	 * pushes the new root into the model, and reselects the remembered node by ID. The model's
	 * filter maps are rebuilt only on activate, not here.
	 */
	public void searchInstanceDocumentFolderToOIDAndSetAsNewPartialRoot(long objectID) {
		TreeSelectionFieldTreePath oldSelectedItem = (TreeSelectionFieldTreePath)getSelectedItem();
		TreeDataNode selected = null;
		if(oldSelectedItem != null) {
			selected = (TreeDataNode)oldSelectedItem.getTreePath().getLastPathComponent();
		}
		// replaceRoot ignores null, so an ID missing from the tree keeps the old root.
		replaceRoot(rootNode.searchFirstRepresentant(objectID));
		// Only the first matching folder child becomes the root; break stops any further
		// narrowing.
		for(TreeDataNode child: rootNode.getChildren()) {
			if(child.getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder")) {
				replaceRoot(rootNode.searchFirstRepresentant(child.getObjectID()));
				break;
			}
		}
		treeModel.setModelRoot(rootNode);
		treeModel.fireTableDataChanged();
		// Reselection goes by object ID, since setNewAncestor may have loaded a new tree; IDs
		// absent from the new root are ignored.
		if (selected != null) {
			setSelectedTarget(selected.getObjectID());
		}
	}

	/**
	 * Installs a popup size controller keyed by a view-config name, wraps the tree model in a
	 * sorted model, and sets a validator run on each selection.
	 */
	private void configureSelection(SelectionModel delegate, long ownerId) {
		setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController(
				"selectionFieldPopupSizeInstanceDocumentCollection",
				getUIScaleContext()));

		DefaultTreeSelectionFieldModel smodel = new DefaultTreeSelectionFieldModel(
				new SortedLNTreeTableModel(treeModel),
				new NodeFormatModel(), null, true);

		// Checks run in order: owner ID, folder rule, then config.checkSelection; any of them
		// throws SelectionException to reject. An empty path skips all checks, including the
		// config's null check.
		smodel.setSelectionValidator((s) -> {
			if(!TreeSelectionFieldTreePath.EMPTY.equals(s)) {
				Object lastPathComponent = s.getTreePath().getLastPathComponent();
				// An instance document whose object ID equals ownerId cannot be chosen.
				if (lastPathComponent instanceof InstanceDocumentTreeDataNode && ((InstanceDocumentTreeDataNode)lastPathComponent).getObjectID() == ownerId) {
						throw new SelectionException(UIText.DE("Die Berichtseinheit kann nicht dem eigenen Partner zugeordnet werden."));
				}
				else if (lastPathComponent instanceof TaxonomyElementTreeDataNode) {
					TaxonomyElementTreeDataNode taxonomyElementTreeDataNode = (TaxonomyElementTreeDataNode)lastPathComponent;

					if (taxonomyElementTreeDataNode.getType() == TaxonomyElementTreeDataNode.Type.INSTANCE_DOCUMENT_FOLDER) {
						Object[] paths = s.getTreePath().getPath();
						// With an OID list, a folder passes only if some node on its path is a
						// TaxonomyElementTreeDataNode whose object ID matches a given OID. For
						// example, path [root, A(id 5), folder] with OIDs [5] passes, while OIDs
						// [7] throws.
						if (treeModel.oids != null && treeModel.oids.size() > 0) {
							// the selected folder must lie below one of the given elements
							boolean exists = treeModel.oids.stream().anyMatch(id -> {
								for (Object o : paths) {
									if(o instanceof TaxonomyElementTreeDataNode && OID.valueOf(((TaxonomyElementTreeDataNode) o).getObjectID()).equals(id)) {
										return true;
									}
								}
								return false;
							});
							if(!exists) {
								throw new SelectionException(UIText.textDE("Das Element %1 kann nicht eingefügt werden!").param("%1", Text.safeValueOf(taxonomyElementTreeDataNode.toString())).build());
							}
						}
						else {
							// Without OIDs, a folder whose path to root has exactly three nodes is
							// rejected; shallower or deeper folders pass.
							if (taxonomyElementTreeDataNode.getPathToRoot().length == 3) {
								throw new SelectionException(UIText.textDE("Das Element %1 kann nicht eingefügt werden!").param("%1", Text.safeValueOf(taxonomyElementTreeDataNode.toString())).build());
							}
						}
					}
				}
				// Runs for every non-empty selection that passed the checks above, on the object
				// the selection model maps the path to.
				config.checkSelection((TreeDataNode)smodel.toObject(s));
			}
		});

		smodel.setObjectSelectionDelegate(delegate);
		setTreeSelectionFieldModel(smodel);
	}

	/**
	 * objectID 0 yields EMPTY_ROOT without a data model fetch; otherwise the TreeDMG model for the
	 * object is fetched through DataModelAccess and its root is used.
	 */
	private void loadRootNode(long objectID) {
		if (objectID == 0) {
			rootNode = EMPTY_ROOT;
		}
		else {
			TreeDataModel tdm = DataModelAccess.get(TreeDMG.class, new ObjectDataModelGeneratorParameter(TreeDMG.class, objectID));
			rootNode = tdm.getRoot();
		}
	}

	private void replaceRoot(TreeDataNode n) {
		if (n != null) {
			rootNode = n;
		}
	}

	/**
	 * Hides the root button and forbids toggling root visibility. The root is shown whenever a
	 * real tree is loaded. Listener and lifecycle callbacks do nothing, since none of these
	 * answers ever changes state.
	 */
	private class RootButtonController implements ShowRootButtonController {

		@Override
		public void addPropertyChangeListener(PropertyChangeListener listener) {
		}

		@Override
		public boolean isButtonVisible() {
			return false;
		}

		@Override
		public boolean isRootNodeVisibilityEditable(String type) {
			return false;
		}

		@Override
		public boolean isRootVisible(String type) {
			return !rootNode.equals(EMPTY_ROOT);
		}

		@Override
		public void activate() {
		}

		@Override
		public void deactivate() {
		}

		@Override
		public void removePropertyChangeListener(PropertyChangeListener listener) {
		}

		@Override
		public void setRootVisible(String type, boolean visible) {
		}

	}

	/**
	 * Single-column tree-table model. Without OIDs it forwards structure queries to the
	 * TreeDataNodes themselves. With OIDs, getChild, getChildCount and getIndexOfChild answer from
	 * visibleChildrenByNode, which activate builds; a node without an entry there shows no
	 * children.
	 */
	private static class InstanceDocumentTreeTableModel extends AbstractLNTreeTableViewModel {

		/**
		 * Package-visible so the selection validator can read it; null or empty means no
		 * filtering.
		 */
		List<OID> oids;
		/**
		 * Holds only InstanceDocument, InstanceDocumentFolder and AccountingAreaInstanceDocument
		 * nodes, while childrenByNode holds every node.
		 */
		private final Map<TreeDataNode, TreeDataNode> parentByNode = new HashMap<>();
		private final Map<TreeDataNode, List<TreeDataNode>> childrenByNode = new HashMap<>();
		private final Map<TreeDataNode, List<TreeDataNode>> visibleChildrenByNode = new HashMap<>();

		private InstanceDocumentTreeTableModel(TreeDataNode rootNode, List<OID> oids) {
			super(rootNode);
			this.oids = oids;
		}

		@Override
		public void activate() {
			super.activate();
			// Unfiltered models need no index, so the maps stay empty.
			if(oids == null || oids.isEmpty()) {
				return;
			}
			indexTree();
			buildVisibleChildren();
		}

		@Override
		public Object getParent(Object node) {
			// The parent comes from the node itself, not from the filtered maps.
			return ((TreeDataNode)node).getParent();
		}

		@Override
		public Object getChild(Object parent, int index) {
			TreeDataNode rootNode = (TreeDataNode) parent;
			if(oids==null || oids.isEmpty()) {
				return rootNode.getChild(index);
			}
			// Scans the entries comparing keys with equals; a parent without an entry throws.
			for (Map.Entry<TreeDataNode, List<TreeDataNode>> next : visibleChildrenByNode.entrySet()) {
				if(parent.equals(next.getKey())) {
					return next.getValue().get(index);
				}
			}
			throw new IllegalStateException("snh : No valid Element Found ");
		}

		@Override
		public int getChildCount(Object parent) {
			if(oids==null || oids.isEmpty()) {
				return ((TreeDataNode)parent).getChildCount();
			}
			// A missing entry means the node shows no children.
			List<TreeDataNode> children = visibleChildrenByNode.get(parent);
			return children!=null?children.size():0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			if(oids==null || oids.isEmpty()) {
				return ((TreeDataNode)parent).getIndexOfChild((TreeDataNode)child);
			}
			for (Map.Entry<TreeDataNode, List<TreeDataNode>> next : visibleChildrenByNode.entrySet()) {
				if(parent.equals(next.getKey())) {
					return next.getValue().indexOf(child);
				}
			}
			throw new IllegalStateException("snh : No valid Element Found ");
		}

		@Override
		public boolean isLeaf(Object node) {
			TreeDataNode n = ((TreeDataNode)node);
			// Leaf status uses the node's full child count, independent of the OID filter.
			return n.getChildCount() == 0;
		}

		@Override
		public Object getDataItem(Object rowObject, int col) {
			// Column 0 renders the node itself, formatted by the field's NodeFormatModel.
			return col == 0 ? rowObject : null;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getColumnLabelRowCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int col, int row) {
			return null;
		}

		@Override
		protected boolean setDataItem(Object rowObject, int col, Object value) {
			return false;
		}

		/**
		 * modelRoot is the field indexTree walks; setRoot and the total reset make the view
		 * rebuild from the new root.
		 */
		private void setModelRoot(TreeDataNode newRoot) {
			modelRoot = newRoot;
			setRoot(newRoot);
			fireTreeTableTotalReset();
		}

		/**
		 * For each OID it takes three steps. First it adds the first indexed node with that ID to
		 * its parent's visible list. Next it walks up through InstanceDocumentFolder ancestors,
		 * adding each to its own parent's list. Last it exposes the children of any node with that
		 * ID and of all its descendants. For example, with root>F(folder)>D and OIDs [D], the
		 * result is root→[F], F→[D], and D→D's children.
		 */
		private void buildVisibleChildren() {
			visibleChildrenByNode.clear();
			for(OID id:oids) {
				TreeDataNode instanceDocOrFolder = null;
				for (Map.Entry<TreeDataNode, TreeDataNode> parentEntry : parentByNode.entrySet()) {
					if(OID.valueOf(parentEntry.getKey().getObjectID()).equals(id)) {
						List<TreeDataNode> existingListOfAllInstDocsUnderRoot = visibleChildrenByNode.get(parentEntry.getValue());
						List<TreeDataNode> newListOfChildrenUnderRoot;
						if(existingListOfAllInstDocsUnderRoot==null) {
							newListOfChildrenUnderRoot = new ArrayList<>();
						}
						else {
							newListOfChildrenUnderRoot = existingListOfAllInstDocsUnderRoot;
						}
						newListOfChildrenUnderRoot.add(parentEntry.getKey());
						visibleChildrenByNode.put(parentEntry.getValue(),newListOfChildrenUnderRoot);
						instanceDocOrFolder= parentEntry.getValue();
						// Only the first indexed node carrying the ID is added.
						break;
					}
				}
				while(instanceDocOrFolder!=null && instanceDocOrFolder.getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder")) {
					List<TreeDataNode> existingListOfAllInstDocsUnderRoot = visibleChildrenByNode.get(parentByNode.get(instanceDocOrFolder));
					List<TreeDataNode> newListOfChildrenUnderRoot;
					if(existingListOfAllInstDocsUnderRoot==null) {
						newListOfChildrenUnderRoot=new ArrayList<>();
						newListOfChildrenUnderRoot.add(instanceDocOrFolder);
					}
					else{
						// Appends the folder at most once, and only when the existing list does
						// not already contain it.
						List<TreeDataNode> existingListOfAllInstDocsNotEquals = new ArrayList<>();
						for (TreeDataNode e : existingListOfAllInstDocsUnderRoot) {
							if (!e.equals(instanceDocOrFolder) && existingListOfAllInstDocsNotEquals.isEmpty()
									&& !existingListOfAllInstDocsUnderRoot.contains(instanceDocOrFolder)) {
								existingListOfAllInstDocsNotEquals.add(instanceDocOrFolder);
							}
						}
						existingListOfAllInstDocsUnderRoot.addAll(existingListOfAllInstDocsNotEquals);
						newListOfChildrenUnderRoot = existingListOfAllInstDocsUnderRoot;
					}
					visibleChildrenByNode.put(parentByNode.get(instanceDocOrFolder),newListOfChildrenUnderRoot);
					// Moves up one level; the loop ends at a node that is not a folder, or at one
					// with no indexed parent.
					instanceDocOrFolder = parentByNode.get(instanceDocOrFolder);
				}
				for(Map.Entry<TreeDataNode,List<TreeDataNode>> treeEntry : childrenByNode.entrySet()) {
					// Compares the raw object ID with the OID's long value.
					if (treeEntry.getKey().getObjectID() == id.longValue()) {
						List<TreeDataNode> existingListOfAllInstDocsUnderRoot = visibleChildrenByNode.get(treeEntry.getKey());
						List<TreeDataNode> newListOfChildrenUnderRoot;
						if(existingListOfAllInstDocsUnderRoot==null) {
							newListOfChildrenUnderRoot = new ArrayList<>();
						}
						else {
							newListOfChildrenUnderRoot = existingListOfAllInstDocsUnderRoot;
						}
						newListOfChildrenUnderRoot.addAll(treeEntry.getValue());
						visibleChildrenByNode.put(treeEntry.getKey(),newListOfChildrenUnderRoot);

						for(TreeDataNode eachChild: treeEntry.getValue()) {
							// Descendants' child lists are fresh copies and replace any lists
							// built earlier for those nodes.
							Iterator<TreeDataNode> it= TreeDataNode.createTreeIterator(eachChild);
							while(it.hasNext()) {
								TreeDataNode curent = it.next();

								if(curent.getChildCount() > 0) {
									List<TreeDataNode> newList=new ArrayList<>(curent.getChildren());
									visibleChildrenByNode.put(curent, newList);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Walks the whole tree from modelRoot, so it indexes whatever root setModelRoot last set.
		 */
		private void indexTree() {
			parentByNode.clear();
			childrenByNode.clear();
			Iterator<TreeDataNode> it=TreeDataNode.createTreeIterator((TreeDataNode) modelRoot);
			while(it.hasNext()){
				TreeDataNode next=it.next();
				if(next.getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.InstanceDocument") || next.getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder") || (next.getDelegateClass().equals("com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument"))) {
					parentByNode.put(next,next.getParent());
				}
				childrenByNode.put(next,next.getChildren());
			}
		}
	}

}
