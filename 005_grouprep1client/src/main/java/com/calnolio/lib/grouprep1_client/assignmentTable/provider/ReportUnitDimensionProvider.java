/*
 * Offers a folder of report units from a server-side tree as assignment targets. The constructor
 * asks the server for the folder that belongs to a root instance document, loads the tree model
 * for the given OID and narrows it to that folder. Targets are object IDs, and a lazily built
 * index maps them back to tree nodes, which feed path lookup. The explorer view model is created
 * on demand for a tree table, and view configuration is only stored into it or loaded from it
 * after that creation.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.common.dom.taxonomy.sections.useractions.FolderUpUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.InstanceDocumentAssignmentTableAsRootUserAction;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.assignmentTable.TargetPanel;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.applicationframe.context.DefaultExplorerContextImpl;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNExpandedNodesController;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.sections.PartialTreeDataModel;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import ln.base_data.other.Symbol;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReportUnitDimensionProvider implements DimensionProvider {
    private static final NodeFormatModel NODE_FORMAT = new ReportUnitNodeFormatModel();
    private final PartialTreeDataModel dataModel;
    /**
     * Object ID to node index, filled on the first lookup and then reused; it is never rebuilt, so
     * nodes added to the model afterwards are absent.
     */
    private Map<Long, TreeDataNode> nodeCache = null;
    @Nullable
    private ReportUnitExplorerViewModel explorerViewModel;
    /**
     * Folder OID read from the server; it stays 0L when that read fails, and it both roots the
     * partial model and ends the upward walk in getTreePath.
     */
    private final long rootFolderOID;

    public ReportUnitDimensionProvider(long imdbOid, long rootInstanceDocumentOid) {
        // The folder OID must be known before the partial model is built, because it becomes that
        // model's root.
        this.rootFolderOID = readRootFolderOID(rootInstanceDocumentOid);
        TreeDataModel imdb = DataModelAccess.get(TreeDMG.class, new ObjectDataModelGeneratorParameter(TreeDMG.class, imdbOid));
        this.dataModel = new PartialTreeDataModel(imdb, this.rootFolderOID);
    }

    @Override
    public Long getTarget(final Object targetRepresentative) {
        // Reverses getTargetRepresentative: a node stands for its target by its object ID.
        return ((TreeDataNode)targetRepresentative).getObjectID();
    }

    @Override
    public Object getTargetRepresentative(final Object target) {
        if (nodeCache == null) {
            nodeCache = buildNodeIndex();
        }
        // Returns null for any ID not met while walking the partial tree.
        return nodeCache.get(target);
    }

    @Override
    public AbstractExplorerViewModel createExplorerTreeViewModel(final UIContext uiContext, final LNTreeTable treeTable,
            final IdentifiableView identifiableView) {
        this.explorerViewModel = new ReportUnitExplorerViewModel(this.dataModel, new DefaultExplorerContextImpl(uiContext, treeTable,
                uiContext.getAppFrameViewConfig()));
        this.explorerViewModel.setExpandedNodesController(new LNExpandedNodesController(treeTable));
        return this.explorerViewModel;
    }

    @Override
    public NodeFormatModel getNodeFormatModel() {
        return NODE_FORMAT;
    }

    @Override
    public void fillToolbar(final UIContext uiContext, final ToolBar toolBar, final LNTreeTable treeTable,
            final AbstractExplorerViewModel explorerViewModel, final TargetPanel explorerPanel) {
        // Adds root view, folder up, the expansion menu and search to the group named show, in
        // that order; the search runs over the passed explorer view model.
        ToolBarGroup showOperationsGroup = toolBar.getOrCreateToolBarGroup("show");
        showOperationsGroup.add(new InstanceDocumentAssignmentTableAsRootUserAction(uiContext, treeTable));
        showOperationsGroup.add(new FolderUpUserAction(uiContext, treeTable));
        showOperationsGroup.add(new ExpandUserAction(uiContext, treeTable));
        showOperationsGroup.add(new SearchUserAction(uiContext, explorerViewModel, treeTable.getSelectionModel(), treeTable));
    }

    @Override
    public TreePath getTreePath(final AssignmentEntry assignmentEntry) {
        final Object target = assignmentEntry.getTarget();
        // A target outside the index gives no path.
        TreeDataNode node = (TreeDataNode)this.getTargetRepresentative(target);
        if (node == null) {
            return null;
        }
        // Walks up from the node, prepending each parent, and stops after the root folder so the
        // path begins there; for node C under B under root folder A, the list grows [C], [B, C],
        // [A, B, C].
        final List<Object> expandedNodes = new ArrayList<>();
        expandedNodes.add(node);
        TreeDataNode parent = node.getParent();
        while (parent != null) {
            expandedNodes.add(0, parent);
            // Without this stop the walk would go on into the root folder's own parents.
            if (parent.getObjectID() == this.rootFolderOID) {
                break;
            }
            parent = parent.getParent();
        }

        return new TreePath(expandedNodes.toArray());
    }

    @Override
    public void storeViewConfigurationProperties(final UIContext uiContext, final IdentifiableView identifiableView) {
        if (this.explorerViewModel != null) {
            // Section properties are keyed by the view's object ID as a decimal string, the same
            // key loadViewConfig reads.
            Map sectionProperties = uiContext.getAppFrameViewConfig().getTaxonomyConfigurationViewConfig()
                    .getSectionProperties(Long.toString(identifiableView.getObjectID()));
            this.explorerViewModel.storeViewConfigurationProperties(sectionProperties);
        }

    }

    @Override
    public void loadViewConfig(final UIContext uiContext, final IdentifiableView identifiableView) {
        Map sectionProperties = uiContext.getAppFrameViewConfig().getTaxonomyConfigurationViewConfig()
                .getSectionProperties(Long.toString(identifiableView.getObjectID()));
        if (this.explorerViewModel != null) {
            this.explorerViewModel.loadViewConfigurationProperties(sectionProperties);
        }
    }

    @Override
    public boolean isAutoAssignable() {
        // Report unit targets are always offered for automatic assignment.
        return true;
    }

    /**
     * Walks every node of the partial model through a tree adapter over its root and children and
     * indexes each by object ID; a duplicate ID keeps the node visited last.
     */
    private Map<Long, TreeDataNode> buildNodeIndex() {
        final Map<Long, TreeDataNode> index = new HashMap<>();
        final Tree<TreeDataNode> tree = new Tree<TreeDataNode>() {
            @Override
            public TreeDataNode getRoot() {
                return ReportUnitDimensionProvider.this.dataModel.getRoot();
            }

            @Override
            public Iterator<? extends TreeDataNode> getChildren(final TreeDataNode node) {
                return ReportUnitDimensionProvider.this.dataModel.getChildren(node);
            }
        };
        Iterator<?> nodeIterator = IteratorUtil.getTreeIterator(tree);
        while (nodeIterator.hasNext()) {
            TreeDataNode node = (TreeDataNode)nodeIterator.next();
            index.put(node.getObjectID(), node);
        }
        return index;
    }

    private long readRootFolderOID(final long rootInstanceDocumentOid) {
        // Stays 0L if the server call throws; the error is shown to the user and construction
        // continues.
        long rootFolderOid = 0L;
        try {
            rootFolderOid = ((InstanceDocumentCollectionServlet)ServletAccess.get(InstanceDocumentCollectionServlet.class))
                    .readReportUnitFolderOID(rootInstanceDocumentOid);
        }
        catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(null, e);
        }
        return rootFolderOid;
    }

    /**
     * Explorer model whose root reports no parent, so upward walks such as the search's next-node
     * step end at the folder instead of climbing above it.
     */
    private static class ReportUnitExplorerViewModel extends ExplorerTreeViewModel {
        private ReportUnitExplorerViewModel(final TreeDataModel treeDataModel, final ExplorerContext explorerContext) {
            super(treeDataModel, explorerContext);
        }

        @Override
        public Object getParent(final Object node) {
            if (node == this.modelRoot) {
                return null;
            }
            return super.getParent(node);
        }
    }

    /**
     * Draws each node with its own symbol and with the row format its row format ID selects, using
     * the expanded variant for open nodes.
     */
    private static class ReportUnitNodeFormatModel extends NodeFormatModel {
        @NotNull
        public Symbol getSymbol(final Object node) {
            return ((TreeDataNode)node).getSymbol();
        }

        @Override
        public LNCellFormat getRowFormat(final Object node, final boolean expanded) {
            if (expanded) {
                return Resources.getInstance().getRowFormat(((TreeDataNode)node).getRowFormatID()).getExpandedRowFormat();
            }
            return Resources.getInstance().getRowFormat(((TreeDataNode)node).getRowFormatID()).getRowFormat();
        }
    }
}
