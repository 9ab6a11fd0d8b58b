// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.web;

import java.nio.file.Path;

/** A file to send to or take from the server. */
public final class FileTransmissionContext {

    private final Path path;
    private final FileTransmissionType transmissionType;
    private final FileContextType contextType;

    public FileTransmissionContext(Path path, FileTransmissionType transmissionType, FileContextType contextType) {
        this.path = path;
        this.transmissionType = transmissionType;
        this.contextType = contextType;
    }

    public Path getPath() {
        return path;
    }
}
