// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;

/** The context menu of the nodes of a model tree; the host's offers nothing of its own here. */
public class HierarchyElementPopupController extends AbstractUserInteractionController {

    private final AbstractLNTreeTableViewModel viewModel;

    public HierarchyElementPopupController(UIContext uiContext, AbstractLNTreeTableViewModel viewModel) {
        super(uiContext);
        this.viewModel = viewModel;
    }

    public AbstractLNTreeTableViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected Selection createUserActionSelection(LNTreeTableContext context) {
        return new Selection(context.getSelection().getSelectedNodes());
    }

    @Override
    protected void fillUserActionList(UserActionList list, LNTreeTableContext context, Selection selection) {
    }
}
