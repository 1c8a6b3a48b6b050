/*
 * Pairs a MatchFacesErrorCode with the UnderlineException behind it in one checked exception.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.MatchFacesErrorCode;

/**
 * A failed match, with the underlying reason as its cause.
 */
public final class MatchFacesException extends Exception {

    private final MatchFacesErrorCode errorCode;

    public MatchFacesException(MatchFacesErrorCode errorCode, UnderlineException cause) {
        // The message is the code then the cause's message, so API_CALL_FAILED with cause message
        // m reads "API_CALL_FAILED: m".
        super(errorCode.name() + ": " + cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public MatchFacesErrorCode getErrorCode() {
        return errorCode;
    }
}
