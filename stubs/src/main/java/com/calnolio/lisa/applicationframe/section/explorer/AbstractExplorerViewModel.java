// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.explorer;

import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

/** The rows of an explorer; told when its section is shown or left. */
public abstract class AbstractExplorerViewModel extends AbstractLNTreeTableViewModel {

    protected AbstractExplorerViewModel(Object root, ExplorerContext context) {
        super(root);
    }

    public void sectionSelected() {
    }

    public void sectionDeselected() {
    }

    private com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController userInteractionController;

    /** Decides the context menu of the tree's nodes. */
    public void setUserInteractionController(com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController controller) {
        this.userInteractionController = controller;
    }

    @Override
    public com.calnolio.lisa.useraction.UserActionList getUserActionList(com.calnolio.lisa.widgets.treetable.LNTreeTableContext context) {
        return userInteractionController != null ? userInteractionController.getUserActionList(context) : super.getUserActionList(context);
    }
}
