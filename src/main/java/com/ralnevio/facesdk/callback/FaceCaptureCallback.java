package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.FaceCaptureResponse;

/**
 * Receives the result of the face capture screen: the captured image or the reason there is none.
 */
public interface FaceCaptureCallback {
    void onFaceCaptured(FaceCaptureResponse response);
}
