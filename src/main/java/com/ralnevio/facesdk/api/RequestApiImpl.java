package com.ralnevio.facesdk.api;

/**
 * Hands a person request built by PersonDatabaseImpl to the person database and its answer back as
 * an ApiResponse.
 */
final class RequestApiImpl implements RequestApi {

    private final PersonDatabase database;

    RequestApiImpl(PersonDatabase database) {
        this.database = database;
    }

    ApiResponse execute(ApiRequest request) {
        PersonResponse personResponse = database.execute(new PersonRequest(request));
        ApiResponse response = new ApiResponse();
        response.response = personResponse.response;
        response.errorMessage = personResponse.error;
        response.success = personResponse.error == null;
        return response;
    }
}
