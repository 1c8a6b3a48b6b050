/*
 * Wraps a FaceCaptureErrorCode in a checked exception so callers can branch on the code.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;

/**
 * A face capture that ended without an image.
 */
public final class FaceCaptureException extends Exception {

    private final FaceCaptureErrorCode errorCode;

    public FaceCaptureException(FaceCaptureErrorCode errorCode) {
        // The message is just the code's name; a null code throws NullPointerException here.
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public FaceCaptureErrorCode getErrorCode() {
        return errorCode;
    }
}
