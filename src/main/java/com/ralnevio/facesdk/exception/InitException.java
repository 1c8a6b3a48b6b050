/*
 * Wraps an InitErrorCode in a checked exception; the second constructor also chains a licence
 * failure as its cause.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.InitErrorCode;

/**
 * A failed initialization; licence failures carry the LicenseException as their cause.
 */
public final class InitException extends Exception {

    private final InitErrorCode errorCode;

    public InitException(InitErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public InitException(InitErrorCode errorCode, LicenseException cause) {
        // The message joins code and cause, so BAD_LICENSE with cause message m reads
        // "BAD_LICENSE: m"; getCause() returns the LicenseException for its details.
        super(errorCode.name() + ": " + cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public InitErrorCode getErrorCode() {
        return errorCode;
    }
}
