/*
 * Loads the panel data for the current explorer node through the access bridge and feeds every
 * entry through set. set keeps the script-node and assignment-table views in fields, fires a
 * property change for each, and passes every key on to the superclass as well. get serves those
 * two keys from the fields, and the lock set gains the script-node object ID once that view is
 * present.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InstanceDocumentDataSourceDPSectionModel extends AbstractTaxonomyDPSectionModel {

    private IdentifiableView scriptNodes;
    private IdentifiableView assignmentTable;

    @Override
    public void loadData() throws LoadDataException {
        node = getCurrentExplorerNode();
        Map<String, Object> panelData = getSarahAccessBridge().getPanelData(context, node);
        // scriptVersionString is taken out of the map first and set only after all other entries,
        // so it is always applied last; if the key is absent, null is still set.
        String scriptVersionString = (String) panelData.remove("scriptVersionString");
        for (Map.Entry<String, Object> entry : panelData.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
        set("scriptVersionString", scriptVersionString);
        // Cleared after every set call of the load, so the flag only reflects edits made after
        // loading.
        propHasChanged().set(false);
    }

    @Override
    public void set(String key, Object value) {
        if (key.equals("scriptNodes")) {
            scriptNodes = (IdentifiableView) value;
            firePropertyChange(key);
        } else if (key.equals("assignmentTable")) {
            assignmentTable = (IdentifiableView) value;
            firePropertyChange(key);
        }
        super.set(key, value);
    }

    @Override
    public Object get(String key) {
        if (key.equals("scriptNodes")) {
            return scriptNodes;
        } else if (key.equals("assignmentTable")) {
            return assignmentTable;
        }
        return super.get(key);
    }

    @Override
    protected Set<Long> getOIDsToLock() {
        // Works on a HashSet copy of the superclass result; the script-node ID is added only when
        // that view has been set.
        Set<Long> oidsToLock = new HashSet<>(super.getOIDsToLock());
        if (scriptNodes != null) {
            oidsToLock.add(scriptNodes.getObjectID());
        }
        return oidsToLock;
    }
}
