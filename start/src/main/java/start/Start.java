/*
 * Starts the host. main builds the database through HostModel and calls the registries and
 * client-side provider lookups, then builds the window on the event thread and adds the task and
 * structure menus to it. The window shows a tree of model nodes beside the detail panel of the
 * selected node. Every database edit queues refresh on the event thread, which reads the tree
 * again, restores the selection by object id and reloads the panel unless it is being edited. The
 * "Neu" entries create nodes either through a node type's own user action or through a write
 * transaction here. The anonymous UIContainer gives other code the window's root pane and lets it
 * navigate by object id.
 */
package start;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import calnolio.api.dashboard.fidataaccess.SubModelAccessProviderService;

import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.client.view.ExplorerTreeModel;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfoRegistry;
import com.calnolio.sarah.database.model.tree.FolderNode;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.TaskProjectPanelServletImpl;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;
import com.calnolio.summa.client.developuseractions.groupreport.DebugActionProviderService;
import com.calnolio.summa.client.sections.script.ficategoryhelpers.utility.FICategoryHelperOIDUtility;
import com.calnolio.summa.client.sections.script.ficategoryhelpers.utility.FICategoryHelperProviderService;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingArea;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingAreaFolder;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.database.model.script.ScriptNode;
import com.calnolio.summa.shared.NameFunctionsProviderService;

import ln.base_data.exception.LNException;
import ln.base_data.text.Name;
import ln.imdb.IMDB;

/**
 * Does the host's part for the plug-ins and no more: it creates the stand-in's in-memory database
 * and model root, loads the services that the plug-in modules provide and opens the host window
 * (the node tree, a "Neu" entry per registered node type, a "Debug" entry per debug action, the
 * selected node's detail panel).
 */
public final class Start {

