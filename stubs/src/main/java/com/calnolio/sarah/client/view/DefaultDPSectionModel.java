// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.view;

import java.util.HashMap;
import java.util.Map;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.MapPanelModel;
import com.calnolio.sarah.database.model.tree.Node;

import ln.imdb.IMDB;

import java.util.Set;

import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.task.widgets.TaskableViewContext;

/** The panel data of the server node that the context shows; each changed value is told to the listeners of its key. */
public class DefaultDPSectionModel extends MapPanelModel implements DPSectionModel {

    protected DetailPanelContext<IdentifiableView> context;

    @SuppressWarnings("unchecked")
    public DefaultDPSectionModel(DetailPanelContext context) throws Exception {
        this.context = context;
        this.node = context.getCurrentExplorerNode() instanceof IdentifiableView ? (IdentifiableView) context.getCurrentExplorerNode() : null;
        reload();
    }

    /** The node an explorer node stands for: here always itself. */
    public static IdentifiableView getCurrentExplorerNode(IdentifiableView explorerNode) {
        return explorerNode;
    }

    @Override
    public void set(String key, Object value) {
        try {
            vetoableChangeFacade.fireVetoableChange(key, values.get(key), value);
        } catch (java.beans.PropertyVetoException e) {
            return;
        }
        super.set(key, value);
    }

    @Override
    public DetailPanelContext getContext() {
        return context;
    }

    @Override
    public DPSectionMode getDPSectionMode() {
        return DPSectionMode.WRITE_ACCESS;
    }

    /** Stand-in internal: the server node's panel data, read again. */
    public void reload() throws Exception {
        loadData();
    }

    /** Stand-in internal: the values go back to the server node, views as the objects they show. */
    public void save() throws Exception {
        IMDB.current().write(() -> {
            Map<String, Object> data = new HashMap<>();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                data.put(entry.getKey(), value instanceof IdentifiableView
                        ? IdentifiableManager.current().getIdentifiable(((IdentifiableView) value).getObjectID()) : value);
            }
            node(context.getCurrentExplorerNode().getObjectID()).setPanelData(data);
            return null;
        });
    }

    public static Map<String, Object> readPanelData(long oid) throws Exception {
        return IMDB.current().read(() -> node(oid).getPanelData());
    }

    private static Node node(long oid) throws Exception {
        return IdentifiableManager.current().getIdentifiable(oid);
    }

    private final BooleanHolder hasChanged = new BooleanHolder();
    private TaskableViewContext taskableViewContext;

    /** Reads the server node's panel data into this model. */
    public void loadData() throws LoadDataException {
        try {
            getSarahAccessBridge().getPanelData(context, getCurrentExplorerNode()).forEach(this::set);
        } catch (Exception e) {
            throw new LoadDataException(e);
        }
    }

    public IdentifiableView getCurrentExplorerNode() {
        return context.getCurrentExplorerNode();
    }

    protected static SarahAccessBridge getSarahAccessBridge() {
        return SarahAccessBridge.getInstance();
    }

    public void setTaskableContext(TaskableViewContext taskableViewContext) {
        this.taskableViewContext = taskableViewContext;
        this.taskableContext = taskableViewContext;
    }

    /** Whether the user changed a value since the last load. */
    public BooleanHolder propHasChanged() {
        return hasChanged;
    }

    /** The objects that editing this section locks: the node. */
    protected Set<Long> getOIDsToLock() {
        return Set.of(getCurrentExplorerNode().getObjectID());
    }

    /** Saves the values; false where a check refused them and nothing was saved. */
    protected boolean doCommitChanges() {
        try {
            save();
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in internal: what the detail panel's "Speichern" calls. */
    public boolean commitChanges() {
        return doCommitChanges();
    }

    /** A boolean property. */
    public static final class BooleanHolder {

        private boolean value;

        public void set(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }
    }

    private final java.beans.VetoableChangeSupport vetoableChangeFacade = new java.beans.VetoableChangeSupport(this);

    /** A listener that vetoes a change keeps the value as it was. */
    @Override
    public java.beans.VetoableChangeSupport getVetoableChangeFacade() {
        return vetoableChangeFacade;
    }
    /** The node the model was loaded for. */
    protected IdentifiableView node;

    /** A model the host gives its context later (setContext). */
    public DefaultDPSectionModel() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setContext(DetailPanelContext context) throws LoadDataException {
        this.context = context;
        // Sections over DOM nodes (not identifiable views) have no server node.
        Object current = ((DetailPanelContext<?>) context).getCurrentExplorerNode();
        this.node = current instanceof IdentifiableView ? (IdentifiableView) current : null;
        loadData();
    }

    /** The task the section is shown in, null outside a task. */
    protected TaskableViewContext taskableContext;

    private final com.calnolio.sarah.client.communication.framework.servlet.Lock lock = new com.calnolio.sarah.client.communication.framework.servlet.Lock();

    /** The locks this section holds while it is edited. */
    public com.calnolio.sarah.client.communication.framework.servlet.Lock getLock() {
        return lock;
    }

    /** The values of the model, by key (to save). */
    public Map<String, Object> getMap() {
        return new HashMap<>(values);
    }

    /** Gives up the changes: the values are read again, the locks given back. */
    protected void doAbortChanges() {
        lock.unlockAllObjects();
        try {
            loadData();
        } catch (LoadDataException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in internal: what the detail panel's "Abbrechen" calls. */
    public void abortChanges() {
        doAbortChanges();
    }

    /** The tree of the shown node: the root of its stored nodes. */
    public long getTreeOID() {
        try {
            return node(getCurrentExplorerNode().getObjectID()).getTreeOID();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
