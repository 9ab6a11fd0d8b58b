// Stand-in for the host platform: only what this project calls.
package ln.base_io_old;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reads files. */
public final class IOService {

    private static final IOService INSTANCE = new IOService();

    public static IOService get() {
        return INSTANCE;
    }

    public byte[] load(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
