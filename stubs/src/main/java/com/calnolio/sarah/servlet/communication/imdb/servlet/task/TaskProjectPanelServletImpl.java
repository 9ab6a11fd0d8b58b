// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.servlet.communication.imdb.servlet.task;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.tree.Node;

import ln.base_data.text.Name;

/** The host's servlet of task projects. */
public class TaskProjectPanelServletImpl {

    /** A new task project as the last child of the folder. */
    public IdentifiableView createTaskProjectModel(long parentFolderOID, Name name) {
        TaskProjectModel model = new TaskProjectModel(name);
        IdentifiableManager.current().<Node>getIdentifiableThrowRuntimeException(parentFolderOID).addChild(model);
        return model.createIdentifiableView();
    }
}
