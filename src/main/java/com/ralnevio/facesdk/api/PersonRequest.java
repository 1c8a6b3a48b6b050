package com.ralnevio.facesdk.api;

/**
 * A person database request as PersonDbApi reads it: the action code, the person, group or
 * "personId_imageId" id, the JSON body, and the page (both page and size, or neither).
 */
final class PersonRequest {

    final int action;
    final String id;
    final String body;
    final Integer page;
    final Integer size;

    /**
     * The same request as the ApiRequest that PersonDatabaseImpl built.
     */
    PersonRequest(ApiRequest request) {
        action = request.command;
        id = request.id;
        body = request.payload;
        page = request.page;
        size = request.pageSize;
    }
}
