/*
 * Runs the same face-match flow as MatchFacesApi but on the JsonApiBase transport. It builds the
 * JSON body and returns a response carrying the build exception if that fails. Otherwise it posts
 * through postJson and parses the reply together with the original request.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.configuration.MatchFacesConfiguration;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponseBuilder;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import org.json.JSONObject;

/**
 * Internal implementation of FaceMatcher
 */
final class MatchFacesJsonApi extends JsonApiBase implements FaceMatcher {

    /**
     * A nonzero "code" overrides the missing-results error NO_RESULTS; both checks can apply to the same
     * body.
     */
    @Override
    protected final Exception parseException(JSONObject json) {
        Exception exception = null;

        // A body {"code": 0} with no results array yields NO_RESULTS. A body {"code": 5} yields
        // the exception mapped from 5, whether or not results are present.
        if (json.optJSONArray("results") == null) {
            exception = new ApiException(ApiException.NO_RESULTS);
        }

        int error_code = json.optInt("code");
        if (error_code != 0) {
            exception = new ApiException(ErrorCodeMapper.mapCode(error_code));
        }
        return exception;
    }

    @Override
    public final MatchFacesResponse matchFaces(final MatchFacesRequest request, final MatchFacesConfiguration configuration) {
        final String json;
        try{
            json = MatchFacesJsonBuilder.buildJson(request, configuration);
        } catch (MatchFacesException e){
            return new MatchFacesResponseBuilder().withException(e).build();
        }

        final ApiResponse response = postJson(json);

        return MatchFacesResponseParser.parse(request, response);
    }
}
