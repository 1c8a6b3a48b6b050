/*
 * Sends one request through an HttpRequestBuilder and returns a map holding "statusCode" and
 * "response". It logs the request, applies any headers and lets the interceptor listener adjust
 * the builder before reading. GET and DELETE read the body without sending data, and every other
 * method sends the payload. An exception from the builder propagates to the caller once the
 * connection is closed, and no map is returned.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.http.HttpRequestBuilder;
import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Sends http requests
 */
public final class HttpRequestExecutor implements RequestExecutor {

    public final HashMap sendRequest(HttpRequestBuilder builder, Map headers, byte[] data, NetworkInterceptorListener listener) {
        String url = builder.url().toString();

        // Payloads bound for URLs containing "/api/v2/liveness" are logged as an empty string, and
        // other payloads are logged decoded as text.
        FaceSDK.Instance().LOG.d(
                String.format("Sending %s request to: %s, headers: %s, networkInterceptorListener is null: %s, \n payload: %s",
                        builder.method(), url, headers, (listener == null),
                        (data == null) ? "null" : ((url.contains("/api/v2/liveness") ? "" : new String(data))))
        );

        if (headers != null && !headers.isEmpty())
            builder.headers(headers);

        // Runs after the headers are applied, so the listener sees them and can change them.
        if (listener != null)
            listener.onPrepareRequest(builder);

        String response;
        int code;
        try {
            if (Objects.equals(builder.method(), "GET") || Objects.equals(builder.method(), "DELETE")) {
                byte[] responseBytes = builder.bytes();
                response = new String(responseBytes, 0 , responseBytes.length);
            } else {
                response = builder.send( data ).response(builder);
            }

            code = builder.code();
        } finally {
            // Disconnects after the code and body have been read, or after a failure to read them.
            builder.disconnect();
        }

        FaceSDK.Instance().LOG.d("Response from URL: " + url + " is code: " + code + " json: " + response);

        HashMap map = new HashMap();
        map.put("statusCode", code);
        map.put("response", response);
        return map;
    }
}
