// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.widgets;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;

import ln.base_data.other.UUID;

/** The main classes of a program by module, as a tree to pick one from. */
public class IDEMainClassesTreeSelection {

    private final JTree tree = new JTree(new DefaultMutableTreeNode());
    private final JScrollPane component = new JScrollPane(tree);
    private boolean updating;

    public IDEMainClassesTreeSelection() {
        tree.setRootVisible(false);
        component.setPreferredSize(new java.awt.Dimension(320, 120));
    }

    public Component getComponent() {
        return component;
    }

    public void setVisible(boolean visible) {
        component.setVisible(visible);
    }

    /** Told the chosen main class, null where none is chosen. */
    public void mainClassSelected(Consumer<IDEMainClass> listener) {
        tree.addTreeSelectionListener(e -> {
            if (!updating) {
                Object node = e.getPath() == null ? null : ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
                listener.accept(tree.getSelectionPath() != null && node instanceof IDEMainClass ? (IDEMainClass) node : null);
            }
        });
    }

    @SuppressWarnings("rawtypes")
    public void updateTree(Map mainClassesByModule) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (Object entry : mainClassesByModule.entrySet()) {
            DefaultMutableTreeNode module = new DefaultMutableTreeNode(((Map.Entry) entry).getKey());
            for (Object mainClass : (List) ((Map.Entry) entry).getValue()) {
                module.add(new DefaultMutableTreeNode(mainClass));
            }
            root.add(module);
        }
        updating = true;
        tree.setModel(new DefaultTreeModel(root));
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        updating = false;
    }

    public boolean containsMainClass(UUID id) {
        return find(id) != null;
    }

    /** Selects the main class with the id; null (and no selection) where there is none. */
    public IDEMainClass setSelectedMainClass(UUID id) {
        DefaultMutableTreeNode node = find(id);
        updating = true;
        if (node == null) {
            tree.clearSelection();
        } else {
            tree.setSelectionPath(new TreePath(node.getPath()));
        }
        updating = false;
        return node == null ? null : (IDEMainClass) node.getUserObject();
    }

    private DefaultMutableTreeNode find(UUID id) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getUserObject() instanceof IDEMainClass && Objects.equals(((IDEMainClass) node.getUserObject()).getUUID(), id)) {
                return node;
            }
        }
        return null;
    }

    public void activate() {
    }

    public void deactivate() {
    }
}
