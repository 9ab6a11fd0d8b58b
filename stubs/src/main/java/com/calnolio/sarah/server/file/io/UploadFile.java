// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.file.io;

import java.io.File;

/** A file a client sent, with the name it had there. */
public final class UploadFile {

    private final File file;
    private final String fileName;

    public UploadFile(File file, String fileName) {
        this.file = file;
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }
}
