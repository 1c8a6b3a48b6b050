/*
 * Carries one failure as an exception whose message describes its code: either ErrorCodeMapper's
 * result for a nonzero "code" in a JSON answer, or the HTTP status that executeRequest got outside
 * 200-299.
 */
package com.ralnevio.facesdk.api;

/**
 * A service error, by the SDK's code for it (see ErrorCodeMapper); other codes are HTTP statuses.
 */
final class ApiException extends Exception {

    static final int UNKNOWN = 1;
    static final int BAD_IMAGE = 2;
    static final int NO_FACE = 3;
    static final int BAD_REQUEST = 4;
    static final int NO_RESULTS = 11;

    ApiException(int code) {
        super(describe(code));
    }

    private static String describe(int code) {
        switch (code) {
            case BAD_IMAGE:
                return "An image could not be decoded";
            case NO_FACE:
                return "No face was found in an image";
            case BAD_REQUEST:
                return "The service could not read the request";
            case NO_RESULTS:
                return "The answer holds no results";
            case UNKNOWN:
                return "The service failed";
            // Any code not listed above, such as an HTTP status like 404 or 500, gets the generic
            // status message with the number in it.
            default:
                return "The service answered HTTP " + code;
        }
    }
}
