package com.ralnevio.facesdk.api;

/**
 * The answer to one request: HTTP status, the text answered, and the error when it failed.
 */
public final class ApiResponse {

    public int code;
    public String response;
    public boolean success;
    public Exception error;
    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
