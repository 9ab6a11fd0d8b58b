// Stand-in for the host platform: only what this project calls.
package calnolio.plaf.jre.service.excel;

import java.io.File;
import java.net.URI;

public final class JREExcelUtil {

    private JREExcelUtil() {
    }

    public static URI getFileURI(File file) {
        return file.toURI();
    }
}