    /**
     * The window fields are created with the instance, and every later use is on the event thread.
     */
    private final JFrame frame = new JFrame("Calnolio plug-ins");
    private final ExplorerTreeModel treeModel = new ExplorerTreeModel();
    private final JTree tree = new JTree(treeModel);
    private final JPanel detail = new JPanel(new BorderLayout());
    /**
     * Null until a node is first shown, and again after a panel could not be built; it is replaced
     * whenever another node is selected.
     */
    private DetailPanel detailPanel;
    private final UIContainer window = new UIContainer() {
        @Override
        public JComponent getJComponent() {
            return frame.getRootPane();
        }

        @Override
        public void navigateTo(NavigationPoint point) {
            // Navigating from other code only selects the node in the tree; the selection listener
            // then shows its panel.
            select(point.getObjectID());
        }
    };
    /**
     * The context hands user actions the host window.
     */
    private final UIContext context = () -> window;

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        HostModel model = HostModel.create();
        IMDB imdb = model.getIMDB();
        NodeMetaInfoRegistry.getAll();
        // the client-side services of the plug-ins: FI category helpers, sub model access, name functions
        FICategoryHelperProviderService.getAllFICategoryHelpers(new FICategoryHelperOIDUtility());
        SubModelAccessProviderService.getAllSubModelAccess();
        NameFunctionsProviderService.getAllIdentifiableNameDelegates();
        Start start = new Start();
        // Edits can arrive on any thread, so refresh is moved onto the event thread, where Swing
        // components must be touched.
        imdb.addEditListener(edited -> SwingUtilities.invokeLater(start::refresh));
        SwingUtilities.invokeLater(() -> {
            start.open();
            try {
                // The menus are added after open because they go into the menu bar that open sets.
                // The window is already visible when a failure here is rethrown on the event
                // thread.
                model.addTaskMenu(start.frame);
                model.addStructureMenu(start.frame);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The host window over the node types that the loaded services registered. */
    private void open() {
        JMenu newMenu = new JMenu("Neu");
        Map<String, Integer> names = new HashMap<>();
        // Counts the type names first, so that names used by more than one type can be told apart
        // below.
        NodeMetaInfo.getAll().values().forEach(info -> names.merge(info.getTypeName().toString(), 1, Integer::sum));
        for (NodeMetaInfo info : NodeMetaInfo.getAll().values()) {
            // the host offers only the types the selected node takes; here types of one name are told apart by their id
            String name = info.getTypeName().toString();
            // For two types both named X, with ids 12 and 15, the entries read "X (12)" and "X
            // (15)"; a name used once stays bare.
            JMenuItem item = new JMenuItem(names.get(name) > 1 ? name + " (" + info.getNodeId() + ")" : name);
            item.addActionListener(e -> create(info, e));
            newMenu.add(item);
        }
        // the host's own task projects: the books' task tabs offer their folders
        JMenuItem taskProject = new JMenuItem("Aufgabenprojekt");
        taskProject.addActionListener(e -> createTaskProject());
        newMenu.add(taskProject);
        // the host's scripts: a data source runs one
        JMenuItem script = new JMenuItem("Skript");
        script.addActionListener(e -> createScript());
        newMenu.add(script);
        // the host's accounting areas (its financial module), held apart from the model tree: "Berichtseinheit - Buchungskreis" offers them
        JMenuItem accountingArea = new JMenuItem("Buchungskreis");
        accountingArea.addActionListener(e -> createAccountingArea());
        newMenu.add(accountingArea);
        newMenu.setEnabled(newMenu.getItemCount() > 0);
        JMenu debugMenu = new JMenu("Debug");
        for (Function<UIContext, AbstractUserAction> debugAction : DebugActionProviderService.getAllDebugUserActions()) {
            // Each debug action is built with this window's context and added as the item's
            // Action.
            debugMenu.add(new JMenuItem(debugAction.apply(context)));
        }
        debugMenu.setEnabled(debugMenu.getItemCount() > 0);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(newMenu);
        menuBar.add(debugMenu);
        frame.setJMenuBar(menuBar);
        // The listener is added before refresh so that a selection restored by refresh also shows
        // its panel.
        tree.addTreeSelectionListener(e -> showDetail());
        refresh();
        // A placeholder that showDetail removes once a node is chosen.
        detail.add(new JLabel("Kein Knoten gew\u00e4hlt", SwingConstants.CENTER));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), detail);
        split.setDividerLocation(300);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.setPreferredSize(new Dimension(1100, 750));
        // Closing is left to windowClosing. The program exits only when all open editing stops;
        // otherwise the window stays open.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (UIController.getInstance().getEditControl().stopAllEditing()) {
                    System.exit(0);
                }
            }
        });
        // The window is registered with the UIController before it is shown.
        UIController.getInstance().addUIContainer(window);
        frame.pack();
        frame.setVisible(true);
    }

    /** Runs the type's user action for a new node under the selected node, else under the root folder. */
    private void create(NodeMetaInfo info, ActionEvent event) {
        // Without a selection, the new node goes under the root's user object.
        TreeDataNode parent = selected() != null ? selected() : (TreeDataNode) ((DefaultMutableTreeNode) treeModel.getRoot()).getUserObject();
        Action action;
        try {
            action = info.createUserAction(context, new NodeCreationConfig(info.getNodeId(), parent));
        } catch (RuntimeException e) {
            // a node type of a plug-in that cannot be created below this node (the host offers none there)
            action = null;
        }
        // Both a throwing factory and a disabled action end in the same message, and no action is
        // run.
        if (action == null || !action.isEnabled()) {
            JOptionPane.showMessageDialog(frame, info.getTypeName() + " kann hier nicht angelegt werden.", "Neu", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            action.actionPerformed(event);
        } catch (RuntimeException e) {
            // a failure the action does not show itself, such as a refusal of the server
            showFailure(e);
        }
    }

    private void showFailure(Exception e) {
        // The text shown is the message data that LNException draws from the exception.
        JOptionPane.showMessageDialog(frame, String.valueOf(LNException.getMessageDataFrom(e)), "Fehler", JOptionPane.ERROR_MESSAGE);
    }

    /** Runs the host's own change in a write transaction; a failure is shown. */
    private void write(IMDB.Body<?> body) {
        try {
            // The database is taken from IMDB.current(), since Start keeps no reference to it.
            IMDB.current().write(body);
        } catch (Exception e) {
            showFailure(e);
        }
    }

    /** A task project of the name asked for, in the root folder, as the host makes one. */
    private void createTaskProject() {
        String name = JOptionPane.showInputDialog(frame, "Name", "Aufgabenprojekt", JOptionPane.QUESTION_MESSAGE);
        if (name == null || name.isBlank()) {
            return;
        }
        // The root's object id is read on the event thread before the write transaction starts.
        long root = ((TreeDataNode) ((DefaultMutableTreeNode) treeModel.getRoot()).getUserObject()).getObjectID();
        write(() -> new TaskProjectPanelServletImpl().createTaskProjectModel(root, Name.valueOf(name)));
    }

    /** A script of the name asked for, empty, in the selected folder or else the root folder, as the host's script module makes one. */
    private void createScript() {
        String name = JOptionPane.showInputDialog(frame, "Name", "Skript", JOptionPane.QUESTION_MESSAGE);
        if (name == null || name.isBlank()) {
            return;
        }
        TreeDataNode selected = selected();
        write(() -> {
            // The selected node is looked up inside the transaction. If nothing is selected or it
            // is not a FolderNode, for example a script, the new script goes into the root node.
            Object folder = selected == null ? null : IdentifiableManager.current().getIdentifiable(selected.getObjectID());
            (folder instanceof FolderNode ? (FolderNode) folder : SummaRoot.current().getRootNode()).addChild(new ScriptNode(Name.valueOf(name), new Script()));
            return null;
        });
    }

    /** An accounting area of the name and currency asked for, in the areas' root folder, as the host's financial module makes one. */
    private void createAccountingArea() {
        String name = JOptionPane.showInputDialog(frame, "Name", "Buchungskreis", JOptionPane.QUESTION_MESSAGE);
        // This three-argument form pre-fills the field with "EUR". Cancelling or leaving the name
        // blank skips the currency prompt, and a cancelled or blank currency ends the method
        // without writing.
        String currency = name == null || name.isBlank() ? null : JOptionPane.showInputDialog(frame, "W\u00e4hrung", "EUR");
        if (currency == null || currency.isBlank()) {
            return;
        }
        write(() -> {
            // The area goes into the accounting areas' own root folder, not into the model tree.
            PersistentAccountingAreaFolder.root().addChild(new PersistentAccountingArea(Name.valueOf(name), currency));
            return null;
        });
    }

    private TreeDataNode selected() {
        TreePath path = tree.getSelectionPath();
        // Every tree node's user object is taken to be a TreeDataNode.
        return path == null ? null : (TreeDataNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    private void select(long oid) {
        // An object id that is not in the tree leaves the selection as it was.
        TreePath path = treeModel.pathOf(oid);
        if (path != null) {
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
        }
    }

    /** The tree read again after a change on the server; the open panel too, unless it is being edited. */
    private void refresh() {
        // The selection is taken before the tree is read again and restored afterwards by its
        // object id.
        TreeDataNode selected = selected();
        try {
            treeModel.refresh();
            // getRowCount grows as rows open: expanding row 0 adds its children as rows 1 and on,
            // which the loop reaches later, so nested levels are expanded too.
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            if (selected != null) {
                select(selected.getObjectID());
            }
            if (detailPanel != null && !detailPanel.isEditing()) {
                detailPanel.reload();
            }
        } catch (Exception e) {
            // A failure is only printed, and the window keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    /** The detail panel of the selected node, made by the DPSection class names of its panel data. */
    private void showDetail() {
        TreeDataNode node = selected();
        if (node == null) {
            return;
        }
        // Keeping the open panel for the same object id means a refresh never closes a panel.
        if (detailPanel != null && detailPanel.getCurrentExplorerNode().getObjectID() == node.getObjectID()) {
            // the tree read anew: the open panel works on the node as it is now
            detailPanel.setCurrentExplorerNode(node);
            return;
        }
        detail.removeAll();
        if (detailPanel != null) {
            // The old panel is closed only after it has been removed from the view.
            detailPanel.close();
        }
        try {
            // Links inside the panel navigate by selecting their target in the tree.
            detailPanel = new DetailPanel(node, point -> select(point.getObjectID()));
            detail.add(new JScrollPane(detailPanel));
        } catch (Exception e) {
            // A panel that fails to build leaves detailPanel null, so the next selection builds a
            // new one, and the error is shown in its place.
            detailPanel = null;
            detail.add(new JLabel(String.valueOf(e), SwingConstants.CENTER));
        }
        // The container's children changed after it was shown, so it is laid out and painted
        // again.
        detail.revalidate();
        detail.repaint();
    }
}
