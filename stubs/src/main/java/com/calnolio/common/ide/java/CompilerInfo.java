// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.java;

import java.util.List;

/** How a kind of source is compiled: the compiler's options. */
public final class CompilerInfo {

    /** RQL classes: Java 17, on the class path. */
    public static final CompilerInfo RQL_MODULE_INFO_PROVIDER = new CompilerInfo(List.of("--release", "17"));

    private final List<String> options;

    private CompilerInfo(List<String> options) {
        this.options = options;
    }

    public List<String> getOptions() {
        return options;
    }
}
