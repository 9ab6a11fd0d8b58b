// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import com.calnolio.lisa.widgets.SearchComponent;

/** Searches the nodes of a DOM section's explorer by their text. */
public class DefaultDOMSearchProvider extends SearchComponent.TreeTableSearchProvider {

    public DefaultDOMSearchProvider(DOMExplorerDetailSection section) {
        super(section.getExplorer().getTreeTable(), 0);
    }
}
