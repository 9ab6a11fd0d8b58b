// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

/** How a DOM model is shown and edited. */
public interface DOMSectionConfig {

    /** The extension of the model's files. */
    String getFileExtension();
}
