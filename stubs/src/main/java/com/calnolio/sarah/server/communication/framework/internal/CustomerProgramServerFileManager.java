// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The customer program jars that RQL and build compilations see: the *.jar files in the folder
 * that the system property calnolio.customerProgramDir names (for a model, in its subfolder).
 * Without the property there are none.
 */
public final class CustomerProgramServerFileManager {

    private static final CustomerProgramServerFileManager INSTANCE = new CustomerProgramServerFileManager();

    public static CustomerProgramServerFileManager getInstance() {
        return INSTANCE;
    }

    public List<String> getCustomerProgramFilesForCompilation() {
        return jarsIn(null);
    }

    public List<String> getCustomerProgramFilesForCompilation(String modelKey) {
        return jarsIn(modelKey);
    }

    private static List<String> jarsIn(String subFolder) {
        List<String> paths = new ArrayList<>();
        String dir = System.getProperty("calnolio.customerProgramDir");
        if (dir != null) {
            File[] jars = (subFolder == null ? new File(dir) : new File(dir, subFolder)).listFiles((d, name) -> name.endsWith(".jar"));
            if (jars != null) {
                for (File jar : jars) {
                    paths.add(jar.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
