// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.explorer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;

import ln.ui_x.XComponent;

/** The tree of an explorer: its current node is the focused row; a header panel may stand above it. */
public class Explorer extends JPanel implements XComponent {

    private final LNTreeTable treeTable = new LNTreeTable();
    private final List<Consumer<Object>> currentNodeListeners = new ArrayList<>();
    private AbstractNavigationController navigationController;
    private AbstractExplorerHeaderPanel headerPanel;

    public Explorer() {
        super(new BorderLayout());
        add(new JScrollPane(treeTable), BorderLayout.CENTER);
        treeTable.getSelectionModel().addSelectionListener(new LNTreeTableSelectionListener() {
            @Override
            public void selectionWillChange(LNTreeTableSelectionEvent event) {
            }

            @Override
            public void selectionChanged(LNTreeTableSelectionEvent event) {
                Object node = getCurrentExplorerNode();
                currentNodeListeners.forEach(l -> l.accept(node));
                if (navigationController != null) {
                    navigationController.fireNavigationPerformed();
                }
            }
        });
    }

    public LNTreeTable getTreeTable() {
        return treeTable;
    }

    public void setViewModel(AbstractLNTreeTableViewModel viewModel) {
        treeTable.setModel(viewModel);
    }

    public AbstractLNTreeTableViewModel getViewModel() {
        return treeTable.getModel();
    }

    public Object getModelRoot() {
        return treeTable.getModel().getRoot();
    }

    public void setFormatModel(LNTreeTableFormatModel formatModel) {
        treeTable.setFormatModel(formatModel);
    }

    public void setControlModel(AbstractLNTreeTableViewModel controlModel) {
        treeTable.setControlModel(controlModel);
    }

    public void setExplorerHeaderPanel(AbstractExplorerHeaderPanel headerPanel) {
        if (this.headerPanel != null) {
            remove(this.headerPanel);
        }
        this.headerPanel = headerPanel;
        add(headerPanel, BorderLayout.NORTH);
    }

    public void setNavigationController(AbstractNavigationController navigationController) {
        this.navigationController = navigationController;
    }

    public AbstractNavigationController getNavigationController() {
        return navigationController;
    }

    public TreePath getTreePath(Object node) {
        return treeTable.getTreePath(node);
    }

    /** The node of the focused row; null where nothing is selected or the node left the tree. */
    public Object getCurrentExplorerNode() {
        LNTreeTableCell cell = treeTable.getSelectionModel().getSelection().getFocusedCell();
        if (cell == null || !treeTable.getPaths().contains(treeTable.getSelectionModel().getSelection().getSelectedPaths()[0])) {
            return null;
        }
        return cell.getNode();
    }

    /** Opens the rows above the path and selects it. */
    public void setCurrentExplorerNode(TreePath path, int column) {
        treeTable.expandAllNodesOnPaths(java.util.Collections.singletonList(path));
        treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(path, column), true, true);
    }

    /** Stand-in internal: told the node each time the current node changes. */
    public void addCurrentNodeListener(Consumer<Object> listener) {
        currentNodeListeners.add(listener);
    }
}
