package com.ralnevio.facesdk.api;

/**
 * Sends JSON requests to the liveness core instead of the service; the core's CompareFaces command
 * answers them.
 */
abstract class JsonApiBase extends ApiRequest {

    JsonApiBase() {
        this(0);
    }

    JsonApiBase(int ignored) {
        super(null, null, null);
    }

    final ApiResponse postJson(String json) {
        ApiResponse response = new ApiResponse();
        CoreResult result = SdkLifecycle.processCompareFaces(json);
        if (result == null) {
            response.error = new IllegalStateException("The liveness core is missing");
        } else if (ResultStatus.fromCode(result.status) != 1) {
            response.error = new IllegalStateException("The liveness core refused the request: " + result.payload);
        } else {
            response.response = result.payload;
        }
        return complete(response);
    }
}
