package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.LivenessResponse;

/**
 * Receives the result of the liveness screen.
 */
public interface LivenessCallback {
    void onLivenessCompete(LivenessResponse response);
}
