/*
 * Base for dimension providers whose rows are taxonomy nodes shown in the assignment tree table.
 * Subclasses supply the displayed root, the tree root used for ID lookup, and a config key. The
 * explorer view model is built on the first createExplorerTreeViewModel call and reused later;
 * loading and storing view config act only once it exists, keeping the root's element ID under the
 * config key in per-document properties. Targets are element UUIDs, mapped back to nodes through a
 * map built on first use, and tree paths come from walking parents.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMUserInteractionController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.sections.useractions.FolderUpUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.InstanceDocumentAssignmentTableAsRootUserAction;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.assignmentTable.TargetPanel;
import com.calnolio.lib.grouprep1_client.useraction.show.ShowInstanceDocumentEditorUserAction;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SymbolUtil;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNExpandedNodesController;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.tree.TreePath;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.InvalidDataException;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for DimensionProvider accessing taxonomy elements. 
 */
public abstract class AbstractTaxonomyProvider implements DimensionProvider {
	/**
	 * Null until the first createExplorerTreeViewModel call, then kept and reused for the
	 * provider's lifetime.
	 */
	protected TaxonomyExplorerViewModel domExplorerViewModel;
	private final Taxonomy taxonomy;
	/**
	 * Assigned in fillToolbar before the toolbar listener is registered, and read by that listener
	 * to refresh its icon.
	 */
	private AbstractButton toolBarButton;

	protected AbstractTaxonomyProvider(Taxonomy taxonomy) {
		this.taxonomy = taxonomy;
	}

	public abstract AbstractDOMNode getRootElement();

	abstract AbstractDOMNode getTreeRoot();

	abstract String getConfigKey();

	/**
	 * Mapping between node id and object in the assignment table
	 */
	private Map<UUID, Object> nodeCache = null;

	/**
	 * Field group rows always get the blue folder format and height; every other row uses the
	 * format ID of its own node.
	 */
	private static class DOMNodeFormatModel extends NodeFormatModel {

		@NotNull
		public Symbol getSymbol(Object entry) {
			return ((AbstractDOMNode)entry).getSymbol();
		}

		/**
		 * Shadows getRowHeight from superclass to set height of Bereich elements
		 * Used for empty Bereich elements.
		 */
		@Override
		public int getRowHeight(Object row, boolean ignored, UIScaleContext uiScaleContext) {
			if (row instanceof FieldGroupElement) {
				return Resources.getInstance().getRowFormat(Resources.FORMAT_FOLDER_1_BLUE).getHeight(ignored, uiScaleContext);
			}
			return super.getRowHeight(row, ignored, uiScaleContext);
		}

		@Override
		public LNCellFormat getRowFormat(Object row, boolean expanded) {
			if (row instanceof FieldGroupElement) {
				return Resources.getInstance().getRowFormat(Resources.FORMAT_FOLDER_1_BLUE).getRowFormat();
			}
			// Field group rows return above, so they look the same whether expanded or collapsed.
			if (expanded) {
				return Resources.getInstance().getRowFormat(((AbstractDOMNode)row).getRowFormatID()).getExpandedRowFormat();
			}
			return Resources.getInstance().getRowFormat(((AbstractDOMNode)row).getRowFormatID()).getRowFormat();
		}
	}

	@Override
	public final NodeFormatModel getNodeFormatModel() {
		// A fresh format model is returned on every call; it holds no state.
		return new DOMNodeFormatModel();
	}

	@Override
	public AbstractExplorerViewModel createExplorerTreeViewModel(UIContext uiContext, LNTreeTable assignmentTable, IdentifiableView assignmentTableDocument) {
		// Initialize the selected language and label of the taxonomy from the app frame view config.
		AbstractDOMNode rootElement = getRootElement();
		// Language and label are initialised only when there is a root with a DOM root node;
		// otherwise the view opens with their current values.
		if (rootElement != null && rootElement.getDOMRootNode() != null) {
			AppFrameViewConfig appFrameViewConfig = uiContext.getAppFrameViewConfig();
			rootElement.getDOMRootNode().initSelectedLanguageFromAppFrameViewConfig(appFrameViewConfig);
			rootElement.getDOMRootNode().initSelectedDOMLabelFromAppFrameViewConfig(appFrameViewConfig);
		}
		
		// On reuse the model is re-rooted to the current root element and gets a new
		// expanded-nodes controller for the table passed in this time.
		if (domExplorerViewModel == null) {
			domExplorerViewModel = createDOMExplorerViewModel(
					new TaxonomyExplorerViewModel.MyDOMUIContext(uiContext.getXWindow(), uiContext.getUiContainer()));
			domExplorerViewModel.setExpandedNodesController(new LNExpandedNodesController(assignmentTable));
		} else {
			domExplorerViewModel.setRoot(getRootElement());
			domExplorerViewModel.setExpandedNodesController(new LNExpandedNodesController(assignmentTable));
		}
		return domExplorerViewModel;
	}
	
