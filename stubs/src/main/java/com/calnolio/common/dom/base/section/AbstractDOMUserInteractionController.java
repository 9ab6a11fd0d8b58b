// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

/** What the user may do with the nodes of a DOM section's explorer. */
public abstract class AbstractDOMUserInteractionController {

    private final DOMExplorerDetailSection section;

    protected AbstractDOMUserInteractionController(DOMExplorerDetailSection section) {
        this.section = section;
    }

    public DOMExplorerDetailSection getSection() {
        return section;
    }
}
