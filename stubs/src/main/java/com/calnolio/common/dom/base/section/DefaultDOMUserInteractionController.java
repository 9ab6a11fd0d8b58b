// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import java.util.List;
import java.util.function.Function;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** The user interaction of a DOM explorer, with the nodes that actions work on. */
public class DefaultDOMUserInteractionController extends AbstractDOMUserInteractionController {

    /** The nodes an action works on: the selected ones as they are. */
    public static final Function<List<AbstractDOMNode>, List<AbstractDOMNode>> DEFAULT_NODE_LIST_BUILDER = nodes -> nodes;

    public DefaultDOMUserInteractionController(DOMExplorerDetailSection section,
                                               Function<List<AbstractDOMNode>, List<AbstractDOMNode>> nodeListBuilder) {
        super(section);
    }
}
