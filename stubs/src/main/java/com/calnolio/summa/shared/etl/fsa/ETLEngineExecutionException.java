// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.etl.fsa;

/** A run of scripts failed; the cause tells why (a ScriptExecutionException where a step failed). */
public class ETLEngineExecutionException extends Exception {

    public ETLEngineExecutionException(Throwable cause) {
        super(cause);
    }

    public ETLEngineExecutionException(String message) {
        super(message);
    }
}
