/*
 * Shows a tree table of taxonomy nodes and hands a detail component for the focused node to a
 * DetailSectionHolder. The table's data and control model is a
 * RuleAndDescriptionExplorerViewModel, created by the current DOM section's config. Every
 * selection change runs updateDetailSection. That method reads the focused node immediately, then
 * builds the detail section later on the UI queue through the node's GUI controller. navigateTo
 * searches the subtree under rootNode depth-first for an element ID, builds a TreePath from
 * rootNode down to the match, and selects it, or clears the selection when there is no match.
 * activate, deactivate and updateData forward to the view model.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.LNTaxExplorerConfig;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCalculator;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.tree.TreePath;

import ln.base_data.other.UUID;
import ln.ui_x.XComponent;

public class PartitialTaxonomieExplorerTreeTablePanel extends InnerFormPanel {

    private final DetailSectionHolder detailSectionHolder;
    /**
     * Top of the subtree that navigateTo searches and the first element of every TreePath built
     * here, so a node outside this subtree can never be selected by ID.
     */
    private final AbstractDOMNode rootNode;
    /**
     * Used only to compute the "keyIsRuleValid" flag when a RuleElement is focused.
     */
    private final InstanceDocumentValueManager valueManager;
    private final DOMUIContext domContext;

    private final LNTreeTable treeTable = new LNTreeTable();
    private final RuleAndDescriptionExplorerViewModel viewModel;

    /**
     * Only the post-change callback acts; the pre-change callback is empty, so no selection change
     * is ever vetoed.
     */
    private final LNTreeTableSelectionListener selectionListener = new LNTreeTableSelectionListener() {
        @Override
        public void selectionWillChange(LNTreeTableSelectionEvent treeTableSelectionEvent) throws SelectionVetoException {

        }

        @Override
        public void selectionChanged(LNTreeTableSelectionEvent treeTableSelectionEvent) {
            updateDetailSection();
        }
    };

    public PartitialTaxonomieExplorerTreeTablePanel(DetailSectionHolder detailSectionHolder,
        AbstractDOMNode rootNode, DOMUIContext domContext, InstanceDocumentValueManager valueManager) {
        this.detailSectionHolder = detailSectionHolder;
        this.rootNode = rootNode;
        this.valueManager = valueManager;
        this.domContext = domContext;
        // The cast requires the section config to produce a RuleAndDescriptionExplorerViewModel,
        // otherwise construction throws ClassCastException; it must be assigned before
        // configureTreeTable, which installs it on the table.
        this.viewModel = (RuleAndDescriptionExplorerViewModel) domContext.getCurrentDOMSection().getSectionConfig().createDOMExplorerViewModel(domContext, null, new LNTaxExplorerConfig());
        configureTreeTable();
    }

    private void configureTreeTable() {
        treeTable.setModel(viewModel);
        treeTable.setControlModel(viewModel);
        treeTable.setFormatModel(domContext.getCurrentDOMSection().getSectionConfig().createNodeFormatModel(domContext));
        // The tiny minimum size lets the layout shrink the table when space is short.
        treeTable.setMinimumSize(new Dimension(10, 10));

        treeTable.getSelectionModel().addSelectionListener(selectionListener);

        treeTable.setCachingMode((byte) 0);
        treeTable.setAutoCalcPreferredColumnWidth(true);
        treeTable.setRenderOuterCellBorder(false);
        treeTable.setBorder(BorderFactory.createEmptyBorder());

        // Single-cell grid: the table sits at (0,0), fills both directions, and row 0 and column 0
        // take any spare space.
        final FormLayout singlePartitionExplorerPanelLayout = FormLayout.createDefault(this);
        singlePartitionExplorerPanelLayout.add(0, 0, treeTable, FormLayout.BOTH_FILL);
        singlePartitionExplorerPanelLayout.addColumnToFillIfSpaceAvailable(0);
        singlePartitionExplorerPanelLayout.addRowToFillIfSpaceAvailable(0);
        singlePartitionExplorerPanelLayout.setRowToCrunchIfNecessary(0, 0);
    }

    /**
     * Example: an ID that matches nothing under rootNode makes findNode return null and
     * getTreePath return null, so the selection becomes EMPTY. A match is selected with its cell
     * in column 0 focused.
     */
    public void navigateTo(UUID uuid) {
        final AbstractDOMNode elementNode = findNode(uuid);
        final TreePath elementTreePath = getTreePath(elementNode);
        final LNTreeTableSelection newSelection;
        if (elementTreePath == null) {
            newSelection = LNTreeTableSelection.EMPTY;
        } else {
            newSelection = new LNTreeTableSelection(elementTreePath, 0);
        }
        treeTable.getSelectionModel().setSelection(newSelection, true, true);
    }

    public void deactivate() {
        viewModel.deactivate();
    }

    public void activate() {
        viewModel.activate();
    }

    /**
     * Rows are refreshed first so that the detail section is then rebuilt from the current data of
     * the focused node.
     */
    public void updateData() {
        viewModel.fireTableDataChanged();
        updateDetailSection();
    }

    public LNTreeTable getTreeTable() {
        return treeTable;
    }

    /**
     * Returns null when there is no selection or no focused cell; the node is returned as Object
     * because the cell does not type it.
     */
    public Object getFocusedNode() {
        final LNTreeTableSelection selection = getTreeTable().getSelectionModel().getSelection();
        if (selection == null) {
            return null;
        }
        final LNTreeTableCell focusedCell = selection.getFocusedCell();
        if (focusedCell == null) {
            return null;
        }
        return focusedCell.getNode();
    }

    private AbstractDOMNode findNode(UUID uuid) {
        return findNodeById(rootNode, uuid);
    }

    /**
     * Pre-order depth-first search: the parent is checked before its children and the first match
     * wins; null means the ID is not in this subtree. The raw double cast only retypes the
     * children list.
     */
    private AbstractDOMNode findNodeById(AbstractDOMNode parentNode, UUID uuid) {
        if (parentNode.getElementID().equals(uuid)) {
            return parentNode;
        }
        for (AbstractDOMNode node : (List<AbstractDOMNode>) (List) parentNode.getChildren()) {
            final AbstractDOMNode findNodeById = findNodeById(node, uuid);
            if (findNodeById != null) {
                return findNodeById;
            }
        }
        return null;
    }

    /**
     * Recurses up the parent chain until it reaches rootNode, compared by identity, then appends
     * nodes on the way back. Example: C under B under rootNode A gives [A], then [A,B], then
     * [A,B,C]. It returns null if the node is null or if the chain ends before it reaches
     * rootNode.
     */
    private TreePath getTreePath(AbstractDOMNode node) {
        if (node == null) {
            return null;
        }
        if (node == this.rootNode) {
            return new TreePath(node);
        }
        if (node.getParent() == null) {
            return null;
        }
        final TreePath parentTreePath = getTreePath(node.getParent());
        if (parentTreePath == null) {
            return null;
        }
        return parentTreePath.pathByAddingChild(node);
    }

    /**
     * The focused node is captured now, but the component is built later on the UI queue. A
     * non-null node that is not an AbstractDOMNode leaves the holder unchanged; null clears it.
     */
    private void updateDetailSection() {
        final Object node = getFocusedNode();
        LNSwingUtilities.invokeLater(() -> {
            if (node instanceof AbstractDOMNode) {
                // The anonymous subclass pins getCurrentNode to the captured node.
                final DefaultDOMDPSectionModel sectionModel = new DefaultDOMDPSectionModel(domContext.getCurrentDOMSection(), (AbstractDOMNode) node) {
                    @Override
                    public AbstractDOMNode getCurrentNode() {
                        return (AbstractDOMNode) node;
                    }
                };
                // Detail sections are read-only by default; only a RuleRootElement gets an
                // editable one. A RuleElement stays read-only but gets its validity flag.
                boolean readOnly = true;
                if (node instanceof RuleElement) {
                    sectionModel.set("keyIsRuleValid", InstanceDocumentCalculator.isRuleElementValid(valueManager, valueManager.getInstanceDocumentOID(), (RuleElement) node));
                } else if (node instanceof RuleRootElement) {
                    readOnly = false;
                }
                final DOMDPSection dpSection = ((AbstractDOMNode) node).getGUIController()
                    .createDOMDPSection(domContext, sectionModel, readOnly, DOMGUIController.Mode.DPSECTION,
                        DOMGUIController.Options.HIDE_INSTANCE_DOCUMENT_TAB);
                detailSectionHolder.setDetailSectionComponent(dpSection.getComponent());
            } else if (node == null) {
                detailSectionHolder.setDetailSectionComponent(null);
            }
        });
    }

    /**
     * Receives the detail component for the focused node, or null when no node is focused.
     */
    public interface DetailSectionHolder {
        void setDetailSectionComponent(XComponent component);
    }


}
