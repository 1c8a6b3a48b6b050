package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.configuration.MatchFacesConfiguration;
import com.ralnevio.facesdk.request.MatchFacesRequest;

/**
 * Sends requests off the caller's thread and answers on the caller's looper.
 */
public interface RequestSender {
    void matchFacesAsync(MatchFacesRequest request, MatchFacesConfiguration configuration, MatchCallback callback);

    void sendRequest(ApiRequest apiRequest, ResponseCallback callback);
}
