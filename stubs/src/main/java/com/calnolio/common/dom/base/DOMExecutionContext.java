// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base;

/** The context that changes of DOM nodes run in. */
public interface DOMExecutionContext {
}
