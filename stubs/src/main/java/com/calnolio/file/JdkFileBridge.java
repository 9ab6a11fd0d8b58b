// Stand-in for the host platform: only what this project calls.
package com.calnolio.file;

import java.nio.file.Path;

public final class JdkFileBridge {

    private JdkFileBridge() {
    }

    public static Path toJdkPath(FilePath filePath) {
        return filePath.path();
    }
}
