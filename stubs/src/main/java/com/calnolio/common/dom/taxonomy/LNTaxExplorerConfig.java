// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy;

import com.calnolio.common.dom.base.section.DOMExplorerConfig;

/** The explorer settings of taxonomy sections. */
public class LNTaxExplorerConfig implements DOMExplorerConfig {
}
