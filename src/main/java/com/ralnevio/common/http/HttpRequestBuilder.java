package com.ralnevio.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection: set its headers, send its body, then read the status and
 * the answer. I/O failures are thrown as UncheckedIOException.
 */
public final class HttpRequestBuilder {

    private final HttpURLConnection connection;

    public HttpRequestBuilder(String url, String method) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public URL url() {
        return connection.getURL();
    }

    public String method() {
        return connection.getRequestMethod();
    }

    /**
     * Sets the headers, replacing earlier values of the same names.
     */
    public HttpRequestBuilder headers(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return this;
    }

    /**
     * Sends the body, if there is one.
     */
    public HttpRequestBuilder send(byte[] data) {
        if (data != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return this;
    }

    /**
     * @return the answer of the request as UTF-8 text
     */
    public String response(HttpRequestBuilder request) {
        return new String(request.bytes(), StandardCharsets.UTF_8);
    }

    /**
     * @return the answer's body, the error body for an error status
     */
    public byte[] bytes() {
        try (InputStream in = code() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int code() {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void disconnect() {
        connection.disconnect();
    }
}
