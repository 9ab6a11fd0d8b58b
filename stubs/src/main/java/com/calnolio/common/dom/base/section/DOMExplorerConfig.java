// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

/** How the explorer of a DOM section shows its tree. */
public interface DOMExplorerConfig {
}
