// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.communication.framework.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.summa.shared.communication.datamodel.AccountingAreaElementDataModelGenerator;

import ln.imdb.IMDB;

/**
 * The client's data models, generated on the server (the same JVM). The host's own generators:
 * the tree below an object (TreeDMG, of the nodes' own tree data nodes) and the accounting areas
 * (the tree of their root folder, read anew on each getRoot; null while there is none). A plug-in's generator is joined with register (stand-in internal), else it
 * is the one a DataModelGeneratorProviderService registered; without one, get fails.
 */
public final class DataModelAccess {

    private static final Map<Class<?>, Function<DataModelGeneratorParameter, DataModel>> GENERATORS = new HashMap<>();
    private static final Map<DataModel, List<DataModelListener>> LISTENERS = new IdentityHashMap<>();

    static {
        GENERATORS.put(TreeDMG.class, DataModelAccess::tree);
        GENERATORS.put(AccountingAreaElementDataModelGenerator.class, parameter -> new NodeTree(parameter, DataModelAccess::accountingAreaRoot));
    }

    private DataModelAccess() {
    }

    /** Stand-in internal: the server side joins a plug-in's generator. */
    public static synchronized void register(Class<? extends DataModelGenerator> generator, Function<DataModelGeneratorParameter, DataModel> creator) {
        GENERATORS.put(generator, creator);
    }

    @SuppressWarnings("unchecked")
    public static <T extends DataModel> T get(Class<? extends DataModelGenerator> generator) {
        return (T) get(generator, null);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends DataModel> T get(Class<? extends DataModelGenerator> generator, DataModelGeneratorParameter parameter) {
        Function<DataModelGeneratorParameter, DataModel> creator = GENERATORS.get(generator);
        if (creator == null) {
            // a plug-in's generator, which a DataModelGeneratorProviderService registered on the server (this JVM)
            try {
                return parameter == null ? com.calnolio.sarah.server.communication.framework.internal.DataModelGeneratorRegistry.get(generator)
                        : com.calnolio.sarah.server.communication.framework.internal.DataModelGeneratorRegistry.get(parameter);
            } catch (Exception e) {
                throw new IllegalStateException("No data model of " + generator.getName(), e);
            }
        }
        return (T) creator.apply(parameter);
    }

    public static synchronized void addDataModelListener(DataModel model, DataModelListener listener) {
        LISTENERS.computeIfAbsent(model, m -> new ArrayList<>()).add(listener);
    }

    public static synchronized void removeDataModelListener(DataModel model, DataModelListener listener) {
        List<DataModelListener> listeners = LISTENERS.get(model);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /** Stand-in internal: the server tells the listeners of a model that it changed. */
    public static void fireDataModelChanged(DataModel model, DataModelEvent event) {
        List<DataModelListener> listeners;
        synchronized (DataModelAccess.class) {
            listeners = new ArrayList<>(LISTENERS.getOrDefault(model, List.of()));
        }
        listeners.forEach(l -> l.dataModelChanged(event));
    }

    private static DataModel tree(DataModelGeneratorParameter parameter) {
        long oid = ((ObjectDataModelGeneratorParameter) parameter).getObjectID();
        TreeDataNode root = read(() -> treeNode((Node) IdentifiableManager.current().getIdentifiable(oid)));
        return new NodeTree(parameter, () -> root);
    }

    /** The tree of the accounting areas' root folder as it is now; null while there is none. */
    private static TreeDataNode accountingAreaRoot() {
        return read(() -> {
            Node root = com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingAreaFolder.root();
            return root == null ? null : treeNode(root);
        });
    }

    private static TreeDataNode read(IMDB.Body<TreeDataNode> body) {
        try {
            return IMDB.current().read(body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static TreeDataNode treeNode(Node node) {
        TreeDataNode data = node.createTreeDataNode();
        data.setSymbol(node.getSymbol());
        for (Node child : node.getChildren()) {
            data.add(treeNode(child));
        }
        return data;
    }

    /** A tree model whose root the supplier gives on each getRoot. */
    private static final class NodeTree implements TreeDataModel<TreeDataNode> {

        private final DataModelGeneratorParameter parameter;
        private final Supplier<TreeDataNode> root;

        NodeTree(DataModelGeneratorParameter parameter, Supplier<TreeDataNode> root) {
            this.parameter = parameter;
            this.root = root;
        }

        @Override
        public TreeDataNode getRoot() {
            return root.get();
        }

        @Override
        public DataModelGeneratorParameter getDataModelGeneratorParameter() {
            return parameter;
        }
    }

    private static final Map<DataModelCacheKey, DataModel> CACHED = new IdentityHashMap<>();

    /** The model of the key's parameter, generated once and kept until the key is released. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends DataModel> T get(DataModelCacheKey key) {
        return (T) CACHED.computeIfAbsent(key, k -> get(k.getParameter().getGeneratorClass(), k.getParameter()));
    }

    /** Drops the key's model; the server's live model goes with the last key of its parameter, the next get builds it anew. */
    public static synchronized void release(DataModelCacheKey key) {
        if (CACHED.remove(key) != null && CACHED.keySet().stream().noneMatch(k -> k.getParameter().equals(key.getParameter()))) {
            com.calnolio.sarah.server.communication.framework.internal.DataModelGeneratorRegistry.release(key.getParameter());
        }
    }
}
