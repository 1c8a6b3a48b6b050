package com.ralnevio.facesdk.exception;

/**
 * The underlying reason of a MatchFacesException.
 */
public final class UnderlineException extends Exception {

    public UnderlineException(String message) {
        super(message);
    }
}
