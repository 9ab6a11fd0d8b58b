// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.jobsystem;

public class JobExecutionException extends Exception {

    public JobExecutionException(Throwable cause) {
        super(cause);
    }
}
