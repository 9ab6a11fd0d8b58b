// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.container.eric;

import java.io.Serializable;

/** A version of the tax authority's ERiC library that the e-filing service offers. */
public class EricVersionContainer implements Serializable {

    private final String version;
    private final String description;

    public EricVersionContainer(String version, String description) {
        this.version = version;
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }
}
