/*
 * Presents the taxonomy grouped by field group. Under a hidden field group root, each field group
 * that has members is listed. Below it sit the topmost field-group holders from the concept tree
 * that belong to that group, and deeper holders of the same group nest under their nearest
 * same-group ancestor. The group-to-holder map is computed once, when FieldGroupExplorerViewModel
 * is constructed. The view model's child and parent queries use that map for group nodes and
 * getSameGroupChildren for holder nodes. buildTreePath produces the path for an assignment target
 * that follows the same nesting. Table elements are never treated as holders in any of these
 * steps.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMUserInteractionController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupFolderElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupHolder;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupRootElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

import ln.base_data.other.UUID;
import ln.base_util.Util;

/**
 * Provides a field-group-centered view on the taxonomy: field group holders are shown below the field groups
 * they belong to.
 */
public class TaxonomyFieldProvider extends AbstractTaxonomyProvider {

    /**
     * Also passed as the view key, so expanded nodes are stored under
     * "expandedNodes__taxonomyField".
     */
    private static final String taxonomyFieldSuffix = "_taxonomyField";
    private ConceptRootElement conceptRoot;
    private FieldGroupRootElement fieldGroupRoot;

    public TaxonomyFieldProvider(Taxonomy work) {
        super(work);
        // The concept root is the source of the holders, and the field group root is the displayed
        // root.
        conceptRoot = (ConceptRootElement) work.getChildByClassType(ConceptRootElement.class);
        fieldGroupRoot = (FieldGroupRootElement) work.getChildByClassType(FieldGroupRootElement.class);
    }

    @Override
    public AbstractExplorerViewModel createExplorerTreeViewModel(UIContext uiContext, LNTreeTable lnTreeTable, IdentifiableView identifiableView) {
        AbstractExplorerViewModel expViewModel = super.createExplorerTreeViewModel(uiContext, lnTreeTable, identifiableView);
        // The root is hidden so that the field groups appear as the top rows.
        lnTreeTable.setRootVisible(false);
        return expViewModel;
    }

    @Override
    public AbstractDOMNode getRootElement() {
        return fieldGroupRoot;
    }

    @Override
    AbstractDOMNode getTreeRoot() {
        return conceptRoot;
    }

    @Override
    String getConfigKey() {
        return taxonomyFieldSuffix;
    }

    @Override
    public TreePath getTreePath(AssignmentEntry entry) {
        // The entry target must be a UUID, and its representative must be a ConceptElement. Any
        // other type throws ClassCastException. An unknown target gives no path.
        ConceptElement assignmentElem = (ConceptElement) getTargetRepresentative((UUID) entry.getTarget());
        if (assignmentElem == null) {
            return null;
        }
        return buildTreePath(assignmentElem);
    }

    @SuppressWarnings("unchecked")
    private TreePath buildTreePath(AbstractDOMNode node) {
        Object parent = node.getParent();
        List<Object> path = new ArrayList<>();
        path.add(node);
        if (node instanceof FieldGroupHolder) {
            // add ancestors in current group
            while (parent != null && !(parent instanceof ConceptRootElement)) {
                if (parent instanceof FieldGroupHolder && !(parent instanceof TableElement)) {
                    FieldGroupHolder possibleAncestor = (FieldGroupHolder) parent;
                    FieldGroupHolder oldRepresentative = (FieldGroupHolder) node;
                    if (Util.equals(possibleAncestor.getFieldGroup(), oldRepresentative.getFieldGroup())) {
                        path.add(0, possibleAncestor);
                    }
                }
                parent = ((DOMNode) parent).getParent();
            }
            // add field group
            addFieldGroupPath((FieldGroupHolder) node, (List) path);
        } else if (node instanceof FieldGroupElement) {
            path.add(0, fieldGroupRoot);
        }
        return new TreePath(path.toArray());
    }


