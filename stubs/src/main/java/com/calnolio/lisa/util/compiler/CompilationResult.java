// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.compiler;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** The class files of a compilation, or its error messages. */
public final class CompilationResult implements Serializable {

    private final boolean successful;
    private final List<String> messages;
    private final Map<String, byte[]> classFiles;

    CompilationResult(boolean successful, List<String> messages, Map<String, byte[]> classFiles) {
        this.successful = successful;
        this.messages = messages;
        this.classFiles = classFiles;
    }

    public boolean wasSuccessful() {
        return successful;
    }

    public List<String> getMessages() {
        return messages;
    }

    /** By binary class name. */
    public Map<String, byte[]> getClassFiles() {
        return classFiles;
    }
}