	@Override
	public void storeViewConfigurationProperties(UIContext uiContext, IdentifiableView assignmentTableDocument) {
		TaxonomyExplorerViewModel viewModel = getDOMExplorerViewModel();
		if (viewModel != null) {
			// Section properties are keyed by the document's object ID as a decimal string, so ID
			// 42 uses the section "42".
			Map<String, String> map = uiContext.getAppFrameViewConfig().getTaxonomyConfigurationViewConfig().getSectionProperties(Long.toString(assignmentTableDocument.getObjectID()));
			String key = getConfigKey();
			// Saves the root currently shown, which loadViewConfig reads back with UUID.tryValueOf
			// under the same key.
			map.put(key, ((AbstractDOMNode)viewModel.getRoot()).getElementID().encode());
			viewModel.storeViewConfigurationProperties(map);
		}
	}

	@Override
	public void loadViewConfig(UIContext uiContext, IdentifiableView assignmentTableDocument) {
		Map<String, String> map = uiContext.getAppFrameViewConfig().getTaxonomyConfigurationViewConfig().getSectionProperties(Long.toString(assignmentTableDocument.getObjectID()));
		UUID id = null;
		String key = getConfigKey();
		String value = map.get(key);

		TaxonomyExplorerViewModel viewModel = getDOMExplorerViewModel();
		if (viewModel != null) {
			if (value != null) {
				try {
					// If the stored value does not parse, InvalidDataException skips setRootNode,
					// and the remaining properties are still loaded below.
					id = UUID.tryValueOf(value);
					viewModel.setRootNode(taxonomy, id);
				} catch (InvalidDataException e) {
				}
			}
			viewModel.loadViewConfigurationProperties(map);
		}

	}

	@Override
	public Object getTargetRepresentative(Object target) {
		// Built on the first lookup and never rebuilt by this class, so nodes added to the tree
		// afterwards are not found.
		if (nodeCache == null) {
			nodeCache = buildNodeMap();
		}
		// Returns null both for a target that is not a UUID and for a UUID with no node in the
		// map.
		return (target instanceof UUID) ? nodeCache.get(target) : null;
	}

	@Override
	public UUID getTarget(Object obj) {
		// The object must be an AbstractDOMNode, or the cast throws.
		return ((AbstractDOMNode)obj).getElementID();
	}

	@Override
	public void fillToolbar(UIContext uiContext, ToolBar toolBar, LNTreeTable assignmentTable, AbstractExplorerViewModel viewModel, TargetPanel targetPanel) {

		ToolBarGroup showToolBarGroup = toolBar.getOrCreateToolBarGroup("Show");

		showToolBarGroup.add(new InstanceDocumentAssignmentTableAsRootUserAction(uiContext, assignmentTable));
		showToolBarGroup.add(new FolderUpUserAction(uiContext, assignmentTable));
		showToolBarGroup.add(new ExpandUserAction(uiContext, assignmentTable));
		showToolBarGroup.add(new SearchUserAction(uiContext, viewModel, assignmentTable.getSelectionModel(),assignmentTable));
		// The language button works on the taxonomy that owns the current root element.
		Taxonomy node = (Taxonomy) getRootElement().getDOMRootNode();
		toolBarButton = new LanguageMenuAction(uiContext, node, targetPanel).getToolbarButton();
		// The listener updates the button icon to the taxonomy's selected language whenever the
		// toolbar changes.
		toolBar.addToolBarListener(toolBarListener);
		showToolBarGroup.add(toolBarButton);
	}
	
	private ToolBar.Listener toolBarListener = new ToolBar.Listener() {
		@Override
		public void toolBarChanged() {
			SwingIcon icon = SymbolUtil.toSwingIcon(((Taxonomy) getRootElement().getDOMRootNode()).getSelectedLanguage().getSymbol());
			toolBarButton.setIcon(icon);
		}
	};

