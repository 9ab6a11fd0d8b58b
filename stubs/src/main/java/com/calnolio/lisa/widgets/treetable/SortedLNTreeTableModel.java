// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

/** A tree table model whose rows are shown sorted; here in the order of the view model. */
public class SortedLNTreeTableModel {

    private final AbstractLNTreeTableViewModel viewModel;

    public SortedLNTreeTableModel(AbstractLNTreeTableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public AbstractLNTreeTableViewModel getViewModel() {
        return viewModel;
    }
}
