package com.ralnevio.facesdk.api;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.facesdk.model.results.LivenessResponseBuilder;

/**
 * The service's answer to a liveness capture, as the liveness screen reads it.
 */
public final class LivenessApiResult {

    private final LivenessResponse response;
    private final boolean isFinal;
    private final int[] retryHints;

    public LivenessApiResult(LivenessCaptureResult capture, LivenessProcessingResult processing, Bitmap[] images, LivenessStatus liveness) {
        response = new LivenessResponseBuilder()
                .withResult(liveness, capture.tag, capture.transactionId, images)
                .withError(processing.error)
                .build();
        isFinal = processing.isFinal();
        retryHints = processing.getRetryHints();
    }

    /**
     * @return the verdict, for the capture's transaction, with the captured image
     */
    public LivenessResponse getResponse() {
        return response;
    }

    /**
     * @return true when the service allows no retry for this capture
     */
    public boolean isFinal() {
        return isFinal;
    }

    /**
     * @return string resource ids of the hints to show before a retry, or null
     */
    public int[] getRetryHints() {
        return retryHints;
    }
}
