// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.compiler;

import java.io.Serializable;

/** The Java source of one class. */
public final class CompilationUnit implements Serializable {

    private final String className;
    private final String sourceCode;

    public CompilationUnit(String className, String sourceCode) {
        this.className = className;
        this.sourceCode = sourceCode;
    }

    public String getClassName() {
        return className;
    }

    public String getSourceCode() {
        return sourceCode;
    }
}
