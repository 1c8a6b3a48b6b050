package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.DetectFacesErrorCode;

/**
 * A failed face detection: its code and what went wrong.
 */
public final class DetectFacesErrorException extends Exception {

    private final DetectFacesErrorCode errorCode;

    public DetectFacesErrorException(DetectFacesErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DetectFacesErrorCode getErrorCode() {
        return errorCode;
    }
}
