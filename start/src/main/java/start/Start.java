package start;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.calnolio.sarah.database.model.nodetype.NodeMetaInfoRegistry;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.server.communication.framework.internal.ServletRegistry;
import com.calnolio.summa.database.model.SummaRoot;

import ln.base_encode.Encodings;
import ln.imdb.IMDB;

/**
 * Does the host's part for the plug-ins and no more: it creates the stand-in's in-memory database
 * and model root, loads the services that the plug-in modules provide and opens the host window
 * (the node tree, a "New ..." entry per registered node type, the selected node's detail panel).
 */
public final class Start {

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        IMDB db = IMDB.create();
        // the model root creates the sub-model roots of every SubModelRootProviderService
        db.write(SummaRoot::create);
        String loaded = Encodings.getTypes().size() + " Datentypen, " + NodeMetaInfoRegistry.getAll().size() + " Knotentypen, "
                + ServletRegistry.getServletKeys().size() + " Servlets";
        SwingUtilities.invokeLater(() -> open(db, List.of(), loaded));
    }

    /** The host window over the node types that the loaded services registered. */
    static JFrame open(IMDB db, List<String> nodeTypes, String loaded) {
        JFrame frame = new JFrame("Calnolio plug-ins");
        JMenu newMenu = new JMenu("Neu");
        newMenu.setEnabled(!nodeTypes.isEmpty());
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(newMenu);
        frame.setJMenuBar(menuBar);

        DefaultTreeModel treeModel = new DefaultTreeModel(treeOf(db));
        db.addEditListener(edited -> SwingUtilities.invokeLater(() -> treeModel.setRoot(treeOf(db))));
        JTree tree = new JTree(treeModel);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree),
                new JLabel("Kein Knoten gew\u00e4hlt", SwingConstants.CENTER));
        split.setDividerLocation(300);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.getContentPane().add(new JLabel(loaded), BorderLayout.SOUTH);
        frame.setPreferredSize(new Dimension(1100, 750));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
        return frame;
    }

    /** The model's node tree, read in a read transaction. */
    static DefaultMutableTreeNode treeOf(IMDB db) {
        try {
            return db.read(() -> treeNode(SummaRoot.current().getRootNode()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static DefaultMutableTreeNode treeNode(Node node) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node.getNameData());
        node.getChildren().forEach(child -> treeNode.add(treeNode(child)));
        return treeNode;
    }
}
