// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.nodetype;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.tree.FolderNode;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingArea;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingAreaFolder;
import com.calnolio.summa.database.model.script.ScriptNode;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

/** Stand-in internal: the host's folders, task projects, scripts and accounting areas and the node types of every NodeMetaInfoService, loaded on first use. */
public final class NodeMetaInfoRegistry {

    private static Map<NodeID, NodeMetaInfo> nodeMetaInfos;

    private NodeMetaInfoRegistry() {
    }

    public static synchronized Map<NodeID, NodeMetaInfo> getAll() {
        if (nodeMetaInfos == null) {
            Map<NodeID, NodeMetaInfo> all = new LinkedHashMap<>();
            // the host's own types that the model XML reads back
            all.put(FolderNode.NODE_ID, new DefaultNodeMetaInfo(FolderNode.NODE_ID, UIName.DE("Ordner"), Symbol.FOLDER,
                    null, FolderNode::new, null));
            all.put(TaskProjectModel.NODE_ID, new DefaultNodeMetaInfo(TaskProjectModel.NODE_ID, UIName.DE("Aufgabenprojekt"), Symbol.TASK_OPEN_16,
                    null, TaskProjectModel::new, null));
            all.put(TaskProjectModel.RootFolder.NODE_ID, new DefaultNodeMetaInfo(TaskProjectModel.RootFolder.NODE_ID, UIName.DE("Ordner"), Symbol.FOLDER,
                    null, TaskProjectModel.RootFolder::new, null));
            all.put(ScriptNode.NODE_ID, new DefaultNodeMetaInfo(ScriptNode.NODE_ID, UIName.DE("Skript"), Symbol.SUSAPARSER_16, null, ScriptNode::new, null));
            all.put(PersistentAccountingAreaFolder.NODE_ID, new DefaultNodeMetaInfo(PersistentAccountingAreaFolder.NODE_ID, UIName.DE("Ordner"), Symbol.FOLDER,
                    null, PersistentAccountingAreaFolder::new, null));
            all.put(PersistentAccountingArea.NODE_ID, new DefaultNodeMetaInfo(PersistentAccountingArea.NODE_ID, UIName.DE("Buchungskreis"), Symbol.SQUARE_BLUE_16,
                    null, PersistentAccountingArea::new, null));
            for (NodeMetaInfoService service : ServiceLoader.load(NodeMetaInfoService.class)) {
                all.putAll(service.getNodeMetaInfos());
            }
            nodeMetaInfos = Collections.unmodifiableMap(all);
        }
        return nodeMetaInfos;
    }
}
