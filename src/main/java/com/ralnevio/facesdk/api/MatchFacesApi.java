/*
 * Sends a face-match request as JSON to /api/match and turns the reply into a MatchFacesResponse.
 * matchFaces builds the body first. If that fails, it returns a response carrying the exception
 * and makes no network call. Otherwise the POST goes through executeRequest, and the reply is
 * parsed together with the original request. The parse hooks turn missing results or a nonzero
 * code into an ApiException, and a body without "code" into an ApiError.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.configuration.MatchFacesConfiguration;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponseBuilder;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Internal implementation of FaceMatcher
 */
final class MatchFacesApi extends ApiRequest implements FaceMatcher {

    private MatchFacesApi(ApiRequestParams apiRequestParams) {
        super(apiRequestParams.url, apiRequestParams.listener, apiRequestParams.executor);
    }

    /**
     * Package-level entry point. The int argument is not read.
     */
    MatchFacesApi(ApiRequestParams apiRequestParams, int ignored) {
        this(apiRequestParams);
    }

    @Override
    protected final Exception parseException(JSONObject json) {
        Exception exception = null;

        // The code check runs second, so a nonzero code replaces the missing-results error. For
        // example, a body with no "results" array and code 0 yields ApiException(NO_RESULTS).
        if (json.optJSONArray("results") == null) {
            exception = new ApiException(ApiException.NO_RESULTS);
        }

        // optInt gives 0 when "code" is absent or not numeric, so such bodies keep the earlier
        // result.
        int error_code = json.optInt("code");
        if (error_code != 0) {
            exception = new ApiException(ErrorCodeMapper.mapCode(error_code));
        }
        return exception;
    }

    @Override
    protected final ApiError parseApiError(JSONObject json) {
        // A body lacking "code", such as {"results":[]}, yields an ApiError of 7 holding the body
        // text. Any body that has "code" yields null.
        if (!json.has("code"))
            return new ApiError(7, json.toString());
        return null;
    }

    @Override
    public final MatchFacesResponse matchFaces(final MatchFacesRequest request, final MatchFacesConfiguration configuration) {
        final String json;
        try {
            json = MatchFacesJsonBuilder.buildJson(request, configuration);
        } catch (MatchFacesException e) {
            return new MatchFacesResponseBuilder().withException(e).build();
        }

        final ApiResponse response = executeRequest(
                "POST",
                this.baseUrl + "/api/match", Collections.singletonMap("Content-Type", "application/json"), json.getBytes(), true
        );

        return MatchFacesResponseParser.parse(request, response);
    }
}
