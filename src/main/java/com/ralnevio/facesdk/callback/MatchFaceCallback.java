package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;

/**
 * Receives the result of FaceSDK.matchFaces.
 */
public interface MatchFaceCallback {
    void onFaceMatched(MatchFacesResponse response);
}
