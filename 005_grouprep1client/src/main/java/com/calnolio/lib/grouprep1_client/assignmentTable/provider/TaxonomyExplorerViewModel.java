/*
 * Adapts DOMExplorerViewModel to taxonomy trees. The root can be picked by element UUID,
 * field-group holders are re-parented, and expanded nodes are saved to and restored from a
 * property map. Both storing and loading use the key "expandedNodes_" followed by viewKey, so
 * several views can share one map. Loading turns stored IDs back into nodes through findNodeInTree
 * and then into TreePaths. When none resolve, it expands a fixed two levels instead.
 * MyDOMUIContext and DimensionExplorerConfig are ready-made context and layout pieces for
 * subclasses.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeValidationManager;
import com.calnolio.common.dom.base.node.ExecutionDOMNodeValidationManager;
import com.calnolio.common.dom.base.section.AbstractDOMUserInteractionController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.base.section.DOMExplorerViewModel;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupHolder;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.ui_x.XWindow;

/**
 * View model for selecting elements in the taxonomy tree.
 */
public class TaxonomyExplorerViewModel extends DOMExplorerViewModel {
    /**
     * Kept for restoring expansion: it anchors the UUID search in findNodeInTree, and when it is
     * null, loading does nothing.
     */
    private final AbstractDOMNode domNode;
    /**
     * Makes the property key view-specific, e.g. viewKey "T1" gives "expandedNodes_T1".
     */
    private final String viewKey;

    public TaxonomyExplorerViewModel(DOMUIContext domUIContext, AbstractDOMNode domNode, DOMExplorerConfig config, AbstractDOMUserInteractionController userInteractionController, String viewKey) {
        super(domUIContext, domNode, config, userInteractionController);
        this.domNode = domNode;
        this.viewKey = viewKey;
    }

    @SuppressWarnings("WeakerAccess")
    protected static class MyDOMUIContext extends DOMUIContext {
        /**
         * Each context instance creates and keeps its own validation manager and returns it on
         * every call.
         */
        private final DOMNodeValidationManager nodeValidationManager = new ExecutionDOMNodeValidationManager();

        protected MyDOMUIContext(XWindow window, UIContainer container) {
            super(window, container);
        }

        @Override public DOMNodeValidationManager getNodeValidationManager() {
            return nodeValidationManager;
        }
    }

    /**
     * Layout of one column with no label rows and null labels, two levels shown, and the root
     * hidden.
     */
    protected static class DimensionExplorerConfig implements DOMExplorerConfig {
        @Override public int getColumnCount(DOMUIContext domUIContext) {
            return 1;
        }

        @Override public int getColumnLabelRowCount() {
            return 0;
        }

        @Override public Object getColumnLabel(int rowIndex, int columnIndex) {
            return null;
        }

        @Override public int getShowLevelNumber() {
            return 2;
        }

        @Override public boolean isRootVisible(AbstractDOMNode root) {
            return false;
        }
    }

    public void setRootNode(Taxonomy taxonomy, UUID rootUUID) {
        // Walks the whole taxonomy depth-first and makes the first node whose element ID equals
        // rootUUID the new root. If nothing matches, the current root is left unchanged.
        Iterator<AbstractDOMNode> changedTreeElementIterator = new IteratorUtil.FilterIterator<AbstractDOMNode>(IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, (Tree) new AbstractDOMNode.IteratorTree(taxonomy))) {
            @Override public boolean accept(AbstractDOMNode element) {
                return element.getElementID().equals(rootUUID);
            }
        };
        if (changedTreeElementIterator.hasNext()) {
            AbstractDOMNode root = changedTreeElementIterator.next();
            setRoot(root);
        }
    }

    @Override public AbstractDOMNode getParent(Object obj) {
        // The model root never has a parent, even when it is a FieldGroupHolder.
        if (obj == modelRoot) {
            return null;
        } else if (obj instanceof FieldGroupHolder) {
            FieldGroupHolder fieldGroupHolder = (FieldGroupHolder) obj;
            DOMNode parent = fieldGroupHolder.getParent();
            // A holder whose DOM parent is a holder without a field group is attached directly to
            // the model root, which skips that group-less parent in the displayed tree.
            if (parent instanceof FieldGroupHolder && ((FieldGroupHolder) parent).getFieldGroup() == null) {
                return (AbstractDOMNode) modelRoot;
            }
        }
        return super.getParent(obj);
    }

    @SuppressWarnings("unchecked")
    public void storeViewConfigurationProperties(Map properties) {
        // Whatever getExpandedNodesList returns is stored as is. loadViewConfigurationProperties
        // later casts it to a list of UUID strings under the same key.
        properties.put("expandedNodes_" + viewKey, getExpandedNodesList());
    }

    @SuppressWarnings("unchecked")
    public void loadViewConfigurationProperties(Map properties) {
        if (expandedNodesController == null) {
            return; // nothing to restore without an expansion controller
        }
        List<TreePath> pathsFromPropertyNodeExpandedExpression = new ArrayList<TreePath>();
        // This and the check above return before the fallback, so nothing is expanded at all, not
        // even the default two levels.
        if (domNode == null) {
            return;
        }
        if (properties.containsKey("expandedNodes_" + viewKey)) {
            List<String> nodeIDExpandedList = (List<String>) properties.get("expandedNodes_" + viewKey);
            for (String nodeIDStr : nodeIDExpandedList) {
                // Stored IDs whose node no longer exists, or which have no path in this model, are
                // skipped silently.
                AbstractDOMNode foundSpecializedElement = findNodeInTree(UUID.fromString(nodeIDStr));
                if (foundSpecializedElement != null) {
                    TreePath treePath = getPath(foundSpecializedElement);
                    if (treePath != null) {
                        pathsFromPropertyNodeExpandedExpression.add(treePath);
                    }
                }
            }
        }

        // When the key is absent, the list is empty or every ID is stale, two levels are expanded
        // instead, the same depth that DimensionExplorerConfig shows.
        if (pathsFromPropertyNodeExpandedExpression.size() > 0) {
            expandedNodesController.setExpandedNodes(pathsFromPropertyNodeExpandedExpression.toArray(
                    new TreePath[pathsFromPropertyNodeExpandedExpression.size()]));
        } else {
            expandedNodesController.expand(new LNTreeTableExpansionController.ShowLevels(2));
        }
    }

    protected AbstractDOMNode findNodeInTree(UUID UUID) {
        // Searches from the DOM root of domNode, so a node outside the displayed subtree can still
        // be found.
        return domNode.getDOMRootNode().findNode(UUID);
    }
}
