package com.ralnevio.facesdk.exception;

/**
 * An error answer of the person database service: its status code and message.
 */
public final class PersonDBBackendException extends Exception {

    private final int statusCode;

    public PersonDBBackendException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