	@Override
	public TreePath getTreePath(final AssignmentEntry entry) {
		// An unknown target gives no path.
		AbstractDOMNode target = (AbstractDOMNode) getTargetRepresentative((UUID) entry.getTarget());
		if (target == null) {
			return null;
		}
		// If the target is outside the root's subtree, the walk goes on to the topmost node, so
		// the path starts there instead of at the root.
		final List<AbstractDOMNode> treePathComponents = getTreePathComponents(target, getRootElement());
		return new TreePath(treePathComponents.toArray());
	}

	@Override
	public boolean isAutoAssignable() {
		return true;
	}
	
	/**
	 * By default every child is visible; the view model's child lookups, count and index all go
	 * through this method, so an override keeps them consistent.
	 */
	protected List<AbstractDOMNode> getVisibleChildrenList(final AbstractDOMNode node) {
		return node.getChildren();
	}

	/**
	 * Factory method
	 * 
	 * @param tcontext
	 * @return DOMExplorerViewModel or any Subtype
	 */
	protected TaxonomyExplorerViewModel createDOMExplorerViewModel(DOMUIContext tcontext) {
		return new ProviderExplorerViewModel(tcontext, new TaxonomyExplorerViewModel.DimensionExplorerConfig(), null);
	}

	/**
	 * Get cached DOMExplorerViewModel
	 * @return null if none has been created yet
	 */
	@Nullable
	protected TaxonomyExplorerViewModel getDOMExplorerViewModel() {
		return domExplorerViewModel;
	}

	/**
	 * Helper method for TreePath computation
	 */
	protected List<AbstractDOMNode> getTreePathComponents(final AbstractDOMNode target, AbstractDOMNode root) {
		// Example: target C with parent B and grandparent A, and root B, gives [B, C], because the
		// walk stops once it adds the root.
		List<AbstractDOMNode> result = new ArrayList<>();

		AbstractDOMNode currentElement = target;
		while (currentElement != null) {
			// Inserting at the front leaves the list ordered from root to target, as TreePath
			// expects.
			result.add(0, currentElement);

			if (currentElement == root) {
				break;
			}

			currentElement = currentElement.getParent();
		}
		return result;
	}

	private Map<UUID, Object> buildNodeMap() {
		Map<UUID, Object> map = new HashMap<>();
		Iterator<AbstractDOMNode> iterator;
		// Walks the whole tree from getTreeRoot depth-first, not just the shown subtree; if two
		// nodes shared an ID, the one visited later would win.
		iterator = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, (Tree) new AbstractDOMNode.IteratorTree(getTreeRoot()));

		while (iterator.hasNext()) {
			AbstractDOMNode element = iterator.next();
			map.put(element.getElementID(), element);
		}
		return map;
	}

	private class ProviderExplorerViewModel extends TaxonomyExplorerViewModel {
		public ProviderExplorerViewModel(DOMUIContext tcontext, DOMExplorerConfig config, AbstractDOMUserInteractionController tUserInteractionController) {
			// Calls the outer provider's getRootElement and getConfigKey, so those must already
			// work while the view model is being constructed.
			super(tcontext, getRootElement(), config, tUserInteractionController, getConfigKey());
		}

		@Override
		public TreePath getPath(Object row) {
			// The path is built relative to the model's current root, which can differ from
			// getRootElement after setRootNode.
			List<AbstractDOMNode> elements = getTreePathComponents((AbstractDOMNode) row, (AbstractDOMNode) getRoot());
			return new TreePath(elements.toArray());
		}


		@Override
		public AbstractDOMNode getChild(Object parent, int index) {
			return getVisibleChildrenList((AbstractDOMNode) parent).get(index);
		}

		@Override
		public int getChildCount(Object parent) {
			return getVisibleChildrenList((AbstractDOMNode) parent).size();
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			// A child that is not in the visible list gives -1, following List.indexOf.
			return getVisibleChildrenList((AbstractDOMNode) parent).indexOf(child);
		}
	}

	/**
	 * After a language is chosen, the target panel is refreshed in full.
	 */
	private class LanguageMenuAction extends ShowInstanceDocumentEditorUserAction.ShowLanguageOptionsDropDownMenuUserAction {

		private final TargetPanel targetPanel;

		private LanguageMenuAction(UIContext uiContext, Taxonomy node, TargetPanel targetPanel) {
			super(uiContext, node,null, null);
			this.targetPanel = targetPanel;
		};

		@Override
		protected void updateTargetPanel() {
			targetPanel.updateAll();
		}
	}

	   
}
