// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;

/** A node that follows the changes of another node. */
public interface DOMNodeListener {

    void subjectChanged(DOMExecutionContext context, AbstractDOMNode subject);
}
