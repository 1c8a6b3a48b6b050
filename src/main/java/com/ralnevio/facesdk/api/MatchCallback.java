package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;

/**
 * Receives the result of RequestSender.matchFacesAsync.
 */
public interface MatchCallback {
    void onResult(MatchFacesResponse response);
}
