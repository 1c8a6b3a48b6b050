package com.ralnevio.facesdk.api;

/**
 * Receives the answer of RequestSender.sendRequest.
 */
public interface ResponseCallback {
    void onResult(ApiResponse response);
}
