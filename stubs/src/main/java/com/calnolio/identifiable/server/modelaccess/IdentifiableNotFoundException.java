// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.server.modelaccess;

import ln.base_data.exception.LNException;
import ln.base_data.text.Text;

public class IdentifiableNotFoundException extends LNException {

    public IdentifiableNotFoundException(long oid) {
        super(Text.valueOf("No object with OID " + oid));
    }

    public static class IdentifiableNotFoundRuntimeException extends RuntimeException {

        public IdentifiableNotFoundRuntimeException(IdentifiableNotFoundException cause) {
            super(cause.getMessage(), cause);
        }
    }
}
