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

/**
 * Does the host's part for the plug-ins and no more: it creates the stand-in's in-memory database
 * and model root, loads the services that the plug-in modules provide and opens the host window
 * (the node tree, a "New ..." entry per registered node type, the selected node's detail panel).
 */
public final class Start {

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        HostModel model = HostModel.create();
        SwingUtilities.invokeLater(() -> {
            JFrame frame = open(HostModel.nodeTypes());
            try {
                model.addTaskMenu(frame);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The host window over the node types that the loaded services registered. */
    static JFrame open(List<String> nodeTypes) {
        JFrame frame = new JFrame("Calnolio plug-ins");
        JMenu newMenu = new JMenu("Neu");
        newMenu.setEnabled(!nodeTypes.isEmpty());
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(newMenu);
        frame.setJMenuBar(menuBar);

        JTree tree = new JTree(new DefaultMutableTreeNode("Modell"));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree),
                new JLabel("Kein Knoten gew\u00e4hlt", SwingConstants.CENTER));
        split.setDividerLocation(300);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.setPreferredSize(new Dimension(1100, 750));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
        return frame;
    }
}
