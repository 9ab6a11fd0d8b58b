// Stand-in for the host platform: only what this project calls.
package com.calnolio.http.client;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/** A POST of a body to a URI, sent with the JDK's HTTP client. */
public final class Request {

    private final URI uri;
    private final byte[] body;
    private ProxySettings proxy = ProxySettings.DIRECT;
    private Duration connectTimeout = Duration.ofSeconds(30);

    public Request(URI uri, byte[] body) {
        this.uri = uri;
        this.body = body;
    }

    public Request proxy(ProxySettings proxy) {
        this.proxy = proxy;
        return this;
    }

    public Request connectTimeout(Duration timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public Response sendAndWait() throws ClientException {
        HttpClient.Builder builder = HttpClient.newBuilder().connectTimeout(connectTimeout);
        if (proxy.getSelector() != null) {
            builder.proxy(proxy.getSelector());
        }
        try {
            HttpResponse<byte[]> response = builder.build().send(HttpRequest.newBuilder(uri).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(),
                    HttpResponse.BodyHandlers.ofByteArray());
            return new Response(response.statusCode(), response.body());
        } catch (IOException | IllegalArgumentException e) {
            throw new ClientException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ClientException(e);
        }
    }
}
