// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.properties;

/** An element that reads its values from a value source. */
public interface ValueSourceCapable {

    enum ValueSource {
        FI_DataModel
    }
}
