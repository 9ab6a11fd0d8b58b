// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.io.temporary;

import java.io.IOException;
import java.nio.file.Files;

import com.calnolio.file.FilePath;

/** Temporary files in the JVM's temporary folder. */
public final class DefaultTempDirManager {

    private static final DefaultTempDirManager INSTANCE = new DefaultTempDirManager();

    public static DefaultTempDirManager getInstance() {
        return INSTANCE;
    }

    public TempFile createTempFile(String name) throws IOException {
        return new TempFile(new FilePath(Files.createTempFile(name, null)));
    }

    public static final class TempFile {

        private final FilePath filePath;

        TempFile(FilePath filePath) {
            this.filePath = filePath;
        }

        public FilePath getFilePath() {
            return filePath;
        }
    }
}
