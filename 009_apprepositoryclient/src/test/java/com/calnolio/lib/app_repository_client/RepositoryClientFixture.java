/*
 * Test fixture for the repository client tests: a new in-memory model database with a created
 * root, and a UI context whose container is the JPanel constructor. answerDialogs installs a
 * HeadlessUser callback that fills and commits dialogs or hands back a chosen file. save runs
 * checkout, change, commit answer and save in that order. find walks Swing component trees, and
 * addModule and properties build IDE nodes from property maps.
 */
package com.calnolio.lib.app_repository_client;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.JavaClassNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.app_repository_shared.IDERepositoryServlet;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.sarah.client.apps.ExecutableProgramAccessor;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.database.model.SummaRoot;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JPanel;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.imdb.IMDB;
import ln.modeling.node.NodeID;
import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;

/** A fresh model database as the start makes it, and the user's part in the client's dialogs. */
final class RepositoryClientFixture {

    /**
     * Each fixture creates its own IMDB, so a test that starts from a new fixture sees no
     * repositories from earlier tests.
     */
    final IMDB imdb = IMDB.create();
    final IdentifiableView root;
    /**
     * The UI container is a method reference to the JPanel constructor, cast to UIContainer.
     */
    final UIContext context = () -> (UIContainer) JPanel::new;

    RepositoryClientFixture() throws Exception {
        // The root is created inside a write transaction, and its view is the parent that tests
        // pass to creation calls.
        root = imdb.write(() -> SummaRoot.create().getRootNode().createIdentifiableView());
        // Clears any headless answerer left in place by an earlier test.
        HeadlessUser.set(null);
    }

    /** Every dialog gets the text typed into its first text field and is committed; a file chooser gets the file. */
    static void answerDialogs(String text, File file) {
        // The answerer stays installed for every later question until it is replaced. A null text
        // leaves the fields as they are, but the dialog is still committed.
        HeadlessUser.set(question -> {
            if (question instanceof XDialog) {
                XDialog dialog = (XDialog) question;
                List<DataField> fields = find(dialog.getContent(), DataField.class);
                if (!fields.isEmpty() && text != null) {
                    fields.get(0).getTextComponent().setText(text);
                }
                dialog.commit();
                return null;
            }
            // A question that is a File instance gets the given file; anything else gets null.
            return question instanceof File ? file : null;
        });
    }

    /**
     * Searches depth first with the parent before its children, and the starting component counts
     * too when it matches.
     */
    static <T> List<T> find(Component component, Class<T> type) {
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

    List<Node> children() throws Exception {
        // Copies the children inside the read transaction so the list can still be used after it
        // ends.
        return imdb.read(() -> new ArrayList<>(SummaRoot.current().getRootNode().getChildren()));
    }

    /**
     * Creates the repository through the servlet under the root, then takes the root's last child
     * as the new repository.
     */
    IdentifiableView createRepository(String name) throws Exception {
        ServletAccess.get(IDERepositoryServlet.class).createRepository(root.getObjectID(), Name.valueOf(name));
        List<Node> children = children();
        return imdb.read(() -> children.get(children.size() - 1).createIdentifiableView());
    }

    DPSection section(IdentifiableView node) throws Exception {
        // First section of a new detail panel whose second argument does nothing.
        return new DetailPanel(node, point -> { }).getSections().get(0);
    }

    /** The head revision checked out, changed and saved with the comment typed into the commit dialog. */
    IDECommitResult save(IdentifiableView repository, String comment, Consumer<IDERootNode> change) throws Exception {
        DetailPanel panel = new DetailPanel(repository, point -> { });
        // Reads the head revision, checks out that revision's serialized tree and rebuilds it as
        // an IDERootNode for the change to edit.
        RevisionID head = RepositoryAccessor.getHeadRevisionID(panel, repository);
        IDERootNode tree = (IDERootNode) IDESerializationUtil.createTree(
                ExecutableProgramAccessor.readCheckout(panel, repository, head).getSerializedTree());
        change.accept(tree);
        // Answers are set just before saving so the commit dialog gets the comment; they stay in
        // place after save returns.
        answerDialogs(comment, null);
        return RepositoryAccessor.save(panel, panel, repository, tree, head);
    }

    /** A new module with a Java class "Main". */
    static void addModule(IDERootNode tree) {
        // The module name is "Modul" followed by the current child count, so successive modules
        // differ: the first is "Modul0", the next "Modul1".
        Map<String, Data> moduleProperties = properties(IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul" + tree.getChildren().size());
        moduleProperties.put("moduleReadOnly", Bool.FALSE);
        ModuleNode module = new ModuleNode(moduleProperties);
        Map<String, Data> main = properties(IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, "Main");
        main.put("sourceCode", TextBlock.valueOf("public class Main { public static void main(String[] args) { } }"));
        module.addChild(new JavaClassNode(main));
        tree.addChild(module);
    }

    /**
     * Builds the properties common to every node: a new UUID as element ID, the type meta info
     * written by the NodeID under "metaInfoID", the name and an empty children list. Callers add
     * node-specific entries afterwards.
     */
    static Map<String, Data> properties(NodeID type, String name) {
        Map<String, Data> properties = new HashMap<>();
        properties.put("elementID", DataUtils.createUUID());
        type.fillPropertiesMap(properties, "metaInfoID");
        properties.put("name", Name.valueOf(name));
        properties.put("childrenList", ReadableDataList.valueOf(IList.of()));
        return properties;
    }
}