    /**
     * Pass one walks the field group tree breadth-first and creates an empty list for every
     * FieldGroupElement at any depth. The LinkedHashMap keeps that order, so root-level child
     * indexes stay stable. Pass two visits the concept tree in pre-order, so each ancestor is
     * handled before its descendants. A non-table holder is added to its group's list only if
     * neither it nor any ancestor is already there. Only the topmost holder of a same-group chain
     * is listed, and deeper ones come from getSameGroupChildren. Groups left without holders are
     * then removed.
     */
    protected Map<FieldGroupElement, List<AbstractDOMNode>> getFieldGroupChildrenMap() {
        Map<FieldGroupElement, List<AbstractDOMNode>> fieldGroupChildren = new LinkedHashMap<>();
        Deque<AbstractDOMNode> fieldGroups = new ArrayDeque<>(fieldGroupRoot.getChildren());
        Deque<AbstractDOMNode> nonFieldGroupElems = new ArrayDeque<>(conceptRoot.getChildren());

        while (!fieldGroups.isEmpty()) {
            AbstractDOMNode domNode = fieldGroups.removeFirst();
            if (domNode instanceof FieldGroupElement) {
                fieldGroupChildren.put((FieldGroupElement) domNode, new ArrayList<>());
            }
            fieldGroups.addAll(domNode.getChildren());
        }
        while (!nonFieldGroupElems.isEmpty()) {
            AbstractDOMNode nonFieldGroupElem = nonFieldGroupElems.removeFirst();
            if ((nonFieldGroupElem instanceof FieldGroupHolder) && (((FieldGroupHolder) nonFieldGroupElem)
                    .getFieldGroup() != null)) {
                if ((!containsAncestor(fieldGroupChildren
                                .get(((FieldGroupHolder) nonFieldGroupElem).getFieldGroup()),
                        nonFieldGroupElem)) && !(nonFieldGroupElem instanceof TableElement)) {
                    fieldGroupChildren
                            .get(((FieldGroupHolder) nonFieldGroupElem).getFieldGroup()).add(nonFieldGroupElem);
                }
            }
            List<AbstractDOMNode> children = nonFieldGroupElem.getChildren();
            // Children are pushed onto the front in reverse so they are taken in document order,
            // which keeps the traversal pre-order.
            for (int i = children.size() - 1; i >= 0; --i) {
                nonFieldGroupElems.addFirst(children.get(i));
            }
        }
        // Removing the empty groups keeps field groups without any holder out of the tree and out
        // of the root's child count.
        Iterator<Map.Entry<FieldGroupElement, List<AbstractDOMNode>>> iterator = fieldGroupChildren.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().isEmpty()) {
                iterator.remove();
            }
        }

        return fieldGroupChildren;
    }

    @Override
    protected TaxonomyExplorerViewModel createDOMExplorerViewModel(DOMUIContext domUIContext) {
        // Built with no interaction controller.
        return new FieldGroupExplorerViewModel(domUIContext, new TaxonomyExplorerViewModel.DimensionExplorerConfig(), null);
    }

    @Override
    protected TaxonomyExplorerViewModel getDOMExplorerViewModel() {
        return domExplorerViewModel;
    }

    /**
     * Checks the node itself and then each ancestor up to the top. An empty list answers false
     * without walking.
     */
    private boolean containsAncestor(List<AbstractDOMNode> nodeList, AbstractDOMNode child) {
        AbstractDOMNode element = child;
        if (!nodeList.isEmpty()) {
            while (element != null) {
                if (nodeList.contains(element)) {
                    return true;
                }
                element = element.getParent();
            }
        }
        return false;
    }

    /**
     * Searches breadth-first from the field group root, descending only into folders. When the
     * holder's group is found, the group and then the root are inserted at the front, so the path
     * starts [fieldGroupRoot, group, ...]. If the group is never found, nothing is prepended.
     */
    private void addFieldGroupPath(FieldGroupHolder node, List<DOMNode> path) {
        Deque<AbstractDOMNode> fieldGroups = new ArrayDeque<>(getRootElement().getChildren());
        while (!fieldGroups.isEmpty()) {
            AbstractDOMNode domNode = fieldGroups.remove();
            if (domNode instanceof FieldGroupElement) {
                FieldGroupElement fieldGroup = (FieldGroupElement) domNode;
                if (fieldGroup.equals(node.getFieldGroup())) {
                    path.add(0, fieldGroup); // field group parent
                    path.add(0, getRootElement()); // field group root
                }
            } else if (domNode instanceof FieldGroupFolderElement) {
                fieldGroups.addAll(domNode.getChildren());
            }
        }
    }


    private class FieldGroupExplorerViewModel extends TaxonomyExplorerViewModel {
        private final Map<FieldGroupElement, List<AbstractDOMNode>> fieldGroupChildren;

        private FieldGroupExplorerViewModel(DOMUIContext uiContext, DOMExplorerConfig config,
                                            AbstractDOMUserInteractionController interactionController) {
            super(uiContext, fieldGroupRoot, config, interactionController, getConfigKey());
            // The map is built only here, so later changes to the taxonomy do not show up in this
            // model.
            this.fieldGroupChildren = getFieldGroupChildrenMap();
        }

        @Override
        public AbstractDOMNode getParent(Object child) {
            if (child == modelRoot) {
                return null;
            } else if (child instanceof FieldGroupElement || child instanceof FieldGroupFolderElement) {
                // Groups and folders directly under the field group root are reported as children
                // of the model root.
                if (((AbstractDOMNode) child).getParent() instanceof FieldGroupRootElement) {
                    return (AbstractDOMNode) modelRoot;
                } else {
                    AbstractDOMNode folderOrHolderParent = ((AbstractDOMNode) child).getParent();
                    // Skips every enclosing folder. Example: group G in folder F1 in folder F2
                    // under the field group root returns the field group root node.
                    while (folderOrHolderParent instanceof FieldGroupFolderElement) { //the normal parent was
                        // field group folder -> traverse up to actual parent
                        folderOrHolderParent = folderOrHolderParent.getParent();
                    }
                    return folderOrHolderParent;
                }
            } else {
                AbstractDOMNode domNode = ((AbstractDOMNode) child).getParent();
                // Any child that is not a group or folder is expected to be a FieldGroupHolder.
                // Its parent is its nearest non-table ancestor with the same group, matching the
                // nesting in buildTreePath.
                FieldGroupHolder representative = (FieldGroupHolder) child;

                while (domNode != null) {
                    if (domNode instanceof FieldGroupHolder && !(domNode instanceof TableElement)) {
                        if (Util.equals(((FieldGroupHolder)domNode).getFieldGroup(), representative.getFieldGroup())) {
                            // same family:
                            return domNode;
                        }
                    }
                    domNode = domNode.getParent();
                }
                // same family not found
                return representative.getFieldGroup(); // i.e. this is top level element
            }
        }

        @Override
        public TreePath getPath(Object dimension) {
            return getTreePath(null, (AbstractDOMNode) dimension);
        }

        @Override
        public AbstractDOMNode getChild(Object parent, int index) {
            if (parent == fieldGroupRoot) {
                // Root children are the map keys in insertion order. They are copied on each call,
                // and an index out of range yields null.
                List<FieldGroupElement> groupElements = new ArrayList<>(fieldGroupChildren.keySet());
                if (index < groupElements.size()) {
                    return groupElements.get(index);
                }
            } else if (parent instanceof FieldGroupElement) {
                List<AbstractDOMNode> holders = fieldGroupChildren.get(parent);
                // A group missing from the map, i.e. one without holders, falls through to null.
                if (holders != null) {
                    return holders.get(index);
                }
            } else if (parent instanceof FieldGroupFolderElement) {
                FieldGroupFolderElement folder = (FieldGroupFolderElement) parent;
                return folder.getChildren().get(index);
            } else {
                // A holder's children are its nearest same-group descendants, found through any
                // nodes in between.
                return getSameGroupChildren((AbstractDOMNode) parent).get(index);
            }
            return null;
        }

        @Override
        public int getChildCount(Object parent) {
            if (parent == fieldGroupRoot) {
                // Counts only groups that have at least one holder, matching getChild.
                return fieldGroupChildren.keySet().size();
            } else if (parent instanceof FieldGroupElement) {
                List<AbstractDOMNode> holders = fieldGroupChildren.get(parent);
                if (holders != null) {
                    return holders.size();
                }
            } else if (parent instanceof FieldGroupFolderElement){
                FieldGroupFolderElement folder = (FieldGroupFolderElement) parent;
                return folder.getChildren().size();
            } else {
                return getSameGroupChildren((AbstractDOMNode) parent).size();
            }
            return 0;
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            if (parent == fieldGroupRoot) {
                int index = 0;
                Set<FieldGroupElement> set = fieldGroupChildren.keySet();
                // Linear scan in key order. If there is no match, control falls through to -1.
                for (Iterator<FieldGroupElement> it = set.iterator(); it.hasNext(); index++) {
                    FieldGroupElement mapElement = it.next();
                    if (mapElement.equals(child)) {
                        return index;
                    }
                }
            } else if (parent instanceof FieldGroupElement) {
                List<AbstractDOMNode> holders = fieldGroupChildren.get(parent);
                if (holders != null) {
                    return holders.indexOf(child);
                }
            } else if (parent instanceof FieldGroupFolderElement) {
                FieldGroupFolderElement folder = (FieldGroupFolderElement) parent;
                return folder.getChildren().indexOf(child);
            } else {
                return getSameGroupChildren((AbstractDOMNode) parent).indexOf(child);
            }
            return -1;
        }

        /**
         * Breadth-first over the descendants of node. A non-table holder with node's field group
         * is collected, and its subtree is not entered. Every other node, including tables and
         * holders of other groups, is looked through. Example: A(G) → B(H) → C(G) → D(G) gives [C]
         * for A, and D only appears under C. If node is not a holder, nothing is collected and the
         * result is empty.
         */
        private List<AbstractDOMNode> getSameGroupChildren(AbstractDOMNode node) {
            List<AbstractDOMNode> children = new ArrayList<>(node.getChildren());
            List<AbstractDOMNode> result = new ArrayList<>();
            while (!children.isEmpty()) {
                AbstractDOMNode child = children.remove(0);
                if (child instanceof FieldGroupHolder && !(child instanceof TableElement)) {
                    if (node instanceof FieldGroupHolder) {
                        FieldGroupHolder parent = (FieldGroupHolder) node;
                        if (Util.equals(((FieldGroupHolder) child).getFieldGroup(), parent.getFieldGroup())) {
                            result.add(child);
                            continue; // no addition of children!
                        }
                    }
                }
                children.addAll(child.getChildren());
            }
            return result;
        }
    }
}
