package com.ralnevio.facesdk.api;

/**
 * An answer the SDK cannot read as a service result, e.g. one without a "code"; the message holds
 * the answer.
 */
final class ApiError extends Exception {

    ApiError(int code, String message) {
        super("Unexpected service answer (" + code + "): " + message);
    }
}
