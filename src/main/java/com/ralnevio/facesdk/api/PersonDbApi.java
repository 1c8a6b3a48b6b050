/*
 * Turns a person or group database request into one HTTP call and wraps the reply in a
 * PersonResponse. execute maps the numeric action to a method and an endpoint under the base URL,
 * and adds paging when both page and size are set. It then sends through executeRequest with a
 * JSON content type. Bodies carrying "status_code" become a PersonDBBackendException with that
 * code and the "msg" text, and parseApiError returns null for every body.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.exception.PersonDBBackendException;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;

final class PersonDbApi extends ApiRequest implements PersonDatabase {

    private PersonDbApi(PersonRequestParams params) {
        super(params.url, params.listener, params.executor);
    }

    /**
     * Package-level entry point. The int argument is not read.
     */
    PersonDbApi(PersonRequestParams params, int ignored) {
        this(params);
    }

    @Override
    protected final Exception parseException(JSONObject json) {
        Exception exception = null;

        // optString gives an empty string when "msg" is absent. Bodies without "status_code"
        // produce no exception.
        if (json.has("status_code")) {
            int statusCode = json.optInt("status_code");
            String msg = json.optString("msg");
            exception = new PersonDBBackendException(statusCode, msg);
        }

        return exception;
    }

    @Override
    protected final ApiError parseApiError(JSONObject json) {
        return null;
    }

    public final PersonResponse execute(PersonRequest request) {
        String url = this.baseUrl;
        byte[] data = null;
        String method;
        boolean defaultContentType = true;
        // Maps the request action code to an HTTP method and endpoint
        switch (request.action) {
            case 0: {
                method = "GET";
                url = this.baseUrl + "/api/persons";
                break;
            }
            case 1: {
                method = "GET";
                url = this.baseUrl + "/api/persons/" + request.id;
                break;
            }
            case 2: {
                method = "POST";
                url = this.baseUrl + "/api/persons";
                // Actions that send a body (2, 3, 6, 12, 13, 16 and 17) need request.body to be
                // set, and it is sent as UTF-8 bytes.
                data = request.body.getBytes(StandardCharsets.UTF_8);
                break;
            }
            case 3: {
                method = "PUT";
                url = this.baseUrl + "/api/persons/" + request.id;
                data = request.body.getBytes(StandardCharsets.UTF_8);
                break;
            }
            case 4: {
                method = "DELETE";
                url = this.baseUrl + "/api/persons/" + request.id;
                break;
            }
            case 5: {
                method = "GET";
                url = this.baseUrl + "/api/persons/" + request.id + "/images";
                break;
            }
            case 6: {
                method = "POST";
                url = this.baseUrl + "/api/persons/" + request.id + "/images";
                data = request.body.getBytes(StandardCharsets.UTF_8);
                break;
            }
            case 7: {
                method = "GET";
                // The id holds a person id and an image id joined by an underscore, so "12_34"
                // gives /api/persons/12/images/34. Text after a second underscore is dropped, and
                // an id with no underscore makes parts[1] throw.
                String[] parts = request.id.split("_");
                url = this.baseUrl + "/api/persons/" + parts[0] + "/images/" + parts[1];
                // The only action that passes false as executeRequest's last argument.
                defaultContentType = false;
                break;
            }
            case 8: {
                method = "DELETE";
                String[] parts = request.id.split("_");
                url = this.baseUrl + "/api/persons/" + parts[0] + "/images/" + parts[1];
                break;
            }
            case 9: {
                method = "GET";
                url = this.baseUrl + "/api/persons/" + request.id + "/groups";
                break;
            }
            case 10: {
                method = "GET";
                url = this.baseUrl + "/api/groups";
                break;
            }
            case 11: {
                method = "GET";
                url = this.baseUrl + "/api/groups/" + request.id + "/persons";
                break;
            }
            case 12: {
                method = "POST";
                url = this.baseUrl + "/api/groups";
                data = request.body.getBytes(StandardCharsets.UTF_8);
                break;
            }
            case 13: {
                method = "PUT";
                url = this.baseUrl + "/api/groups/" + request.id;
                data = request.body.getBytes(StandardCharsets.UTF_8);
                break;
            }
            case 14: {
                method = "DELETE";
                url = this.baseUrl + "/api/groups/" + request.id;
                break;
            }
            case 15: {
                method = "GET";
                url = this.baseUrl + "/api/groups/" + request.id;
                break;
            }
            case 16: {
                method = "PUT";
                url = this.baseUrl + "/api/groups/" + request.id + "/persons";
                data = request.body.getBytes(StandardCharsets.UTF_8);
                break;
            }
            case 17:
                method = "POST";
                url = this.baseUrl + "/api/search";
                data = request.body.getBytes(StandardCharsets.UTF_8);
                break;
            // Unknown actions POST to the bare base URL with no body.
            default:
                method = "POST";
                break;
        }

        // Page 2 with size 20 appends "?page=2&size=20". It is appended for any action, search
        // included.
        if (request.page != null && request.size != null) {
            url += String.format("?page=%1$d&size=%2$d", request.page, request.size);
        }

        // Every action, GET and DELETE included, carries the application/json Content-Type header.
        final ApiResponse response = executeRequest(method, url, Collections.singletonMap("Content-Type", "application/json"), data, defaultContentType);

        // Only the body and the error message reach the result, and the HTTP status code is not
        // carried over.
        return new PersonResponseBuilder().withResponse(response.response).withError((response.error != null) ? response.error.getMessage() : null).build();
    }

}
