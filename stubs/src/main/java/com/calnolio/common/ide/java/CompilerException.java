// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.java;

import ln.base_data.Data;
import ln.base_data.exception.LNException;

public class CompilerException extends LNException {

    public CompilerException(Data message) {
        super(message);
    }
}
