// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.filehandling;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/** A file in the temporary folder, named with the prefix. */
public class DefaultTempFile {

    private final String prefix;
    private File file;

    public DefaultTempFile(String prefix) {
        this.prefix = prefix;
    }

    public void create() {
        try {
            file = File.createTempFile(prefix, ".tmp");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public File getFile() {
        return file;
    }
}
