package com.ralnevio.facesdk.exception;

/**
 * The core's verdict on a licence: its message, with the details in getDetails().
 */
public final class LicenseException extends Exception {

    private final String details;

    public LicenseException(String message, String details) {
        super(message);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
