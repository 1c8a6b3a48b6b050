package com.ralnevio.facesdk.api;

/**
 * Receives the service's answer to a liveness session request.
 */
public interface StartCallback {
    void onResult(LivenessStartModel startModel);
}
