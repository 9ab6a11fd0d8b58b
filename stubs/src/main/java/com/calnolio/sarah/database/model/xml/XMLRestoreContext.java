// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.xml;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lisa.util.SoftwareVersion;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/** The restore of a model file that runs on this thread, if any; the stand-in restores no files, so none runs. */
public final class XMLRestoreContext {

    private static final ThreadLocal<XMLRestoreContext> CURRENT = new ThreadLocal<>();

    private final SoftwareVersion softwareVersion;

    private XMLRestoreContext(SoftwareVersion softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public static boolean exists() {
        return CURRENT.get() != null;
    }

    public static XMLRestoreContext current() {
        XMLRestoreContext context = CURRENT.get();
        if (context == null) {
            throw new IllegalStateException("No model file is being restored");
        }
        return context;
    }

    public static SoftwareVersion getRestoreFileSoftwareVersion() {
        return current().softwareVersion;
    }

    public RestoreFile getRestoreFile() {
        return new RestoreFile();
    }

    /** The object whose OID the attribute holds. */
    public static Identifiable getIdentifiableThrowRuntimeException(LNElement element, String attribute, Object requester) {
        return IdentifiableManager.current().getIdentifiableThrowRuntimeException(XMLUtil.getLong(element, attribute));
    }

    public final class RestoreFile {

        public RestoreFile getMetaInfo() {
            return this;
        }

        public SoftwareVersion getSoftwareVersion() {
            return softwareVersion;
        }
    }
}
