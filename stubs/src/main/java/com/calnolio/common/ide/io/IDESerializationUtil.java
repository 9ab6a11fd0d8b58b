// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.JavaClassNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.modeling.node.NodeID;

/**
 * Between node trees and their serialized form. A program file is a Java object stream: the
 * marker "LNAPP", the serialized tree, the main class id, the revision and the class files.
 */
public final class IDESerializationUtil {

    private static final String PROGRAM_FILE_MARKER = "LNAPP";

    private IDESerializationUtil() {
    }

    /** The program of a program file. */
    public static final class ExecutableStub {

        private final ProjectNode projectNode;

        ExecutableStub(ProjectNode projectNode) {
            this.projectNode = projectNode;
        }

        public ProjectNode getProjectNode() {
            return projectNode;
        }
    }

    /** The node tree, each node of the class its type gives; children without properties are left out. */
    public static IDENode createTree(IDESerializedTree tree) {
        return build(tree, tree.getRootID());
    }

    private static IDENode build(IDESerializedTree tree, UUID id) {
        Map<String, Data> properties = tree.getSerializedProperties().get(id);
        if (properties == null) {
            throw new IllegalStateException("No properties for node " + id);
        }
        NodeID type = new IDENode(properties).getMetaInfoID();
        IDENode node = IDENodeMetaInfo.NODE_ID_CHECKOUT_NODE.equals(type) ? new CheckoutNode(properties)
                : IDENodeMetaInfo.NODE_ID_MODULE_NODE.equals(type) ? new ModuleNode(properties)
                : IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE.equals(type) ? new JavaClassNode(properties)
                : new IDENode(properties);
        for (UUID child : childIDs(properties)) {
            if (tree.getSerializedProperties().containsKey(child)) {
                node.addChild(build(tree, child));
            }
        }
        return node;
    }

    private static List<UUID> childIDs(Map<String, ? extends Data> properties) {
        List<UUID> ids = new ArrayList<>();
        Data children = properties.get("childrenList");
        if (children instanceof ReadableDataList) {
            ((ReadableDataList<?>) children).forEach(child -> ids.add((UUID) child));
        }
        return ids;
    }

    /** One tree per module child of the root, with its nodes' properties and revisions. */
    public static Collection<IDESerializedTree> spliceTree(IDESerializedTree tree) {
        List<IDESerializedTree> modules = new ArrayList<>();
        for (UUID child : childIDs(tree.getSerializedProperties().get(tree.getRootID()))) {
            Map<String, Data> properties = tree.getSerializedProperties().get(child);
            if (properties != null && IDENodeMetaInfo.NODE_ID_MODULE_NODE.equals(new IDENode(properties).getMetaInfoID())) {
                IDESerializedTree module = new IDESerializedTree(child);
                copySubtree(tree, child, module);
                module.setTreeLanguageLevel(tree.getTreeLanguageLevel());
                modules.add(module);
            }
        }
        return modules;
    }

    private static void copySubtree(IDESerializedTree from, UUID id, IDESerializedTree to) {
        Map<String, Data> properties = from.getSerializedProperties().get(id);
        if (properties == null) {
            return;
        }
        to.getSerializedProperties().put(id, properties);
        if (from.getLocalRevisionMap().containsKey(id)) {
            to.getLocalRevisionMap().put(id, from.getLocalRevisionMap().get(id));
        }
        childIDs(properties).forEach(child -> copySubtree(from, child, to));
    }

    /** Each node's properties, with its children's ids as "childrenList". */
    public static IDESerializedTree serializeTree(IDENode root, IDEVersion languageLevel) {
        IDESerializedTree tree = new IDESerializedTree(root.getUUID());
        serialize(root, tree);
        tree.setTreeLanguageLevel(languageLevel);
        return tree;
    }

    private static void serialize(IDENode node, IDESerializedTree tree) {
        Map<String, Data> properties = new HashMap<>(node.getProperties());
        List<UUID> children = new ArrayList<>();
        node.getChildren().forEach(child -> children.add(child.getUUID()));
        properties.put("childrenList", ReadableDataList.valueOf(IList.ofAll(children)));
        tree.getSerializedProperties().put(node.getUUID(), properties);
        node.getChildren().forEach(child -> serialize(child, tree));
    }

    public static IDESerializedTree createCurrentVersionTree(IDESerializedTree tree) {
        IDESerializedTree current = new IDESerializedTree(tree.getRootID(), new HashMap<>(tree.getSerializedProperties()));
        current.getLocalRevisionMap().putAll(tree.getLocalRevisionMap());
        current.setTreeLanguageLevel(IDEVersion.getCurrentVersion());
        return current;
    }

    /** The "languageLevel" property, the current level where there is none. */
    public static IDEVersion getProjectVersion(Map<String, ? extends Data> properties) {
        Data level = properties.get("languageLevel");
        return level == null || level.isNIL() ? IDEVersion.getCurrentVersion() : IDEVersion.valueOf(level.toString());
    }

    /** False, with the reason logged, where the main class is not part of the program. */
    public static boolean writeIDEProgramToFile(File file, ProcessLogger logger, IDERootNode program, UUID mainClassID, Int32 revision)
            throws IOException {
        if (NodeResolver.findNodeInTree(program, mainClassID) == null) {
            logger.logError(UIText.DE("Das Startelement ist nicht Teil des Programms!"));
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeUTF(PROGRAM_FILE_MARKER);
            out.writeObject(serializeTree(program, IDEVersion.getCurrentVersion()));
            out.writeObject(mainClassID);
            out.writeObject(revision);
            out.writeObject(new HashMap<>(program.getJavaEnvironment().getClassFiles()));
        }
        return true;
    }

    /**
     * Reads a program file. Its licence is then checked with the licence server, which the
     * stand-in does not have: the check refuses every file.
     */
    public static ExecutableStub readExecutableFromStream(InputStream stream) throws IDEFileFormatException, IOException, LicenseException {
        IDENode root;
        try (ObjectInputStream in = new ObjectInputStream(stream)) {
            if (!PROGRAM_FILE_MARKER.equals(in.readUTF())) {
                throw new IDEFileFormatException(UIText.DE("Die Datei ist keine Programmdatei."));
            }
            root = createTree((IDESerializedTree) in.readObject());
        } catch (ClassNotFoundException | ClassCastException | java.io.StreamCorruptedException e) {
            throw new IDEFileFormatException(UIText.DE("Die Datei ist keine Programmdatei."));
        }
        if (!(root instanceof ProjectNode)) {
            throw new IDEFileFormatException(UIText.DE("Die Datei enth\u00e4lt kein Projekt."));
        }
        throw new LicenseException("No licence server: the program's licence cannot be confirmed");
    }

    /** The tree at its stored language level where the target version is null. */
    public static IDENode createTree(IDESerializedTree tree, IDEVersion targetVersion) {
        return createTree(targetVersion == null ? tree : createCurrentVersionTree(tree));
    }
}
