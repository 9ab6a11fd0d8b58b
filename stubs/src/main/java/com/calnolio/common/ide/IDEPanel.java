// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.action.DefaultIDEActionHandler;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.menu.DefaultIDEMenuBarHandler;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.JavaClassNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.toolbar.DefaultIDEToolbarHandler;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.sarah.client.sections.project.SummaClientSystemVariableInformation;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.modeling.node.NodeID;
import ln.ui_x.frame.XFrame;

/**
 * The IDE for a program's model, plainly: the node tree, the chosen node's name and Java source to
 * edit, new modules and Java classes; menu and toolbar hold the registered actions.
 */
public class IDEPanel extends JPanel implements UIContainer {

    private final IDERootNode rootNode;
    private final boolean editable;
    private IDEContext ideContext;
    private final JTree tree;
    private final JTextField nameField = new JTextField(24);
    private final JTextArea sourceArea = new JTextArea(20, 60);
    private final JLabel statusBar = new JLabel();
    private IDENode selected;
    private boolean showing;

    private IDEPanel(IDERootNode rootNode, boolean editable) {
        super(new BorderLayout());
        this.rootNode = rootNode;
        this.editable = editable;
        tree = new JTree(new DefaultTreeModel(treeNode(rootNode)));
        tree.addTreeSelectionListener(e -> select(e.getPath() == null ? null
                : (IDENode) ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject()));
        DocumentListener edit = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                edited();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                edited();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                edited();
            }
        };
        nameField.getDocument().addDocumentListener(edit);
        sourceArea.getDocument().addDocumentListener(edit);
        nameField.setEditable(false);
        sourceArea.setEditable(false);
    }

    public static IDEPanel createDefault(XFrame frame, com.calnolio.lisa.ui.UIContext uiContext, IDERootNode rootNode,
            IDEExternalAccessManager externalAccessManager, DefaultIDEActionHandler actionHandler, DefaultIDEMenuBarHandler menuBarHandler,
            DefaultIDEToolbarHandler toolbarHandler, SummaClientSystemVariableInformation backendInformation, IDEUserSettings userSettings,
            boolean editable, RevisionID revisionID) {
        IDEPanel panel = new IDEPanel(rootNode, editable);
        panel.ideContext = new IDEContext(panel, actionHandler, editable);
        actionHandler.initializeActions(panel.ideContext);
        panel.layOut(menuBarHandler, toolbarHandler);
        panel.updateStatusBar(revisionID);
        return panel;
    }

    private void layOut(DefaultIDEMenuBarHandler menuBarHandler, DefaultIDEToolbarHandler toolbarHandler) {
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menuBarHandler.createProjectMenu(ideContext));
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        IList<String> keys = toolbarHandler.getDefaultToolbarActions();
        for (String key : keys) {
            Action action = ideContext.getAcceleratorManager().getAction(key);
            if ("__SEPARATOR__".equals(key)) {
                toolBar.addSeparator();
            } else if (action != null) {
                toolBar.add(action);
                KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                if (keyStroke != null) {
                    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, key);
                    getActionMap().put(key, action);
                }
            }
        }
        JButton newModule = new JButton("Neues Modul");
        newModule.addActionListener(e -> add(rootNode, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul"));
        JButton newClass = new JButton("Neue Java-Klasse");
        newClass.addActionListener(e -> {
            IDENode module = selected;
            while (module != null && !(module instanceof ModuleNode)) {
                module = module.getParent();
            }
            if (module != null) {
                add(module, IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, "Klasse");
            }
        });
        newModule.setEnabled(editable);
        newClass.setEnabled(editable);
        toolBar.add(newModule);
        toolBar.add(newClass);
        JPanel north = new JPanel(new BorderLayout());
        north.add(menuBar, BorderLayout.NORTH);
        north.add(toolBar, BorderLayout.SOUTH);
        JPanel editor = new JPanel(new BorderLayout(4, 4));
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        namePanel.add(new JLabel("Name:"));
        namePanel.add(nameField);
        editor.add(namePanel, BorderLayout.NORTH);
        editor.add(new JScrollPane(sourceArea), BorderLayout.CENTER);
        add(north, BorderLayout.NORTH);
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), editor), BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
    }

    private static DefaultMutableTreeNode treeNode(IDENode node) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
        node.getChildren().forEach(child -> treeNode.add(treeNode(child)));
        return treeNode;
    }

    /** A new node of the type below the parent, named with the next free number. */
    private void add(IDENode parent, NodeID type, String prefix) {
        int number = parent.getChildren().size() + 1;
        Map<String, Data> properties = new HashMap<>();
        properties.put("elementID", DataUtils.createUUID());
        type.fillPropertiesMap(properties, "metaInfoID");
        properties.put("name", Name.valueOf(prefix + number));
        properties.put("childrenList", ReadableDataList.valueOf(IList.of()));
        IDENode node;
        if (type.equals(IDENodeMetaInfo.NODE_ID_MODULE_NODE)) {
            properties.put("moduleReadOnly", Bool.FALSE);
            node = new ModuleNode(properties);
        } else {
            properties.put("sourceCode", TextBlock.valueOf("public class " + prefix + number + " {\n}\n"));
            node = new JavaClassNode(properties);
        }
        parent.addChild(node);
        ideContext.getActionHandler().changed();
        tree.setModel(new DefaultTreeModel(treeNode(rootNode)));
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) e.nextElement();
            if (treeNode.getUserObject() == node) {
                tree.setSelectionPath(new TreePath(treeNode.getPath()));
            }
        }
    }

    private void select(IDENode node) {
        selected = node;
        showing = true;
        nameField.setText(node == null ? "" : String.valueOf(node.getProperties().get("name")));
        Data source = node == null ? null : node.getProperties().get("sourceCode");
        sourceArea.setText(source == null ? "" : source.toString());
        showing = false;
        nameField.setEditable(editable && node != null);
        sourceArea.setEditable(editable && node instanceof JavaClassNode);
    }

    private void edited() {
        if (showing || selected == null) {
            return;
        }
        selected.getProperties().put("name", Name.valueOf(nameField.getText()));
        if (selected instanceof JavaClassNode) {
            selected.getProperties().put("sourceCode", TextBlock.valueOf(sourceArea.getText()));
        }
        ideContext.getActionHandler().changed();
        tree.repaint();
    }

    public IDEContext getIDEContext() {
        return ideContext;
    }

    public Supplier<IDENode> propRootNode() {
        return () -> rootNode;
    }

    public void updateStatusBar(RevisionID revisionID) {
        statusBar.setText(" Revision " + revisionID.getRevisionNumber() + (editable ? "" : " (nur lesen)"));
    }

    public void shutdown() {
        tree.setModel(null);
    }

    @Override
    public JComponent getJComponent() {
        return this;
    }
}
