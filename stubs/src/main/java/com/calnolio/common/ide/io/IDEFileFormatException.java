// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.io;

import ln.base_data.Data;
import ln.base_data.exception.LNException;

/** A file is no program file. */
public class IDEFileFormatException extends LNException {

    public IDEFileFormatException(Data message) {
        super(message);
    }
}
