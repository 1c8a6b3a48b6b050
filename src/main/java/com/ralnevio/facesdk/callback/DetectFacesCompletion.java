package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.detection.response.DetectFacesResponse;

/**
 * Receives the result of FaceSDK.detectFaces.
 */
public interface DetectFacesCompletion {
    void onDetectFacesCompleted(DetectFacesResponse response);
}
