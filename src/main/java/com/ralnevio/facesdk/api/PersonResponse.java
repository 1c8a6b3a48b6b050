package com.ralnevio.facesdk.api;

/**
 * The text the person database answered, and the error message when the request failed.
 */
final class PersonResponse {

    final String response;
    final String error;

    PersonResponse(String response, String error) {
        this.response = response;
        this.error = error;
    }
}
