package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.detection.response.DetectFacesResponse;

/**
 * Receives the result of AsyncApiBase.detectFaces.
 */
public interface DetectCallback {
    void onResult(DetectFacesResponse response);
}
