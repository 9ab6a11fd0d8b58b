/*
 * Find and find-again for a tree table, started from its toolbar button or from the find and
 * find-next keys it binds on the given component. Find prompts for a term, stores it in lower case
 * and walks the tree in pre-order from the root; find-again reuses the stored term and starts from
 * the first selected node. A hit is selected and shown in the table, while a miss reports the term
 * and clears it, so the next find-again prompts again.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionModel;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

public class SearchUserAction extends ClientUserAction {

    private final UIContext uiContext;

    private final AbstractLNTreeTableViewModel treeViewModel;

    private final LNTreeTableSelectionModel selectionModel;

    /**
     * Last term in lower case, or null before the first search, after a cancelled prompt and after
     * a miss.
     */
    private String searchText;

    /**
     * Result of the latest search, null when nothing matched.
     */
    private Object foundNode;

    private static final String SEARCH_COMMAND = "actionCommandSearch"; //$NON-NLS-1$

    private static final String SEARCH_AGAIN_COMMAND = "actionCommandSearchAgain"; //$NON-NLS-1$

    public SearchUserAction(final UIContext uiContext, final AbstractLNTreeTableViewModel treeViewModel,
            final LNTreeTableSelectionModel selectionModel, final JComponent component) {
        super(uiContext, UIText.DE("Suchen"), Symbol.FIND_16); //$NON-NLS-1$
        this.uiContext = uiContext;
        this.treeViewModel = treeViewModel;
        this.selectionModel = selectionModel;
        this.setTooltip(LNKeyStroke.getFindAndFindNextText());
        // Both keys route back into this action, which tells the two apart by their action command
        // string.
        LNKeyStrokeManager.addKeyAccelerator(component, LNKeyStroke.FIND, SEARCH_COMMAND, this);
        LNKeyStrokeManager.addKeyAccelerator(component, LNKeyStroke.FIND_NEXT, SEARCH_AGAIN_COMMAND, this);
    }

    @Override
    protected void doExecute(final ActionEvent actionEvent) {
        // An empty command or the find command opens the prompt; any other command that is not
        // find-again throws.
        if (StringUtil.isEmpty(actionEvent.getActionCommand())
                || actionEvent.getActionCommand().equals(SEARCH_COMMAND)) {
            promptForSearch();
        }
        else if (actionEvent.getActionCommand().equals(SEARCH_AGAIN_COMMAND)) {
            searchAgain();
        }
        else {
            throw new RuntimeException("Unknown ActionCommand: " + actionEvent.getActionCommand()); //$NON-NLS-1$
        }
    }

    private void promptForSearch() {
        // Prompt for searching text.
        final LNOneInputDialogCreator.Result inputResult = LNOneInputDialogCreator.showDialog(this.getUIContext(),
                UIText.DE("Suchen"), UIText.DE("Bitte geben Sie einen Suchbegriff an:"), Text.safeValueOf(this.searchText),//$NON-NLS-1$ 
                -1, -1);
        // Cancelling clears the stored term as well, so a later find-again prompts rather than
        // repeating the old term.
        this.searchText = !inputResult.wasDialogCanceled() ? inputResult.getString() : null;
        // If canceled, return.
        if (this.searchText == null) {
            return;
        }
        // Lowering both the term and each node's text makes the match case-insensitive: the term
        // Sales finds a node whose text reads regional sales data.
        this.searchText = this.searchText.toLowerCase();
        // Enumerate through the nodes
        this.foundNode = this.findNodeContaining(this.searchText, this.treeViewModel.getRoot());
        this.selectFoundNode();
    }

    private void searchAgain() {
        if (this.searchText == null) {
            this.promptForSearch();
            return;
        }
        final Object[] selectedNodes = this.selectionModel.getSelection().getSelectedNodes();
        // With nothing selected, the search restarts from the root.
        Object startNode = selectedNodes != null && selectedNodes.length > 0 ? selectedNodes[0] : null;
        if (startNode == null) {
            startNode = this.treeViewModel.getRoot();
        }
        this.foundNode = this.findNodeContaining(this.searchText, startNode);
        this.selectFoundNode();
    }

    private Object findNodeContaining(final String searchText, final Object startNode) {
        Object node = startNode;
        while (node != null) {
            final String plainNodeText = node.toString().toLowerCase();
            // The start node itself is never a hit, so find-again moves past the current selection
            // and a plain find never matches the root.
            final boolean isContained = node != startNode && plainNodeText.contains(searchText);
            if (isContained) {
                return node;
            }
            node = this.nextNodeInTree(node);
        }
        return null;
    }

    /**
     * Pre-order step: the first child if there is one, else the next sibling of the nearest
     * ancestor that has one; null at the end of the tree, so a search does not wrap round.
     */
    private Object nextNodeInTree(final Object node) {
        Object nextNode = node;
        if (this.treeViewModel.getChildCount(nextNode) > 0) {
            return this.treeViewModel.getChild(nextNode, 0);
        }
        while (true) {
            final Object parent = this.treeViewModel.getParent(nextNode);
            if (parent == null) {
                return null;
            }
            final int indexOfChild = this.treeViewModel.getIndexOfChild(parent, nextNode);
            if (this.treeViewModel.getChildCount(parent) > indexOfChild + 1) {
                return this.treeViewModel.getChild(parent, indexOfChild + 1);
            }
            nextNode = parent;
            // Reaching the root while climbing means every branch has been visited.
            if (nextNode.equals(this.treeViewModel.getRoot())) {
                return null;
            }
        }
    }

    private void selectFoundNode() {
        if (this.foundNode == null) {
            LNOptionPane.showInformationMessage(this.uiContext.getUiContainer(), UIText.DE("Suchen"), //$NON-NLS-1$
                    UIText.textDE("Der Suchbegriff '%1' wurde nicht gefunden!").param("%1", Text.safeValueOf(this.searchText)).build()); //$NON-NLS-1$ //$NON-NLS-2$
            this.searchText = null;
            return;
        }
        // Show & Select the found node
        final Object rootNode = this.treeViewModel.getRoot();
        final TreePath nodePath = this.treeViewModel.getPath(this.foundNode);
        final List<Object> pathList = Arrays.asList(nodePath.getPath());
        // A found root is selected by its own path.
        if (nodePath.getLastPathComponent().equals(rootNode)) {
            // If the node is the root-node of the tree -> just select & show it.
            final LNTreeTableSelection rootSelection = new LNTreeTableSelection(nodePath, 0);
            this.selectionModel.setSelection(rootSelection, true, true);
        }
        else {
            // Otherwise the path is cut to start at the view model's root, dropping any ancestors
            // the model's path lists above it.
            int rootIndex = pathList.indexOf(rootNode);
            final TreePath rootPath = new TreePath(pathList.subList(rootIndex, pathList.size()).toArray());
            final LNTreeTableSelection nodeSelection = new LNTreeTableSelection(rootPath, 0);
            this.selectionModel.setSelection(nodeSelection, true, true);
        }
    }

}
