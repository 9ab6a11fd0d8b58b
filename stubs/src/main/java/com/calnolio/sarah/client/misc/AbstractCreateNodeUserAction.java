// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.misc;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;

/** The user action that creates a node of a type under the configured parent; its name is the type's name. */
public abstract class AbstractCreateNodeUserAction extends AbstractAction {

    private final UIContext context;
    private final NodeCreationConfig config;

    protected AbstractCreateNodeUserAction(UIContext context, NodeCreationConfig config) {
        this.context = context;
        this.config = config;
        putValue(NAME, getName().toString());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        doExecute(e);
    }

    protected abstract void doExecute(ActionEvent e);

    public UIContext getUIContext() {
        return context;
    }

    public IdentifiableView getParentNode() {
        return config.getParentNode();
    }

    public Data getName() {
        NodeMetaInfo info = NodeMetaInfo.getAll().get(config.getNodeID());
        return info == null ? UIName.NIL : info.getTypeName();
    }
}
