/*
 * Wraps a LivenessErrorCode in a checked exception so callers can branch on why the check stopped.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.LivenessErrorCode;

/**
 * A liveness check that ended without a verdict.
 */
public final class LivenessErrorException extends Exception {

    private final LivenessErrorCode errorCode;

    public LivenessErrorException(LivenessErrorCode errorCode) {
        // The message is the code's name, such as CANCELLED; a null code throws
        // NullPointerException.
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public LivenessErrorCode getErrorCode() {
        return errorCode;
    }
}
