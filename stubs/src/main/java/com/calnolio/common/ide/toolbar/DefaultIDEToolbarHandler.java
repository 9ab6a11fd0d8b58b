// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.toolbar;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;

/** The keys of the actions in the IDE's toolbar; "__SEPARATOR__" separates. */
public class DefaultIDEToolbarHandler {

    public IList<String> getDefaultToolbarActions() {
        return IListBuilder.<String>of().build();
    }
}
