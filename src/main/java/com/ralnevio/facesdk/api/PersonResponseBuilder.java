/*
 * Collects a response text and an error message, in either order, into a PersonResponse. Fields
 * that are never set stay null, and a null error counts as success.
 */
package com.ralnevio.facesdk.api;

final class PersonResponseBuilder {

    private String response;
    private String error;

    PersonResponseBuilder withResponse(String response) {
        this.response = response;
        return this;
    }

    PersonResponseBuilder withError(String error) {
        this.error = error;
        return this;
    }

    PersonResponse build() {
        return new PersonResponse(response, error);
    }
}
