// Stand-in for the host platform: only what this project calls.
package com.calnolio.file;

import java.nio.file.Path;

/** A file's path in the host's file abstraction. */
public final class FilePath {

    private final Path path;

    public FilePath(Path path) {
        this.path = path;
    }

    Path path() {
        return path;
    }
}
