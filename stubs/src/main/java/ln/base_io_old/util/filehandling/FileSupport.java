// Stand-in for the host platform: only what this project calls.
package ln.base_io_old.util.filehandling;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileSupport {

    private FileSupport() {
    }

    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Replaces the characters that file names may not hold with '_'. */
    public static String enhanceFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
