// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base;

import com.calnolio.lisa.ui.UIContext;

/** The context of DOM changes made in the user interface. */
public interface DOMUIContext extends DOMExecutionContext, UIContext {
}
