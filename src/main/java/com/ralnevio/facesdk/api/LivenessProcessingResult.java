package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;

/**
 * The service's answer to a liveness capture: the verdict, whether it is final or the user may
 * retry, and the hints for a retry; or the error that kept the capture from being judged.
 */
final class LivenessProcessingResult {

    private final LivenessStatus result;
    private final boolean isFinal;
    private final int[] retryHints;
    final LivenessErrorException error;

    LivenessProcessingResult(LivenessStatus result, boolean isFinal, int[] retryHints, LivenessErrorException error) {
        this.result = result;
        this.isFinal = isFinal;
        this.retryHints = retryHints;
        this.error = error;
    }

    LivenessStatus getResult() {
        return result;
    }

    boolean isFinal() {
        return isFinal;
    }

    int[] getRetryHints() {
        return retryHints;
    }
}
