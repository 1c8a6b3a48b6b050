package com.ralnevio.facesdk.api;

/**
 * Receives the service's answer to a liveness capture.
 */
public interface ResultCallback {
    void onResult(LivenessApiResult result);
}
