// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.filehandling;

/** What the client learns of a file on the server. */
public final class FileInfo {

    private final String fileName;

    public FileInfo(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
