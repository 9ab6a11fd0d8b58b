// Stand-in for the host platform: only what this project calls.
package com.calnolio.http.client;

import java.io.IOException;
import java.nio.charset.Charset;

/** The answer to a request: its status and body. */
public final class Response implements AutoCloseable {

    private final Status status;
    private final byte[] body;

    public Response(int statusCode, byte[] body) {
        this.status = new Status(statusCode);
        this.body = body;
    }

    public Status status() {
        return status;
    }

    public String body() throws IOException {
        return bodyAsString(java.nio.charset.StandardCharsets.UTF_8);
    }

    public String bodyAsString(Charset charset) throws IOException {
        return new String(body, charset);
    }

    @Override
    public void close() {
    }

    /** An HTTP status. */
    public static final class Status {

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }

        public boolean isError() {
            return code >= 400;
        }
    }
}
