/*
 * Extends task loading by replacing the "name" property, after the base data loads, with a
 * translated name the server data supports. That name is built from the process type, the instance
 * document collection and the instance document in the current task's panel data.
 */
package com.calnolio.lib.grouprep1_client.task;

import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskTreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.ProcessType;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.task.TaskNodeDPSectionModel;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class InstanceDocumentTaskNodeDPSectionModel
        extends TaskNodeDPSectionModel {

    @Override
    public void loadData() throws LoadDataException {
        super.loadData();

        final TaskTreeDataNode currentTaskTreeDataNode = getCurrentTaskTreeDataNode();
        // Without a current task node, the name set by the base load stays unchanged.
        if (currentTaskTreeDataNode != null) {
            final Map panelData = getSarahAccessBridge().getPanelData(context, currentTaskTreeDataNode);
            // Each value is cast from the server's raw map. A missing key yields null, which is
            // passed on to createTranslatedTaskName.
            final NameData instanceDocumentColl = (NameData) panelData.get("task_instanceDocumentCollection");
            final Name name = InstanceDocumentTaskTreeDataNode.createTranslatedTaskName(
                    (ProcessType) panelData.get("task_processType"),
                    instanceDocumentColl,
                    (NameData) panelData.get("task_instanceDocument"));
            set("name", name);
        }
    }

    private static SarahAccessBridge getSarahAccessBridge() {
        // Runs SarahAccessBridge.getInstance inside doPrivileged, so the lookup is checked only
        // against this class's permissions.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
