// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.search;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.SearchComponent;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

/** Searches a tree table by the text of a column; the translator names the tree's parents and children. */
public class LNTreeTableSearchProvider extends SearchComponent.TreeTableSearchProvider {

    private final Object translator;

    public LNTreeTableSearchProvider(UIContext context, LNTreeTable treeTable, int column, Object translator) {
        super(treeTable, column);
        this.translator = translator;
    }
}
