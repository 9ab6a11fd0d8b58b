// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.view;

import java.util.HashMap;
import java.util.Map;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.sarah.database.model.tree.Node;

import ln.imdb.IMDB;

/** The panel data of the server node that the context shows; each changed value is told to the listeners of its key. */
public class DefaultDPSectionModel implements DPSectionModel {

    private final DetailPanelContext<IdentifiableView> context;
    private final Map<String, Object> values = new HashMap<>();
    private final PropertyChangeFacade propertyChangeFacade = new PropertyChangeFacade(this);

    @SuppressWarnings("unchecked")
    public DefaultDPSectionModel(DetailPanelContext context) throws Exception {
        this.context = context;
        reload();
    }

    /** The node an explorer node stands for: here always itself. */
    public static IdentifiableView getCurrentExplorerNode(IdentifiableView explorerNode) {
        return explorerNode;
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public void set(String key, Object value) {
        Object old = values.put(key, value);
        propertyChangeFacade.firePropertyChange(key, old, value);
    }

    @Override
    public PropertyChangeFacade getPropertyChangeFacade() {
        return propertyChangeFacade;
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
        readPanelData(context.getCurrentExplorerNode().getObjectID()).forEach(this::set);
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
}
