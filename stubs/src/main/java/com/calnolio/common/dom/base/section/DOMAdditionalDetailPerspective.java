// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

/** A further view of a DOM node beside its detail panel. */
public interface DOMAdditionalDetailPerspective {
}
