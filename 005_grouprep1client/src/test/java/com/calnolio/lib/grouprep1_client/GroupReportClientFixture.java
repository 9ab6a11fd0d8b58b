/*
 * Test helper that gives each test its own model database with the root created, a headless UI
 * context, and the explorer's tree model. node walks a freshly refreshed tree by display names.
 * create installs a HeadlessUser handler that lets a callback fill each dialog and then commits
 * it, runs the type's "Neu" action, and removes the handler again. createBook and
 * createReportUnits build on create, and find collects the components of a given type from a Swing
 * component tree.
 */
package com.calnolio.lib.grouprep1_client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.client.view.ExplorerTreeModel;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;
import com.calnolio.summa.database.model.SummaRoot;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import ln.imdb.IMDB;
import ln.modeling.node.NodeID;
import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;

/**
 * A fresh model database as the start makes it, its tree as the explorer shows it, and the user's
 * part in the create dialogs of the "Neu" entries.
 */
public final class GroupReportClientFixture {

    /**
     * Each fixture owns a new database, so tests that make their own fixture never share data.
     */
    public final IMDB imdb = IMDB.create();
    /**
     * The context hands out a new JPanel each time a container is asked for.
     */
    public final UIContext context = () -> (UIContainer) JPanel::new;
    private final ExplorerTreeModel tree = new ExplorerTreeModel();

    public GroupReportClientFixture() throws Exception {
        // The root must exist before any node lookup or create action runs.
        imdb.write(SummaRoot::create);
        // Removes any handler left over from an earlier test.
        HeadlessUser.set(null);
    }

    /** The explorer's node at the path of names below the root folder. */
    public TreeDataNode node(String... path) throws Exception {
        // Refreshing before every walk makes nodes created since the last lookup visible.
        tree.refresh();
        // With no names given, the walk returns this root node itself.
        TreeDataNode node = (TreeDataNode) ((DefaultMutableTreeNode) tree.getRoot()).getUserObject();
        for (String name : path) {
            // Takes the first child whose toString equals the name; orElseThrow fails the lookup
            // with NoSuchElementException when no child matches.
            node = node.getChildren().stream().filter(child -> child.toString().equals(name)).findFirst().orElseThrow();
        }
        return node;
    }

    /** Runs the "Neu" entry of the type below the parent; the user fills its dialog and presses OK. */
    public void create(NodeID type, TreeDataNode parent, Consumer<XDialog> user) {
        // Only dialogs reach the callback and are committed; any other question is answered with
        // null.
        HeadlessUser.set(question -> {
            if (question instanceof XDialog) {
                user.accept((XDialog) question);
                ((XDialog) question).commit();
            }
            return null;
        });
        // The action comes from the meta info registered for the node type, set up for creation
        // below the parent.
        Action action = NodeMetaInfo.getAll().get(type).createUserAction(context, new NodeCreationConfig(type, parent));
        // Fails the test, naming the parent, when the entry is disabled there, instead of silently
        // doing nothing.
        assertTrue(action.isEnabled(), "new elements below " + parent);
        action.actionPerformed(null);
        // Removes the handler so later questions are not answered by this callback.
        HeadlessUser.set(null);
    }

    /** A book below the root folder, the name typed into its dialog. */
    public TreeDataNode createBook(String name) throws Exception {
        // The name goes into the dialog's first data field, and the book is created below the root
        // folder.
        create(NodeIDs.GROUP_REPORT_COLLECTION, node(), dialog -> find(dialog.getContent(), DataField.class).get(0).getTextComponent().setText(name));
        return node(name);
    }

    /** Report units below the folder: per unit a row of name and currency added in the dialog's list. */
    public void createReportUnits(TreeDataNode folder, String... namesAndCurrencies) {
        create(NodeIDs.INSTANCE_DOCUMENT, folder, dialog -> {
            AbstractListEditorModel<?> rows = find(dialog.getContent(), ListEditor.class).get(0).getListEditorModel();
            // Arguments come in pairs, name then currency, each pair filling row i/2; for example
            // four arguments fill rows 0 and 1, and an odd count fails on the missing currency.
            for (int i = 0; i < namesAndCurrencies.length; i += 2) {
                rows.insertRow(i / 2, namesAndCurrencies[i]);
                rows.setValue(i / 2, 1, namesAndCurrencies[i + 1]);
            }
        });
    }

    /**
     * Depth-first search that includes the component itself; results follow the order of
     * getComponents, and a non-container ends the descent.
     */
    public static <T> List<T> find(Component component, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
