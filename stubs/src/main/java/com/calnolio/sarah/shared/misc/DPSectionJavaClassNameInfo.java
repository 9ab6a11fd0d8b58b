// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.misc;

import java.io.Serializable;
import java.util.List;

/** The class names of the client detail-panel sections that show a node. */
public final class DPSectionJavaClassNameInfo implements Serializable {

    private final List<String> classNames;

    private DPSectionJavaClassNameInfo(List<String> classNames) {
        this.classNames = classNames;
    }

    public static DPSectionJavaClassNameInfo create(String... classNames) {
        return new DPSectionJavaClassNameInfo(List.of(classNames));
    }

    public List<String> getClassNames() {
        return classNames;
    }
}
